// Stand-in for the Vserv SDK's ad orientation (ad service, not rebuilt).
package mobi.vserv.android.ads;

public enum AdOrientation {
	LANDSCAPE, PORTRAIT
}
