// Stand-in for the Vserv SDK's interstitial (ad service, not rebuilt): broadcasts present and dismiss.
package mobi.vserv.android.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class VservAd {
	private String zoneId;

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	/** Shows the zone's ad over the screen; closing it broadcasts the dismiss. */
	public void overlay(final Context context) {
		Dialog screen = new Dialog(context);
		screen.setTitle("Vserv zone " + zoneId);
		screen.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				context.sendBroadcast(new Intent("mobi.vserv.ad.dismiss_screen"));
			}
		});
		screen.show();
		context.sendBroadcast(new Intent("mobi.vserv.ad.present_screen"));
	}
}
