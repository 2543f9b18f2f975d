// Stand-in for AdMob's legacy com.google.ads.AdRequest (ad service, not rebuilt): its Gender and ErrorCode.
package com.google.ads;

public class AdRequest {
	public enum Gender { UNKNOWN, MALE, FEMALE }

	public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }
}
