/*
 * Robolectric tests of AdFalconAdapter. They cover the listener events it relays for banner and
 * interstitial requests, its failures on bad sizes or site ids, and its AdRequestMapper
 * conversions of requests, sizes and error codes. Events are recorded into events through the
 * AdHostExample proxy. Each screen the adapter shows is closed by dismissing the latest dialog.
 */
package com.google.ads.mediation.adfalcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;
import android.view.View;

import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdRequest.Gender;
import com.google.ads.AdSize;
import com.google.ads.mediation.AdHostExample;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AdErrorCode;
import unnamed.AdRequestParams;
import unnamed.AdUnitSize;

@RunWith(RobolectricTestRunner.class)
public class AdFalconAdapterTest {
	private final List<String> events = new ArrayList<>();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final AdFalconAdapter adapter = new AdFalconAdapter();

	private static MediationAdRequest request(Gender gender) {
		Location location = new Location("gps");
		location.setLatitude(24.5);
		location.setLongitude(46.75);
		// The birthday is the epoch and the keywords are a TreeSet, so they come out sorted as
		// dua, news; testing is true.
		return new MediationAdRequest(new Date(0), gender, new TreeSet<>(Arrays.asList("dua", "news")), location, true);
	}

	private void request(String siteID, AdSize bannerSize) {
		AdFalconServerParameters site = new AdFalconServerParameters();
		site.siteID = siteID;
		Object listener = AdHostExample.listener(events::add);
		// A null bannerSize selects an interstitial request; both kinds use request(null), so no
		// gender is sent.
		if (bannerSize != null) {
			adapter.requestBannerAd((MediationBannerListener) listener, activity, site, bannerSize, request(null), null);
		} else {
			adapter.requestInterstitialAd((MediationInterstitialListener) listener, activity, site, request(null), null);
		}
	}

	private static void closeScreen() {
		ShadowDialog.getLatestDialog().dismiss();
		// Idling lets the adapter's dismiss handling run before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void relaysEventsUntilDestroyed() {
		request("s1", new AdSize(320, 50));
		View view = adapter.getBannerView();
		view.performClick(); // a present right after load is a click
		closeScreen();
		// The second click presents and dismisses again but adds no onClick: only the first
		// present after a load counts as a click.
		view.performClick();
		closeScreen();
		request("s1", null);
		adapter.showInterstitial();
		closeScreen();
		adapter.showInterstitial(); // shown once: no longer ready
		// After destroy, the click on the old banner view adds no event, which the expected list
		// below confirms.
		adapter.destroy();
		view.performClick();
		assertEquals(Arrays.asList("onReceivedAd", "onPresentScreen", "onClick", "onDismissScreen", "onPresentScreen",
				"onDismissScreen", "onReceivedAd", "onPresentScreen", "onDismissScreen"), events);
	}

	@Test
	public void reportsFailures() {
		// A 300x50 banner ends in NO_FILL and leaves getBannerView null.
		request("s1", new AdSize(300, 50));
		assertNull(adapter.getBannerView());
		// An empty site id on a banner and a null one on an interstitial both fail with
		// INVALID_REQUEST.
		request("", new AdSize(320, 50));
		request(null, null);
		assertEquals(Arrays.asList("onFailedToReceiveAd NO_FILL", "onFailedToReceiveAd INVALID_REQUEST",
				"onFailedToReceiveAd INVALID_REQUEST"), events);
	}

	@Test
	public void mapsRequestSizesAndErrors() throws Exception {
		AdFalconAdapter.AdRequestMapper mapper = AdFalconAdapter.AdRequestMapper.getInstance();
		AdRequestParams params = mapper.toAdRequest(request(Gender.MALE));
		// Birthday, latitude, longitude and keywords pass through unchanged, the keywords as a
		// list. Gender MALE maps to 1, UNKNOWN to 0, and a null request maps to null.
		assertEquals(Arrays.asList(new Date(0), 1, 24.5, 46.75, Arrays.asList("dua", "news")), Arrays.asList(
				params.getBirthday(), params.getGender(), params.getLatitude(), params.getLongitude(), params.getKeywords()));
		assertEquals(0, mapper.toAdRequest(request(Gender.UNKNOWN)).getGender());
		assertNull(mapper.toAdRequest(null));

		int[][] sizes = {{320, 50}, {468, 60}, {728, 90}, {300, 250}, {120, 600}, {0, 0}, {-1, -2}};
		for (int i = 0; i < sizes.length; i++) { // the last two: AD_UNIT_AUTO_BANNER
			// For the first five sizes, index i expects the i-th AdUnitSize constant. Math.min
			// holds the index at 5 for the last two, {0,0} and {-1,-2}.
			assertEquals(AdUnitSize.values()[Math.min(i, 5)], mapper.toAdUnitSize(new AdSize(sizes[i][0], sizes[i][1])));
		}
		// The table has one entry per AdErrorCode constant in declaration order and is read by
		// ordinal; a new constant without a matching entry would make the lookup run past its end.
		ErrorCode[] codes = {ErrorCode.INTERNAL_ERROR, ErrorCode.NETWORK_ERROR, ErrorCode.INTERNAL_ERROR,
				ErrorCode.INVALID_REQUEST, ErrorCode.INVALID_REQUEST, ErrorCode.NO_FILL};
		for (AdErrorCode code : AdErrorCode.values()) {
			assertEquals(codes[code.ordinal()], mapper.toErrorCode(code));
		}
		// A null code falls back to INTERNAL_ERROR.
		assertEquals(ErrorCode.INTERNAL_ERROR, mapper.toErrorCode(null));
	}
}
