package com.google.ads.mediation.vserv;

import com.google.ads.mediation.MediationServerParameters;

/**
 * Server parameters of the Vserv mediation: the zone the ads are requested for.
 */
public final class VservAdapterServerParameters extends MediationServerParameters {
	public String ZoneID;
}
