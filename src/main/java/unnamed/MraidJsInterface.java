/*
 * Exposes itself to page JavaScript as the ADFalconSDK object of a WebView, keeping the controller
 * (cast to both listener types), ad properties and scale given at construction. Every reference is
 * stored before registering, because registration reads the stored WebView.
 */
package unnamed;

import android.webkit.WebView;

class MraidJsInterface implements MraidListener {

    // *************************** Constructors
    // **********************************
    public MraidJsInterface(MraidController mraidController, MraidProperties properties, WebView webView, float scale) {
	// A controller that does not implement both listener types, or a null WebView, throws inside
	// this block; the exception is only logged, leaving the object partly set up and not
	// registered.
	try {
	    setViewableListener((ViewableListener) mraidController);
	    setMraidListener((MraidListener) mraidController);
	    setProperties(properties);
	    setWebView(webView);
	    setScale(scale);
	    registerInterface();
	} catch (Exception ex) {
	    AdLogger.log("ADFMraidJSIn:" + ex.toString());
	}
    }

    // ***************************** Methods **********************************
    private void registerInterface() {
	getWebView().addJavascriptInterface(this, "ADFalconSDK");
    }

    // ***************************** Properties ********************************
    private float scale;

    private void setScale(float value) {
	scale = value;
    }

    private WebView webView;

    private WebView getWebView() {
	return webView;
    }

    private void setWebView(WebView webView) {
	this.webView = webView;
    }

    private MraidListener mraidListener;

    private void setMraidListener(MraidListener mraidListener) {
	this.mraidListener = mraidListener;
    }

    private ViewableListener viewableListener;

    private void setViewableListener(ViewableListener viewableListener) {
	this.viewableListener = viewableListener;
    }

    private MraidProperties properties;

    private void setProperties(MraidProperties properties) {
	this.properties = properties;
    }
}
