// Stand-in for the AdFalcon SDK's common type of banner and interstitial (ad service, not rebuilt).
package unnamed;

public interface AdObject {
}
