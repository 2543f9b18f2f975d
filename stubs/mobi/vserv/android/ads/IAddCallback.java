// Stand-in for the Vserv SDK's ad callback (ad service, not rebuilt): the adapter overrides none of it.
package mobi.vserv.android.ads;

public interface IAddCallback {
}
