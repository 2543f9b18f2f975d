/*
 * Plain holder for one ad slot's settings, counters, response and state, read and written by
 * AdController across the timer, handler and UI threads. It has no locking of its own;
 * AdController synchronizes on the model instance for state changes and for the response and
 * impression updates after a load. The screen-on flag is static, so one value serves every model.
 */
package unnamed;

import android.content.Context;

import com.noqoush.adfalcon.android.sdk.ADFView;

public class AdModel {
    /**
     * Static and shared by all models; the timer handles non-NEW states only while it is true.
     */
    private static boolean screenOn = true;

    private AdUnitSize adSize = AdUnitSize.AD_UNIT_320x50;
    private ADFView adView;

    private AdLifecycleListener adListener;

    /**
     * A slotIndex of -1 means no slot, letting preloadEnabled decide reloads. refreshInterval is
     * in seconds, and the timer raises any value below 30, so the default 5 acts as 30.
     */
    private int slotIndex = -1, refreshInterval = 5, retryCount = 0, skipCount = 0;
    /**
     * slideIndex starts at 0 and loads reset it to 0; impressionCount counts successful loads
     * since the last server error.
     */
    private int impressionCount = 0, slideIndex;
    /**
     * A minRefreshInterval above 0 replaces refreshInterval in the timer.
     */
    private int spareIndex = -1, minRefreshInterval = 0;

    /**
     * ready starts false; once true, loadAd skips loading and the timer stops on a NORMAL ad. With
     * autoRefresh on, a transition runs from the second impression on.
     */
    private boolean ready, autoRefresh = true, reservedFlag = false, spareFlag = false, preloadEnabled = true;
    /**
     * slidesEnabled must be true for the timer to handle any state but NEW.
     */
    private boolean slidesEnabled = true, clickEnabled = false, fullscreen = false;

    private Context context;
    private AdResponse response;
    private AdEventListener adEventListener;

    /**
     * Without it, no error, dismiss, return, leave or load callbacks reach anyone, and no
     * clear-view message is sent.
     */
    private AdErrorListener errorListener;

    // SDK config settings
    private AdSdkConfig sdkConfig;

    private AdSettings adSettings;

    /**
     * Starts at EDIT. AdController reads and writes it under this object's lock; these accessors
     * do not lock.
     */
    private AdController.AdState state = AdController.AdState.EDIT;
    private String adText = "";


    public static void setScreenOn(boolean on) {
        screenOn = on;
    }

    public static boolean isScreenOn() {
        return screenOn;
    }

    protected boolean isSlidesEnabled() {
        return slidesEnabled;
    }

    public AdResponse getResponse() {
        return response;
    }


    public void setSlideIndex(int slideIndex) {
        this.slideIndex = slideIndex;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected void setAdEventListener(AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    public void setErrorListener(AdErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setAdSettings(AdSettings adSettings) {
        this.adSettings = adSettings;
    }

    public void setAdSize(AdUnitSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdLifecycleListener adListener) {
        this.adListener = adListener;
    }

    public void setSdkConfig(AdSdkConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    public void setResponse(AdResponse response) {
        this.response = response;
    }

    /**
     * Stores the value as given; the interstitial remapping lives in AdController.setState, so
     * calling this directly skips it.
     */
    public void setState(AdController.AdState state) {
        this.state = state;
    }

    public void setAdView(ADFView adView) {
        this.adView = adView;
    }

    public void setAdText(String adText) {
        this.adText = adText;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public int getSlideIndex() {
        return slideIndex;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    protected void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
    }


    protected void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public AdSdkConfig getSdkConfig() {
        return sdkConfig;
    }

    protected void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setSlidesEnabled(boolean slidesEnabled) {
        this.slidesEnabled = slidesEnabled;
    }


    public boolean isClickEnabled() {
        return clickEnabled;
    }


    public ADFView getAdView() {
        return adView;
    }

    public AdErrorListener getErrorListener() {
        return errorListener;
    }

    public boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    public AdController.AdState getState() {
        return state;
    }

    public AdUnitSize getAdSize() {
        return adSize;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public int getImpressionCount() {
        return impressionCount;
    }

    /**
     * Not atomic on its own; AdController calls it while holding the model lock.
     */
    public void incrementImpressionCount() {
        impressionCount++;
    }

    /**
     * Called after a server error, so the next successful load counts as the first and shows
     * without a transition.
     */
    public void resetImpressionCount() {
        impressionCount = 0;
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    public int getMinRefreshInterval() {
        return minRefreshInterval;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public String getAdText() {
        return adText;
    }

    public boolean isReady() {
        return ready;
    }

    public Context getContext() {
        return context;
    }

    public AdEventListener getAdEventListener() {
        return adEventListener;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getSkipCount() {
        return skipCount;
    }

    protected AdLifecycleListener getAdListener() {
        return adListener;
    }

}
