// Stand-in for the AdFalcon SDK's error codes (ad service, not rebuilt).
package unnamed;

public enum AdErrorCode {
	GENERIC_SDK_ERROR, COMMUNICATION_ERROR, INTERNAL_SERVER_ERROR, INVALID_PARAM, MISSING_PARAM, NO_AVAILABLE_AD
}
