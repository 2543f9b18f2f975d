// Stand-in for the AdFalcon SDK's ad unit sizes (ad service, not rebuilt).
package unnamed;

public enum AdUnitSize {
	AD_UNIT_320x50, AD_UNIT_468x60, AD_UNIT_728x90, AD_UNIT_300x250, AD_UNIT_120x600, AD_UNIT_AUTO_BANNER
}
