/*
 * Runs the AdFalcon and Vserv adapters through the calls an AdMob host makes: a banner request, an
 * interstitial request, show, the user's dismissal and destroy. Every listener event is printed
 * with the adapter's name. listener builds one dynamic proxy that serves as both mediation
 * listener types. The adapter tests reuse it to record events into lists.
 */
package com.google.ads.mediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.adfalcon.AdFalconAdapter;
import com.google.ads.mediation.adfalcon.AdFalconServerParameters;
import com.google.ads.mediation.vserv.VservAdapter;
import com.google.ads.mediation.vserv.VservAdapterServerParameters;

import java.lang.reflect.Proxy;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The AdMob host's part (run: mvn -B -o -q test -Dtest=AdHostExample). */
@RunWith(RobolectricTestRunner.class)
public class AdHostExample {
	@Test
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The request has no birthday, keywords or location; gender is FEMALE and testing is true.
		MediationAdRequest request = new MediationAdRequest(null, AdRequest.Gender.FEMALE, null, null, true);
		AdFalconServerParameters site = new AdFalconServerParameters();
		site.siteID = "example-site";
		VservAdapterServerParameters zone = new VservAdapterServerParameters();
		zone.ZoneID = "example-zone";
		// Both adapters also implement MediationBannerAdapter, as the cast below needs; index i
		// pairs each adapter with its own server parameters.
		MediationInterstitialAdapter[] adapters = {new AdFalconAdapter(), new VservAdapter()};
		MediationServerParameters[] params = {site, zone};
		for (int i = 0; i < 2; i++) {
			String name = adapters[i].getClass().getSimpleName() + ": ";
			Object listener = listener(event -> System.out.println(name + event));
			MediationBannerAdapter banner = (MediationBannerAdapter) adapters[i];
			banner.requestBannerAd((MediationBannerListener) listener, activity, params[i], new AdSize(320, 50), request, null);
			System.out.println(name + "banner view " + banner.getBannerView());
			adapters[i].requestInterstitialAd((MediationInterstitialListener) listener, activity, params[i], request, null);
			adapters[i].showInterstitial();
			// Idling runs the work that show posts, so the interstitial dialog exists before it is
			// dismissed.
			shadowOf(Looper.getMainLooper()).idle();
			ShadowDialog.getLatestDialog().dismiss(); // the user closes it
			shadowOf(Looper.getMainLooper()).idle();
			adapters[i].destroy();
		}
	}

	/** Both mediation listeners in one object, handing each event (with its error code) to a sink. */
	public static Object listener(Consumer<String> sink) {
		return Proxy.newProxyInstance(AdHostExample.class.getClassLoader(),
				new Class<?>[] {MediationBannerListener.class, MediationInterstitialListener.class}, (proxy, method, args) -> {
					// Each call is recorded by its method name. When a call has more than one
					// argument, the second is appended; for onFailedToReceiveAd that is the error
					// code, giving for example "onFailedToReceiveAd NO_FILL".
					sink.accept(method.getName() + (args.length > 1 ? " " + args[1] : ""));
					return null;
				});
	}
}
