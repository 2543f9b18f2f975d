// Stand-in for AdMob's legacy com.google.ads.mediation.NetworkExtras (ad service, not rebuilt): marker type.
package com.google.ads.mediation;

public interface NetworkExtras {
}
