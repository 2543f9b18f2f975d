// Stand-in for the AdFalcon SDK's interstitial (ad service, not rebuilt): reports load, failure, present and dismiss.
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class InterstitialAd implements AdObject {
	private final Context context;
	private final String siteId;
	private AdListener2 listener;
	private boolean ready;

	public InterstitialAd(Context context, String siteId, AdListener2 listener, AdRequestParams params,
			boolean testMode) {
		this.context = context;
		this.siteId = siteId;
		this.listener = listener;
	}

	public void setListener(AdListener2 listener) {
		this.listener = listener;
	}

	/** A missing site id fails with MISSING_PARAM. */
	public void loadAd() {
		ready = !TextUtils.isEmpty(siteId);
		if (listener == null) {
			return;
		}
		if (ready) {
			listener.notifyLoaded(this);
		} else {
			listener.notifyFailed(this, AdErrorCode.MISSING_PARAM, "siteID is missing");
		}
	}

	public boolean isReady() {
		return ready;
	}

	/** Shows the ad's screen once; closing it dismisses. */
	public void showAd() {
		ready = false;
		Dialog screen = new Dialog(context);
		screen.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.notifyDismissed(InterstitialAd.this);
				}
			}
		});
		screen.show();
		if (listener != null) {
			listener.notifyPresented(this);
		}
	}
}
