// Stand-in for AdMob's legacy com.google.ads.mediation.MediationInterstitialListener (ad service, not rebuilt).
package com.google.ads.mediation;

import com.google.ads.AdRequest;

public interface MediationInterstitialListener {
	void onReceivedAd(MediationInterstitialAdapter<?, ?> adapter);

	void onFailedToReceiveAd(MediationInterstitialAdapter<?, ?> adapter, AdRequest.ErrorCode error);

	void onPresentScreen(MediationInterstitialAdapter<?, ?> adapter);

	void onDismissScreen(MediationInterstitialAdapter<?, ?> adapter);

	void onLeaveApplication(MediationInterstitialAdapter<?, ?> adapter);
}
