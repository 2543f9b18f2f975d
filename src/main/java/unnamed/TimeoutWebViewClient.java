/*
 * Web view client that stops a page load after a set delay. Each page start cancels the pending
 * timeout and posts it again. When the timeout fires while enabled, it stops loading and calls the
 * subclass's onTimeout.
 */
package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class TimeoutWebViewClient extends WebViewClient {
	private Runnable timeoutRunnable;
	private int timeout;
	private boolean timeoutEnabled = true;

	public TimeoutWebViewClient(int timeout) {
		setTimeout(timeout);
	}
	
	public void setTimeout(int timeout){
		this.timeout = timeout;
	}

	public abstract void onTimeout(WebView webView);

	public void setTimeoutEnabled(boolean enabled) {
		this.timeoutEnabled = enabled;
	}
	
	/**
	 * The runnable is created once and cached, so removeCallbacks finds the same object that was
	 * posted. It keeps acting on the web view captured on the first call.
	 */
	public Runnable getTimeoutRunnable(final WebView webView) {
		if(timeoutRunnable == null){
			timeoutRunnable = new Runnable() {
				public void run() {
					try {
						if (isTimeoutEnabled()) {
							webView.stopLoading();
							onTimeout(webView);
						}
					} catch (Exception e) {
						AdLog.error("ADFInterstitialWebViewClient->getTimeoutRunnable->"
								+ e.toString());
					}
				}
			};
		}
		return timeoutRunnable;
	}
	
	public int getTimeout(){
		return timeout;
	}

	public boolean isTimeoutEnabled() {
		return timeoutEnabled;
	}
	
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);
		try {
			// Removing before posting leaves at most one pending timeout, so a second page start
			// restarts the full delay in milliseconds rather than adding a timer.
			webView.removeCallbacks(getTimeoutRunnable(webView));
			webView.postDelayed(getTimeoutRunnable(webView), getTimeout());
		} catch (Exception e) {
			AdLog.error("ADFInterstitialWebViewClient->onPageStarted->"
					+ e.toString());
		}
	}
}
