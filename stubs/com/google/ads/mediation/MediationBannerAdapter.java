// Stand-in for AdMob's legacy com.google.ads.mediation.MediationBannerAdapter (ad service, not rebuilt).
package com.google.ads.mediation;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;

public interface MediationBannerAdapter<ADDITIONAL_PARAMETERS extends NetworkExtras, SERVER_PARAMETERS extends MediationServerParameters>
		extends MediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {
	View getBannerView();

	void requestBannerAd(MediationBannerListener listener, Activity activity, SERVER_PARAMETERS serverParameters,
			AdSize adSize, MediationAdRequest mediationAdRequest, ADDITIONAL_PARAMETERS extras);
}
