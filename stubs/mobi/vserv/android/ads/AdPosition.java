// Stand-in for the Vserv SDK's ad position (ad service, not rebuilt).
package mobi.vserv.android.ads;

public enum AdPosition {
	START, IN, END
}
