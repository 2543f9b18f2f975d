/*
 * Robolectric tests of VservAdapter. They check which key-value bundle it sends for banner and
 * interstitial requests, that each request reports onReceivedAd, and that show and dismiss are
 * relayed only once. The sent bundle is read back from the vserv_cached_ad preferences, and the
 * AdHostExample listener proxy records events. The zone's ZoneID is set only in the first test.
 */
package com.google.ads.mediation.vserv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.ads.AdRequest.Gender;
import com.google.ads.AdSize;
import com.google.ads.mediation.AdHostExample;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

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
	private final VservAdapter adapter = new VservAdapter();
	private final VservAdapterServerParameters zone = new VservAdapterServerParameters();

	private void interstitial(Gender gender, VservAdapterExtras extras) {
		// These interstitials carry no birthday, keywords or location, and testing is false; only
		// gender and extras vary.
		adapter.requestInterstitialAd((MediationInterstitialListener) AdHostExample.listener(events::add), activity, zone,
				new MediationAdRequest(null, gender, null, null, false), extras);
	}

	/** The last request's bundle, which the Vserv stand-in keeps in the SDK's preferences. */
	private String sent() {
		// Copying into a TreeMap sorts the keys, so the map's string form is the same on every run
		// and can be compared as text.
		return new TreeMap<>(activity.getSharedPreferences("vserv_cached_ad", 0).getAll()).toString();
	}

	@Test
	public void sendsBannerAndInterstitialBundlesUntilDestroyed() {
		zone.ZoneID = "8063";
		// The empty city never shows up in the bundles below, while email, test devices and
		// orientation do.
		VservAdapterExtras extras = new VservAdapterExtras().setEmail("a@b.c").setCity("").setTestDevices("dev1")
				.setAdOrientation(AdOrientation.LANDSCAPE);
		adapter.requestBannerAd((MediationBannerListener) AdHostExample.listener(events::add), activity, zone,
				new AdSize(320, 50), new MediationAdRequest(null, Gender.FEMALE, null, null, false), extras);
		// The banner bundle has renderAd and refreshInterval but no adType or ro, and gender
		// FEMALE becomes gn=female.
		assertEquals("{cf=1, deviceIds=[dev1], em=a@b.c, gn=female, partnerid=2987, refreshInterval=yes, renderAd=true,"
				+ " showAt=inapp, zoneId=8063}", sent());
		interstitial(Gender.MALE, extras);
		// The interstitial request replaces the whole bundle: adType and ro appear, renderAd and
		// refreshInterval are gone, and cf reads 2 instead of 1.
		assertEquals("{adType=getAd, cf=2, deviceIds=[dev1], em=a@b.c, gn=male, partnerid=2987, ro=l, showAt=inapp,"
				+ " zoneId=8063}", sent());
		adapter.destroy();
		// destroy leaves the preferences empty.
		assertEquals("{}", sent());
	}

	@Test
	public void requestsReportTheirAdAndGiveTheBannerView() {
		adapter.requestBannerAd((MediationBannerListener) AdHostExample.listener(events::add), activity, zone,
				new AdSize(320, 50), new MediationAdRequest(null, null, null, null, false), null);
		interstitial(null, null);
		assertNotNull(adapter.getBannerView());
		assertEquals(Arrays.asList("onReceivedAd", "onReceivedAd"), events);
	}

	@Test
	public void receiversRelayPresentAndDismissOnce() {
		interstitial(null, null);
		adapter.showInterstitial();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// These broadcasts arrive after the dismissal and add no events, so each event is relayed
		// to the listener only once.
		activity.sendBroadcast(new Intent("mobi.vserv.ad.dismiss_screen"));
		activity.sendBroadcast(new Intent("mobi.vserv.ad.present_screen"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onReceivedAd", "onPresentScreen", "onDismissScreen"), events);
	}
}
