// Stand-in for AdMob's legacy com.google.ads.mediation.MediationBannerListener (ad service, not rebuilt).
package com.google.ads.mediation;

import com.google.ads.AdRequest;

public interface MediationBannerListener {
	void onReceivedAd(MediationBannerAdapter<?, ?> adapter);

	void onFailedToReceiveAd(MediationBannerAdapter<?, ?> adapter, AdRequest.ErrorCode error);

	void onPresentScreen(MediationBannerAdapter<?, ?> adapter);

	void onDismissScreen(MediationBannerAdapter<?, ?> adapter);

	void onLeaveApplication(MediationBannerAdapter<?, ?> adapter);

	void onClick(MediationBannerAdapter<?, ?> adapter);
}
