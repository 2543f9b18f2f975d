// Stand-in for AdMob's legacy com.google.ads.mediation.MediationServerParameters (ad service, not rebuilt): base type.
package com.google.ads.mediation;

public abstract class MediationServerParameters {
}
