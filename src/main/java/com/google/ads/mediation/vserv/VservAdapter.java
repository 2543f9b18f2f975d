/*
 * Mediation adapter that serves Vserv banners and interstitials. Both request methods build a
 * Bundle of targeting keys from the extras and the mediation request, pass it to a
 * VservAdController, and report onReceivedAd straight away. The activity, listeners and zone ID
 * stored by a request are later used by showInterstitial, destroy and two broadcast receivers. The
 * receivers relay dismiss and present broadcasts and then unregister themselves. destroy clears
 * the SDK's preference files and cached file and unregisters any receiver still registered, so it
 * relies on a request having set activity first.
 */
package com.google.ads.mediation.vserv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;

import java.io.File;

import mobi.vserv.android.ads.AdOrientation;
import mobi.vserv.android.ads.IAddCallback;
import mobi.vserv.android.ads.VservAd;
import mobi.vserv.android.ads.VservAdController;

/**
 * An adapter to render ads from Vserv
 */
public final class VservAdapter implements
		MediationBannerAdapter<VservAdapterExtras, VservAdapterServerParameters>,
		MediationInterstitialAdapter<VservAdapterExtras, VservAdapterServerParameters> {
	/**
	 * Constructor
	 */
	public VservAdapter() {
	}

	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	public void destroy() {
		SharedPreferences sharedPreferences;
		SharedPreferences gp_sharedPreferences;
		// From Honeycomb on, the files are opened with MODE_MULTI_PROCESS; before that, with
		// MODE_PRIVATE. Either way both SDK preference files are emptied with a synchronous
		// commit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			sharedPreferences = activity.getSharedPreferences("vserv_cached_ad", Context.MODE_MULTI_PROCESS);
			gp_sharedPreferences = activity.getSharedPreferences("vserv_gp_preference", Context.MODE_MULTI_PROCESS);
			sharedPreferences.edit().clear().commit();
			gp_sharedPreferences.edit().clear().commit();
		} else {
			sharedPreferences = activity.getSharedPreferences("vserv_cached_ad", Context.MODE_PRIVATE);
			gp_sharedPreferences = activity.getSharedPreferences("vserv_gp_preference", Context.MODE_PRIVATE);
			sharedPreferences.edit().clear().commit();
			gp_sharedPreferences.edit().clear().commit();
		}
		// Removes the cached ad file from the app's files directory if it is present.
		File file_interstital = new File(activity.getFilesDir(), "getAdFile.txt");
		if (file_interstital.exists()) {
			file_interstital.delete();
		}

		// Each receiver still registered is unregistered and its field nulled. This stops a later
		// call from unregistering it again and lets the next interstitial request register a fresh
		// one.
		if (presentReceiver != null) {
			activity.unregisterReceiver(presentReceiver);
			presentReceiver = null;
		}
		if (dismissReceiver != null) {
			activity.unregisterReceiver(dismissReceiver);
			dismissReceiver = null;
		}
	}

	@Override
	public Class<VservAdapterExtras> getAdditionalParametersType() {
		return VservAdapterExtras.class;
	}

	@Override
	public View getBannerView() {
		return bannerView;
	}

	@Override
	public Class<VservAdapterServerParameters> getServerParametersType() {
		return VservAdapterServerParameters.class;
	}

	@Override
	public void requestBannerAd(MediationBannerListener listener, Activity activity, VservAdapterServerParameters param,
			AdSize adSize, MediationAdRequest mediationAdRequest, VservAdapterExtras extras) {
		Log.d("vserv", "Vserv Mediation Adapter Version : MD-AN-1.0.3");
		// A missing extras object is replaced by an empty one, so every optional getter returns
		// null and its key is left out of the bundle.
		if (extras == null)
			extras = new VservAdapterExtras();

		// Stored for destroy and the receivers, which unregister against this activity.
		this.activity = activity;
		this.bannerListener = listener;
		bannerView = new FrameLayout(activity);

		Bundle bundle = new Bundle();
		bundle.putString("zoneId", "" + param.ZoneID);
		// Device IDs are sent only from Gingerbread on and only when at least one is set; each is
		// logged first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			String[] testDevices = extras.getDeviceIDs();
			if (testDevices != null && testDevices.length > 0) {
				for (String testDevice : testDevices)
					Log.i("google", "Test devices are " + testDevice);
				bundle.putStringArray("deviceIds", extras.getDeviceIDs());
			}
		}
		if (!TextUtils.isEmpty(extras.getEmail())) {
			bundle.putString("em", extras.getEmail());
		}

		// Both request paths send the same fixed partner id.
		bundle.putString("partnerid", "2987");

		if (!TextUtils.isEmpty(extras.getStoreFrontId())) {
			bundle.putString("sf", extras.getStoreFrontId());
		}
		if (mediationAdRequest.getBirthday() != null) {
			bundle.putString("dob", mediationAdRequest.getBirthday().toString());
		}

		if (!TextUtils.isEmpty(extras.getAge())) {
			bundle.putString("ag", extras.getAge());
		}
		// Each of the three gender values is sent as a lowercase word; a null gender leaves gn
		// unset.
		if (mediationAdRequest.getGender() != null) {
			if (mediationAdRequest.getGender() == AdRequest.Gender.MALE)
				bundle.putString("gn", "male");
			else if (mediationAdRequest.getGender() == AdRequest.Gender.FEMALE)
				bundle.putString("gn", "female");
			else if (mediationAdRequest.getGender() == AdRequest.Gender.UNKNOWN)
				bundle.putString("gn", "unknown");

		}

		if (!TextUtils.isEmpty(extras.getCity())) {
			bundle.putString("ci", extras.getCity());
		}

		if (!TextUtils.isEmpty(extras.getCountry())) {
			bundle.putString("co", extras.getCountry());
		}

		// Banner requests send cf 1 and interstitial requests send cf 2. showAt defaults to inapp
		// when the extras leave it unset.
		bundle.putString("cf", "1");
		bundle.putString("showAt", extras.getShowAt() != null ? extras.getShowAt() : "inapp");

		bundle.putString("refreshInterval", "yes");
		bundle.putBoolean("renderAd", true);

		IAddCallback callback = new IAddCallback() {
		};
		// The callback overrides nothing, so the SDK's outcome is not observed here. Refresh is
		// stopped right after the view is requested, and success is reported at once.
		// getBannerView returns the FrameLayout created above.
		VservAdController vservBanner = new VservAdController(activity, bundle, callback);
		vservBanner.requestAddView();
		vservBanner.stopRefresh();
		listener.onReceivedAd(this);
	}

	@Override
	public void requestInterstitialAd(MediationInterstitialListener listener, Activity activity,
			VservAdapterServerParameters param, MediationAdRequest mediationAdRequest, VservAdapterExtras extras) {
		Log.d("vserv", "Vserv Mediation Adapter Version : MD-AN-1.0.3");

		// A receiver is registered on the first interstitial request, and again whenever an
		// earlier one has unregistered itself after its broadcast. A non-null field means the
		// receiver is still registered.
		if (dismissReceiver == null) {
			dismissReceiver = new DismissReceiver();
			activity.registerReceiver(dismissReceiver, new IntentFilter("mobi.vserv.ad.dismiss_screen"));
		}
		if (presentReceiver == null) {
			presentReceiver = new PresentReceiver();
			activity.registerReceiver(presentReceiver, new IntentFilter("mobi.vserv.ad.present_screen"));
		}

		if (extras == null)
			extras = new VservAdapterExtras();
		this.activity = activity;
		interstitialListener = listener;
		// Saved for showInterstitial, which builds its overlay from this zone ID and the stored
		// activity.
		zoneId = param.ZoneID;

		Bundle bundle = new Bundle();
		bundle.putString("zoneId", "" + zoneId);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			String[] testDevices = extras.getDeviceIDs();
			if (testDevices != null && testDevices.length > 0) {
				for (String testDevice : testDevices)
					Log.i("google", "Test devices are " + testDevice);
				bundle.putStringArray("deviceIds", extras.getDeviceIDs());
			}
		}
		if (!TextUtils.isEmpty(extras.getEmail())) {
			bundle.putString("em", extras.getEmail());
		}

		bundle.putString("partnerid", "2987");

		if (!TextUtils.isEmpty(extras.getStoreFrontId())) {
			bundle.putString("sf", extras.getStoreFrontId());
		}
		if (mediationAdRequest.getBirthday() != null) {
			bundle.putString("dob", mediationAdRequest.getBirthday().toString());
		}

		if (!TextUtils.isEmpty(extras.getAge())) {
			bundle.putString("ag", extras.getAge());
		}
		if (mediationAdRequest.getGender() != null) {
			if (mediationAdRequest.getGender() == AdRequest.Gender.MALE)
				bundle.putString("gn", "male");
			else if (mediationAdRequest.getGender() == AdRequest.Gender.FEMALE)
				bundle.putString("gn", "female");
			else if (mediationAdRequest.getGender() == AdRequest.Gender.UNKNOWN)
				bundle.putString("gn", "unknown");

		}

		if (!TextUtils.isEmpty(extras.getCity())) {
			bundle.putString("ci", extras.getCity());
		}

		if (!TextUtils.isEmpty(extras.getCountry())) {
			bundle.putString("co", extras.getCountry());
		}

		bundle.putString("showAt", extras.getShowAt() != null ? extras.getShowAt() : "inapp");
		// adType and the orientation key ro are sent only for interstitials.
		bundle.putString("adType", "getAd");
		bundle.putString("cf", "2");

		// LANDSCAPE maps to l and PORTRAIT to p; null or any other orientation leaves ro unset.
		if (extras.getAdOrientation() != null) {
			if (extras.getAdOrientation() == AdOrientation.LANDSCAPE)
				bundle.putString("ro", "l");
			else if (extras.getAdOrientation() == AdOrientation.PORTRAIT)
				bundle.putString("ro", "p");
		}

		IAddCallback callback = new IAddCallback() {
		};
		VservAdController vservInterstitial = new VservAdController(activity, bundle, callback);
		vservInterstitial.requestAddView();
		// As with banners, onReceivedAd is reported immediately after the request is issued.
		listener.onReceivedAd(this);
	}

	// view
	private FrameLayout bannerView;

	// banner listener
	private MediationBannerListener bannerListener;

	// interstitial listener
	private MediationInterstitialListener interstitialListener;

	// activity ref
	private Activity activity;

	// Zone ID
	private String zoneId;

	@Override
	public void showInterstitial() {
		// Must follow requestInterstitialAd, which sets zoneId and activity.
		VservAd vservAd = new VservAd();
		vservAd.setZoneId(zoneId);
		// onPresentScreen is reported here only when no present receiver is registered to relay the
		// present broadcast.
		vservAd.overlay(activity);
		if (interstitialListener != null && presentReceiver == null)
			interstitialListener.onPresentScreen(this);
	}

	//
	// receivers for ad dismiss and present
	//
	private DismissReceiver dismissReceiver;
	/**
	 * Null whenever the receiver is not registered.
	 */
	private PresentReceiver presentReceiver;

	/**
	 * Dismiss Receiver
	 */
	class DismissReceiver extends BroadcastReceiver {
		/**
		 * The interstitial listener takes precedence, so the banner listener hears a dismissal
		 * only when no interstitial was requested. The receiver then unregisters itself, so only
		 * the first dismissal after registration is relayed.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (interstitialListener != null)
				interstitialListener.onDismissScreen(VservAdapter.this);
			else if (bannerListener != null)
				bannerListener.onDismissScreen(VservAdapter.this);

			if (dismissReceiver != null) {
				activity.unregisterReceiver(dismissReceiver);
				dismissReceiver = null;
			}
		}
	}

	/**
	 * Present Receiver
	 */
	class PresentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when an interstitial listener is set; otherwise it stays registered. With
			// a listener, it reports one presentation and unregisters, after which
			// showInterstitial reports presentations itself.
			if (interstitialListener != null) {
				interstitialListener.onPresentScreen(VservAdapter.this);
				if (presentReceiver != null) {
					activity.unregisterReceiver(presentReceiver);
					presentReceiver = null;
				}
			}
		}
	}

}
