// Stand-in for AdMob's legacy com.google.ads.mediation.MediationAdapter (ad service, not rebuilt).
package com.google.ads.mediation;

public interface MediationAdapter<ADDITIONAL_PARAMETERS extends NetworkExtras, SERVER_PARAMETERS extends MediationServerParameters> {
	void destroy();

	Class<ADDITIONAL_PARAMETERS> getAdditionalParametersType();

	Class<SERVER_PARAMETERS> getServerParametersType();
}
