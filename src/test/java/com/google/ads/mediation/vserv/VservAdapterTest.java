package com.google.ads.mediation.vserv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.Listeners;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mobi.vserv.android.ads.AdOrientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VservAdapterTest {
	private final List<String> events = new ArrayList<>();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final SharedPreferences sent = activity.getSharedPreferences("vserv_cached_ad", 0); // the stand-in's
	private final VservAdapter adapter = new VservAdapter();
	private final VservAdapterServerParameters zone = new VservAdapterServerParameters();

	private void interstitial(AdRequest.Gender gender, VservAdapterExtras extras) {
		adapter.requestInterstitialAd((MediationInterstitialListener) Listeners.to(events::add), activity, zone,
				new MediationAdRequest(null, gender, null, null, false), extras);
	}

	@Test
	public void sendsBannerAndInterstitialBundles() {
		zone.ZoneID = "8063";
		VservAdapterExtras extras = new VservAdapterExtras().setEmail("a@b.c").setCity("").setTestDevices("dev1")
				.setAdOrientation(AdOrientation.LANDSCAPE);
		adapter.requestBannerAd((MediationBannerListener) Listeners.to(events::add), activity, zone, new AdSize(320, 50),
				new MediationAdRequest(null, AdRequest.Gender.FEMALE, null, null, false), extras);
		assertEquals(Arrays.asList("8063", "2987", "a@b.c", "female", "1", "yes"), Arrays.asList(sent.getString("zoneId", null),
				sent.getString("partnerid", null), sent.getString("em", null), sent.getString("gn", null),
				sent.getString("cf", null), sent.getString("refreshInterval", null)));
		assertEquals(Collections.singleton("dev1"), sent.getStringSet("deviceIds", null));
		assertTrue(sent.getBoolean("renderAd", false));
		assertFalse(sent.contains("ci") || sent.contains("dob") || sent.contains("adType") || sent.contains("ro"));

		interstitial(AdRequest.Gender.MALE, null);
		assertEquals(Arrays.asList("male", "2", "getAd"), Arrays.asList(sent.getString("gn", null),
				sent.getString("cf", null), sent.getString("adType", null)));
		assertFalse(sent.contains("ro") || sent.contains("em") || sent.contains("renderAd"));
		interstitial(null, extras);
		assertEquals("l", sent.getString("ro", null));
		adapter.destroy();
		assertTrue(sent.getAll().isEmpty());
	}

	@Test
	public void receiversRelayPresentAndDismissOnce() {
		interstitial(null, null);
		adapter.showInterstitial();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		activity.sendBroadcast(new Intent("mobi.vserv.ad.dismiss_screen"));
		activity.sendBroadcast(new Intent("mobi.vserv.ad.present_screen"));
		shadowOf(Looper.getMainLooper()).idle();
		// showInterstitial reports a present itself, and the present broadcast once more
		assertEquals(Arrays.asList("onPresentScreen", "onPresentScreen", "onDismissScreen"), events);
	}
}
