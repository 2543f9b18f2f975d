package com.google.ads.mediation.adfalcon;

import com.google.ads.mediation.MediationServerParameters;

/**
 * Server parameters of the AdFalcon mediation: the site ID the ads are requested for.
 */
public class AdFalconServerParameters extends MediationServerParameters {
	public String siteID;
}
