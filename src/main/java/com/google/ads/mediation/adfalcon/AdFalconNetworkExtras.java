package com.google.ads.mediation.adfalcon;

import com.google.ads.mediation.NetworkExtras;

/**
 * AdFalcon's extras for an ad request; the adapter takes none yet.
 */
public class AdFalconNetworkExtras implements NetworkExtras {
}
