// Stand-in for the AdFalcon SDK's banner view (ad service, not rebuilt): reports load, failure, present and dismiss.
package com.noqoush.adfalcon.android.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.AdErrorCode;
import unnamed.AdListener2;
import unnamed.AdObject;
import unnamed.AdRequestParams;
import unnamed.AdUnitSize;

public class ADFView extends FrameLayout implements AdObject {
	private AdListener2 listener;

	public ADFView(Context context) {
		super(context);
		// a tap on the banner opens the ad's screen; closing it dismisses
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					return;
				}
				Dialog screen = new Dialog(getContext());
				screen.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (listener != null) {
							listener.notifyDismissed(ADFView.this);
						}
					}
				});
				screen.show();
				listener.notifyPresented(ADFView.this);
			}
		});
	}

	public void setTestMode(boolean testMode) {
		// no ad server: test and live requests behave alike
	}

	/** Loads a banner for the site; a missing site id fails with MISSING_PARAM. */
	public void initialize(String siteId, AdUnitSize size, AdRequestParams params, AdListener2 listener, boolean unused) {
		this.listener = listener;
		if (TextUtils.isEmpty(siteId)) {
			listener.notifyFailed(this, AdErrorCode.MISSING_PARAM, "siteID is missing");
		} else {
			listener.notifyLoaded(this);
		}
	}

	/** Destroys the view: no more callbacks. */
	public void destroy() {
		listener = null;
	}
}
