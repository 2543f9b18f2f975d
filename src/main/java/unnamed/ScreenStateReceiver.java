/*
 * Reacts to screen off and on broadcasts by recording the screen state in AdModel and then calling
 * a method on the ad view passed to the constructor.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.noqoush.adfalcon.android.sdk.ADFView;

public class ScreenStateReceiver extends BroadcastReceiver {

	public static boolean enabled = false;
	private ADFView adView;

	public ScreenStateReceiver(ADFView adView) {
		this.adView = adView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Any exception is caught and ignored, including one from an intent with no action.
		// Actions other than screen off and screen on do nothing.
		try {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				AdLog.debug("ACTION_SCREEN_OFF");
				AdModel.setScreenOn(false);
				adView.e();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				AdLog.debug("ACTION_SCREEN_ON");
				AdModel.setScreenOn(true);
				adView.d();
			}
		} catch (Exception e) {
		}
	}
}
