// Stand-in for the AdFalcon SDK's ad listener (ad service, not rebuilt).
package unnamed;

public interface AdListener2 {
	void notifyLoaded(AdObject adObject);

	void notifyFailed(AdObject adObject, AdErrorCode code, String response);

	void notifyPresented(AdObject adObject);

	void notifyDismissed(AdObject adObject);

	void notifyLeftApplication();
}
