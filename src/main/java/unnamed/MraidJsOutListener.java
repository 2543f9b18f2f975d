/*
 * Drives the MRAID page bridge inside a WebView: on construction it injects a script defining
 * window.mraid, a console shim and the page-side state, and afterwards turns Java calls into short
 * mraid.* script calls. Each call is built as a string, queued by sendFunction as a Message on
 * this Handler, and run by handleMessage through executeScript, which loads it as a javascript:
 * URL. The script's own ADFalconSDK calls need an object registered under that name on the same
 * WebView, as MraidJsInterface does. After clearWebView, new and already queued scripts are
 * dropped.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

/**
 * Mraid js output listener
 */
class MraidJsOutListener extends Handler implements MraidJsOutput {
    /**
     * The implicit Handler constructor binds to the calling thread's Looper, so this must be
     * created on a thread that has one. The WebView is stored before injectScript, which needs it.
     */
    public MraidJsOutListener(MraidProperties properties, WebView webView) {
	setProperties(properties);
	setWebView(webView);
	injectScript();
    }

    // ******************************** Properties
    // ********************************
    private WebView webView;

    private WebView getWebView() {
	return webView;
    }

    private void setWebView(WebView webView) {
	this.webView = webView;
    }

    private MraidProperties properties;

    private MraidProperties getProperties() {
	return properties;
    }

    private void setProperties(MraidProperties properties) {
	this.properties = properties;
    }

    /**
     * Later sends return before queuing, and messages already queued are dropped in executeScript,
     * which checks the WebView again.
     */
    public void clearWebView() {
	setWebView(null);
    }

    // ******************************** Methods
    // *********************************
    private void sendFunction(String functionString) throws Exception {
	if (functionString == null || functionString.length() == 0 || getWebView() == null)
	    return;
	// posted to the handler so the script runs in handleMessage
	Message message = obtainMessage();
	// getData creates a bundle when the pooled message has none; the key 'function' is what
	// handleMessage reads back.
	Bundle bundle = message.getData();
	bundle.putString("function", functionString);
	this.sendMessage(message);
    }

    /**
     * Loading a javascript: URL evaluates the text in the current page; injectScript uses this
     * directly, and handleMessage uses it for queued statements.
     */
    private void executeScript(String jsScript) throws Exception {
	if (jsScript == null || jsScript.length() == 0 || getWebView() == null)
	    return;
	getWebView().loadUrl("javascript:" + jsScript);
    }

    /**
     * Runs directly rather than through the queue, so its loadUrl is issued before any queued
     * call's; it is skipped when no WebView is set. The script also answers some queries itself:
     * supports returns false for any feature not yet passed to setSupport, getVersion returns
     * '2.0', getOrientation returns 0 and getSize returns the current-position object.
     */
    private void injectScript() {
	// Page-side console.log, debug, info, warn and error become functions forwarding to
	// ADFalconSDK.log with the levels 'v', 'd', 'i', 'w' and 'e', each in try/catch so a failing
	// bridge call is swallowed. mraid.log defers its forwarding by 1000 ms through setTimeout.
	// Listeners live in ADFMraidEventKeyListenerVal, one array per event name; addEventListener
	// skips a listener already present, then starts the tilt sensor while 'shake' or 'tiltChange'
	// has any listener, and removeEventListener, which clears the whole array when no listener is
	// given, stops it once both are empty.
	try {
	    // Setters for state, viewable, tracking and time update notify listeners only when the
	    // value changes, starting from 'loading', false, 'none' and -1. setExpandProperties sends
	    // only supplied keys: for {width:320, isModal:true} the string becomes '{width:320', then,
	    // its length being over 1, gets ',isModal:true' and a closing brace, giving
	    // '{width:320,isModal:true}'. setResizeProperties and setOrientationProperties merge
	    // supplied keys but always send every key. A tilt or shake listener that throws stops the
	    // tilt sensor and reports through console.error.
	    executeScript("" + "var mraid = window.mraid = {}; "
		    
	    + "var console = {};" 
	    + "console.log = function(log){ try{ ADFalconSDK.log('v', 'console.log: '+log); }catch(e){ } };"
	    + "console.debug = function(log){ try{ ADFalconSDK.log('d', 'console.debug: '+log); }catch(e){ } };"
	    + "console.info = function(log){ try{ ADFalconSDK.log('i', 'console.info: '+log); }catch(e){ } };"
	    + "console.warn = function(log){ try{ ADFalconSDK.log('w', 'console.warn: '+log); }catch(e){ } };"
	    + "console.error = function(log){ try{ ADFalconSDK.log('e', 'console.error: '+log); }catch(e){ } };"

		    + "var ADFMraidEventKeyListenerVal = {}; " 
		    + "var ADFMraidSupports = {}; "
		    + "var ADFMraidState = 'loading'; " 
		    + "var ADFMraidViewable = false; " 
		    + "var ADFMraidPlacementType = 'inline'; "
		    + "var ADFMraidIVideoTracking = 'none'; " 
		    + "var ADFMraidIVideoTimeUpdate = -1; "
		    + "var ADFMraidIVideoDuration = -1; " 
		    + "var ADFMraidMaxSize = { width:0, height:0 }; "
		    + "var ADFMraidScreenSize = { width:0, height:0 }; "
		    + "var ADFMraidDefaultPosition = { x:0, y:0, width:0, height:0 }; "
		    + "var ADFMraidCurrentPosition = { x:0, y:0, width:0, height:0 }; "
		    + "var ADFMraidExpandProperties = { width:0, height:0, useCustomClose:false, isModal:true }; "
		    + "var ADFMraidResizeProperties = { width:0, height:0, customClosePosition: 'top-right', offsetX:0, offsetY:0, allowOffscreen:false }; "
		    + "var ADFMraidShakeProperties = { intensity : 0, interval : 0 }; "
		    + "var ADFMraidOrientationProperties = { allowOrientationChange : true, forceOrientation : 'none' }; "
		    + "var ADFTiltProperties = { x : 0, y : 0, z : 0 }; "

		    + "mraid.log = function(fun, desc){try{ setTimeout(function(){ ADFalconSDK.log('v', fun+': '+desc); }, 1000); }catch(e){ } };"

		    + "mraid.addEventListener = function(event, listener) "
		    + "{ "
		    + "mraid.log('addEventListener', event);"
		    + "if(!ADFMraidEventKeyListenerVal[event]){ ADFMraidEventKeyListenerVal[event] = []; } "
		    + "for(var i = 0; i < ADFMraidEventKeyListenerVal[event].length; i++){ if(ADFMraidEventKeyListenerVal[event][i] == listener){ return; } } "
		    + "ADFMraidEventKeyListenerVal[event].push(listener); "
		    + "if((ADFMraidEventKeyListenerVal['shake'] || []).length || (ADFMraidEventKeyListenerVal['tiltChange'] || []).length){ ADFalconSDK.runTiltSensor(); } " + "}; "

		    + "mraid.removeEventListener = function(event, listener) " + "{ "
		    + "mraid.log('removeEventListener', event);"
		    + "if(!ADFMraidEventKeyListenerVal[event]){ return; } "
		    + "if(!listener){ ADFMraidEventKeyListenerVal[event] = []; }else{ var index = ADFMraidEventKeyListenerVal[event].indexOf(listener); if(index != -1){ ADFMraidEventKeyListenerVal[event].splice(index,1); } } "
		    + "if(!(ADFMraidEventKeyListenerVal['shake'] || []).length && !(ADFMraidEventKeyListenerVal['tiltChange'] || []).length){ ADFalconSDK.stopTiltSensor(); } " + "}; "

		    + "mraid.setState = function(state) " + "{ "
		    + "mraid.log('setState', state);"
		    + "if(ADFMraidState == state)return; " 
		    + "ADFMraidState = state; "
		    + "if(!ADFMraidEventKeyListenerVal['stateChange'])return; "
		    + "for(var i = 0; i < ADFMraidEventKeyListenerVal['stateChange'].length; i++){ " + "listener = ADFMraidEventKeyListenerVal['stateChange'][i]; "
		    + "listener(ADFMraidState); " + "} " + "}; "

		    + "mraid.getState = function(){ mraid.log('getState', ADFMraidState); return ADFMraidState; }; "
		    + "mraid.fireReadyEvent = function(){ " 
		    + "mraid.log('fireReadyEvent', '');"
		    + "if(!ADFMraidEventKeyListenerVal['ready'])return; "
		    + "for(var i = 0; i < ADFMraidEventKeyListenerVal['ready'].length; i++){ " + "listener = ADFMraidEventKeyListenerVal['ready'][i]; "
		    + "listener(); " + "} " + "}; "

		    + "mraid.fireErrorEvent = function(message, action){ " 
		    + "mraid.log('fireErrorEvent', action+': '+message);"
		    + "if(!ADFMraidEventKeyListenerVal['error'])return; "
		    + "for(var i = 0; i < ADFMraidEventKeyListenerVal['error'].length; i++){ " + "listener = ADFMraidEventKeyListenerVal['error'][i]; "
		    + "listener(message, action); " + "} " + "}; "

		    + "mraid.isViewable = function(){ mraid.log('isViewable', ADFMraidViewable); return ADFMraidViewable; }; "
		    + "mraid.setViewable = function(viewable){ " + "mraid.log('setViewable', viewable);"
		    + "if(ADFMraidViewable == viewable)return; " + "ADFMraidViewable = viewable; "
		    + "if(!ADFMraidEventKeyListenerVal['viewableChange'])return; "
		    + "for(var i = 0; i < ADFMraidEventKeyListenerVal['viewableChange'].length; i++){ "
		    + "listener = ADFMraidEventKeyListenerVal['viewableChange'][i]; " + "listener(viewable); " + "} " + "}; "

		    + "mraid.fireSizeChangeEvent = function(width, height) " + "{  " 
		    + "mraid.log('fireSizeChangeEvent', '('+width+','+height+')');"
		    + "if(!ADFMraidEventKeyListenerVal['sizeChange'])return; "
		    + "for(var i = 0; i < ADFMraidEventKeyListenerVal['sizeChange'].length; i++){ "
		    + "listener = ADFMraidEventKeyListenerVal['sizeChange'][i]; " + "listener(width, height); " + "} " + "}; "

		    + "mraid.setPlacementType = function(newPlacementType) " + "{ " 
		    + "mraid.log('setPlacementType', newPlacementType);"
		    + "ADFMraidPlacementType = newPlacementType; " + "}; "

		    + "mraid.getPlacementType = function() " + "{ " 
		    + "mraid.log('getPlacementType', ADFMraidPlacementType);"
		    + "return ADFMraidPlacementType; " + "}; "

		    + "mraid.setMaxSize = function(width, height) " + "{  "
		    + "mraid.log('setMaxSize', '('+width+','+height+')');"
		    + "ADFMraidMaxSize.width = width; " + "ADFMraidMaxSize.height = height; " + "}; "

		    + "mraid.getMaxSize = function()" + "{ " + "mraid.log('getMaxSize', '('+ADFMraidMaxSize.width+','+ADFMraidMaxSize.height+')');"
		    + "return ADFMraidMaxSize; " + "}; "

		    + "mraid.setDefaultPosition = function(x, y, width, height){ "
		    + "mraid.log('setDefaultPosition', '('+width+','+height+')');" 
		    + "ADFMraidDefaultPosition.x = x; "
		    + "ADFMraidDefaultPosition.y = y; " 
		    + "ADFMraidDefaultPosition.width = width; "
		    + "ADFMraidDefaultPosition.height = height; " + "}; "

		    + "mraid.getDefaultPosition = function(){ "
		    + "mraid.log('getDefaultPosition', '('+ADFMraidDefaultPosition.width+','+ADFMraidDefaultPosition.height+')');"
		    + "return ADFMraidDefaultPosition; " 
		    + "}; "

		    + "mraid.getScreenSize = function(){ "
		    + "mraid.log('getScreenSize', '('+ADFMraidScreenSize.width+','+ADFMraidScreenSize.height+')');"
		    + "return ADFMraidScreenSize; " 
		    + "}; "

		    + "mraid.setScreenSize = function(width, height) " + "{ " 
		    + "mraid.log('setScreenSize', '('+width+','+height+')');"
		    + "ADFMraidScreenSize.width = width; " + "ADFMraidScreenSize.height = height; " + "}; "
		    
		    + "mraid.setCurrentPosition = function(x, y, width, height){ "
		    + "mraid.log('setCurrentPosition', '('+x+','+y+','+width+','+height+')');"
		    + "ADFMraidCurrentPosition.x = x; "
		    + "ADFMraidCurrentPosition.y = y; " 
		    + "ADFMraidCurrentPosition.width = width; "
		    + "ADFMraidCurrentPosition.height = height; " + "}; "

		    + "mraid.getCurrentPosition = function(){ "
		    + "mraid.log('getCurrentPosition', '('+ADFMraidCurrentPosition.x+','+ADFMraidCurrentPosition.y+','+ADFMraidCurrentPosition.width+','+ADFMraidCurrentPosition.height+')');"
		    + "return ADFMraidCurrentPosition; " 
		    + "}; "

		    + "mraid.setSupport = function(feature) " + "{  " 
		    + "mraid.log('setSupport', feature);"
		    + "ADFMraidSupports[feature] = true; " + "} " + "; "

		    + "mraid.supports = function(feature) " + "{  " 
		    + "mraid.log('supports', feature);"
		    + "if(!ADFMraidSupports[feature]){ return false; } " + "return ADFMraidSupports[feature]; }; "

		    + "mraid.getVersion = function(){ mraid.log('getVersion', '2.0'); return '2.0'; }; "

		    + "mraid.open = function(url){ mraid.log('open', url); ADFalconSDK.open(url); }; "

		    + "mraid.expand = function(url){ mraid.log('expand', url); ADFalconSDK.expand(url); }; "

		    + "mraid.setExpandProperties = function(properties) " + "{ var jsonString = '{'; "
		    + "if (properties['width'] !== undefined) { ADFMraidExpandProperties['width'] = properties['width']; jsonString+= 'width:' + ADFMraidExpandProperties['width']; } "
		    + "if (properties['height'] !== undefined) { ADFMraidExpandProperties['height'] = properties['height'];  " 
		    + "  if(jsonString.length > 1){ jsonString += ','; } "
		    + " jsonString+= 'height:' + ADFMraidExpandProperties['height']; }"
		    + "if (properties['useCustomClose'] !== undefined) { " + "ADFMraidExpandProperties['useCustomClose'] = properties['useCustomClose']; "
		    + "  if(jsonString.length > 1){ jsonString += ','; } "
		    + "jsonString+= 'useCustomClose:' + ADFMraidExpandProperties['useCustomClose']; }"
		    + "if (properties['isModal'] !== undefined) { " + "ADFMraidExpandProperties['isModal'] = properties['isModal']; "
		    + "  if(jsonString.length > 1){ jsonString += ','; } "
		    + "jsonString+= 'isModal:' + ADFMraidExpandProperties['isModal']; }"
		    + "jsonString+= '}'; "
		    + "mraid.log('setExpandProperties', jsonString);"
		    + "ADFalconSDK.setExpandProperties(jsonString); "
		    + "} "
		    + "; "

		    + "mraid.getExpandProperties = function() { mraid.log('getExpandProperties', ADFMraidExpandProperties); return ADFMraidExpandProperties; }; "

		    + "mraid.createCalendarEvent = function(parameters){ "
		    + "json = '{description:\"'+parameters['description']+'\",location:\"'+parameters['location']+'\",start:\"'+parameters['start']+'\",end:\"'+parameters['end']+'\"}'; "
		    + "mraid.log('createCalendarEvent', json); "
		    + "ADFalconSDK.createCalendarEvent(json); " 
		    + "}; "

		    + "mraid.playVideo = function(url){ mraid.log('playVideo', url); ADFalconSDK.playVideo(url); }; "

		    + "mraid.storePicture = function(uri){ mraid.log('storePicture', uri); ADFalconSDK.storePicture(uri); }; "

		    + "mraid.getOrientation = function(){ mraid.log('getOrientation', ''); return 0 }; "

		    + "mraid.getSize = function(){ mraid.log('getSize', ''); return ADFMraidCurrentPosition; }; "

		    + "mraid.resize = function(){ mraid.log('resize', ''); ADFalconSDK.resize(); }; "

		    + "mraid.setResizeProperties = function(properties){ " 
		    + "if (properties['width'] !== undefined){ ADFMraidResizeProperties.width = properties.width; }; "
		    + "if (properties['height'] !== undefined){ ADFMraidResizeProperties.height = properties.height; }; "
		    + "if (properties['customClosePosition'] !== undefined){ ADFMraidResizeProperties.customClosePosition = properties.customClosePosition; }; "
		    + "if (properties['offsetX'] !== undefined){ ADFMraidResizeProperties.offsetX = properties.offsetX; }; "
		    + "if (properties['offsetY'] !== undefined){ ADFMraidResizeProperties.offsetY = properties.offsetY; }; "
		    + "if (properties['allowOffscreen'] !== undefined){ ADFMraidResizeProperties.allowOffscreen = properties.allowOffscreen; }; "
		    + "var json = '{width:'+ADFMraidResizeProperties['width']+',height:'+ADFMraidResizeProperties['height']+',customClosePosition:\"'+ADFMraidResizeProperties['customClosePosition']+'\",offsetX:'+ADFMraidResizeProperties['offsetX']+',offsetY:'+ADFMraidResizeProperties['offsetY']+',allowOffscreen:'+ADFMraidResizeProperties['allowOffscreen']+'}'; "
		    + "mraid.log('setResizeProperties', json); "
		    + "ADFalconSDK.setResizeProperties(json); " 
		    + "}; "

		    + "mraid.getResizeProperties = function(){ mraid.log('getResizeProperties', ''); return ADFMraidResizeProperties; }; "

		    + "mraid.useCustomClose = function(useCustomClose){mraid.log('useCustomClose', useCustomClose); var property = {useCustomClose:useCustomClose}; mraid.setExpandProperties(property);}; "

		    + "mraid.getOrientationProperties = function(){ mraid.log('getOrientationProperties', ''); return ADFMraidOrientationProperties; }; "

		    + "mraid.setOrientationProperties = function(properties){ " 
		    + "if (properties['allowOrientationChange'] !== undefined){ ADFMraidOrientationProperties.allowOrientationChange = properties.allowOrientationChange; }; "
		    + "if (properties['forceOrientation'] !== undefined){ ADFMraidOrientationProperties.forceOrientation = properties.forceOrientation; }; "
		    + "var json = '{allowOrientationChange:'+ADFMraidOrientationProperties['allowOrientationChange']+',forceOrientation:\"'+ADFMraidOrientationProperties['forceOrientation']+'\"}'; "
		    + "mraid.log('setOrientationProperties', json); "
		    + "ADFalconSDK.setOrientationProperties(json); " 
		    + "}; "

		    + "mraid.close = function(){ mraid.log('close', ''); ADFalconSDK.close(); }; "

		    + "mraid.fireTiltEvent = function(x, y, z){ mraid.log('fireTiltEvent', 'x: '+x+', y: '+y+', z: '+z); " 
		    + "try{ " 
		    + "ADFTiltProperties.x = x; "
		    + "ADFTiltProperties.y = y; "
		    + "ADFTiltProperties.z = z; "
		    + "if(!ADFMraidEventKeyListenerVal['tiltChange'])return; "
		    + "for(var i = 0; i < ADFMraidEventKeyListenerVal['tiltChange'].length; i++){ " + "listener = ADFMraidEventKeyListenerVal['tiltChange'][i]; "
		    + "listener(x, y, z); " + "} " + "}catch(e){ " 
		    + "ADFalconSDK.stopTiltSensor(); "
		    + "console.error('fireTiltEvent: '+e); "
		    + "} "
		    + "}; "

		    + "mraid.getTilt = function(){ mraid.log('getTilt', ''); return ADFTiltProperties; }; "
		    
		    + "mraid.fireShakeEvent = function(){ mraid.log('fireShakeEvent','');" 
		    + "try{ " 
		    + "if(!ADFMraidEventKeyListenerVal['shake'])return; "
		    + "for(var i = 0; i < ADFMraidEventKeyListenerVal['shake'].length; i++){ " 
		    + "listener = ADFMraidEventKeyListenerVal['shake'][i]; " 
		    + "listener(); " 
		    + "} " 
		    + "}catch(e){ " 
		    + "ADFalconSDK.stopTiltSensor(); " 
		    + "console.error('fireShakeEvent: '+e); " 
		    + "} "
		    + "} "
		    + "; "
		    + "mraid.setShakeProperties = function(properties){ " 
		    + "ADFMraidShakeProperties = properties; " 
		    + "}; " 
		    + "mraid.getShakeProperties = function(){ " 
		    + "return ADFMraidShakeProperties; " 
		    + "}; "

		    + "mraid.setIVideoTracking = function(tracking){ " 
		    + "mraid.log('setIVideoTracking', tracking);"
		    + "if(ADFMraidIVideoTracking == tracking)return; "
		    + "ADFMraidIVideoTracking = tracking; "
		    + "if(!ADFMraidEventKeyListenerVal['ivideoTrackingChange'])return; "
		    + "for(var i = 0; i < ADFMraidEventKeyListenerVal['ivideoTrackingChange'].length; i++){ "
		    + "listener = ADFMraidEventKeyListenerVal['ivideoTrackingChange'][i]; " + "listener(ADFMraidIVideoTracking); "
		    + "} " + "}; "

		    + "mraid.getIVideoTracking = function(){ mraid.log('getIVideoTracking', ADFMraidIVideoTracking); return ADFMraidIVideoTracking; }; "

		    + "mraid.setIVideoTimeUpdate = function(position){ "
		    + "if(ADFMraidIVideoTimeUpdate == position)return; "
		    + "ADFMraidIVideoTimeUpdate = position; "
		    + "if(!ADFMraidEventKeyListenerVal['ivideoTimeUpdateChange'])return; "
		    + "for(var i = 0; i < ADFMraidEventKeyListenerVal['ivideoTimeUpdateChange'].length; i++){ "
		    + "listener = ADFMraidEventKeyListenerVal['ivideoTimeUpdateChange'][i]; " + "listener(ADFMraidIVideoTimeUpdate); "
		    + "} " + "}; "

		    + "mraid.getIVideoCurrentPosition = function(){ mraid.log('setIVideoTimeUpdate', ADFMraidIVideoTimeUpdate); return ADFMraidIVideoTimeUpdate; }; "

		    + "mraid.playIVideo = function(url){ mraid.log('playIVideo', url); ADFalconSDK.playIVideo(url); }; "

		    + "mraid.pauseIVideo = function(){ mraid.log('pauseIVideo', ''); ADFalconSDK.pauseIVideo(); }; "

		    + "mraid.resumeIVideo = function(){ mraid.log('resumeIVideo', ''); ADFalconSDK.resumeIVideo(); }; "

		    + "mraid.closeIVideo = function(){ mraid.log('closeIVideo', ''); ADFalconSDK.closeIVideo(); }; "

		    + "mraid.seekIVideo = function(toPosition){ mraid.log('seekIVideo', 'toPosition: '+toPosition); ADFalconSDK.seekIVideo(toPosition); }; "

		    + "mraid.muteIVideo = function(){ mraid.log('muteIVideo', ''); ADFalconSDK.muteIVideo(); }; "

		    + "mraid.unMuteIVideo = function(){ mraid.log('unMuteIVideo', ''); ADFalconSDK.unMuteIVideo(); }; "
		    
		    + "mraid.setIVideoDuration = function(duration){ mraid.log('setIVideoDuration', duration); ADFMraidIVideoDuration = duration; }; "
		    
		    + "mraid.getIVideoDuration = function(){ mraid.log('getIVideoDuration', ADFMraidIVideoDuration); return ADFMraidIVideoDuration; }; "

		    + "mraid.replayIVideo = function(){ mraid.log('replayIVideo', ''); ADFalconSDK.replayIVideo(); }; " + "");
	} catch (Exception ex) {
	    // Any exception from building or loading the script is logged and swallowed, so
	    // construction still completes and later calls are still queued.
	    AdLogger.log("ADFMraidJSOutListener->init->" + ex.toString());
	}
    }

    /**
     * Float concatenation gives decimal text such as 0.5; the page stores the three values in its
     * tilt object before calling tiltChange listeners.
     */
    protected void fireTiltEvent(float x, float y, float z) throws Exception {
	sendFunction("mraid.fireTiltEvent(" + x + "," + y + "," + z + ");");
    }

    protected void fireIndexEvent(int index) throws Exception {

    }

    /**
     * sizeChange listeners get these two numbers; the page keeps no copy of them.
     */
    protected void fireSizeChangeEvent(int width, int height) throws Exception {
	sendFunction("mraid.fireSizeChangeEvent(" + width + "," + height + ");");
    }

    /**
     * The page stores the four values in its default-position object without notifying any
     * listener.
     */
    protected void setDefaultPosition(int x, int y, int width, int height) throws Exception {
	sendFunction("mraid.setDefaultPosition(" + x + "," + y + "," + width + "," + height + ");");
    }

    /**
     * Sent as a bare number; the page ignores it when equal to the last value, which starts at -1.
     */
    @Override
    public void setIVideoTimeUpdate(long position) throws Exception {
	sendFunction("mraid.setIVideoTimeUpdate(" + position + ");");
    }

    /**
     * The tracking value's toString is sent as a quoted string; a null tracking throws
     * NullPointerException here and nothing is queued.
     */
    @Override
    public void setIVideoTracking(IVideoTracking tracking) throws Exception {
	sendFunction("mraid.setIVideoTracking('" + tracking.toString() + "');");
    }

    /**
     * Does not hand the URL to a player: the page receives an error event whose message is
     * 'playIVideo' and whose action is the URL, both escaped.
     */
    @Override
    public void playIVideo(String url) throws Exception {
	fireErrorEvent("playIVideo", url);
    }

    /**
     * Both arguments are escaped, so quotes or line breaks in either cannot end the script string
     * early; message comes first, matching the page's listener(message, action) order.
     */
    protected void fireErrorEvent(String message, String action) throws Exception {
	sendFunction("mraid.fireErrorEvent('" + escapeJsString(message) + "', '" + escapeJsString(action) + "');");
    }

    private static String escapeJsString(String value) {
	// A null value becomes the four letters null instead of throwing.
	String text = String.valueOf(value);
	// The extra capacity leaves room for a few escapes before the builder grows.
	StringBuilder builder = new StringBuilder(text.length() + 16);
	for (int i = 0; i < text.length(); i++) {
	    char c = text.charAt(i);
	    switch (c) {
	    case '\\':
		builder.append("\\\\");
		break;
	    case '\'':
		builder.append("\\'");
		break;
	    case '"':
		builder.append("\\\"");
		break;
	    case '\n':
		builder.append("\\n");
		break;
	    case '\r':
		builder.append("\\r");
		break;
	    default:
		if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
		    builder.append(String.format("\\u%04x", (int) c));
		} else {
		    builder.append(c);
		}
	    }
	}
	return builder.toString();
    }

    /**
     * Java prints true or false, which the page reads as a boolean literal; viewableChange
     * listeners run only when the value differs, starting from false.
     */
    protected void setViewable(boolean value) throws Exception {
	sendFunction("mraid.setViewable(" + value + ");");
    }

    /**
     * Calls every 'ready' listener registered so far; listeners added afterwards are not called
     * back.
     */
    protected void fireReadyEvent() throws Exception {
	sendFunction("mraid.fireReadyEvent();");
    }

    protected void setMaxSize(int width, int height) throws Exception {
	sendFunction("mraid.setMaxSize(" + width + "," + height + ");");
    }

    /**
     * The page's getSize returns this same object, so it reflects these values too.
     */
    protected void setCurrentPosition(int x, int y, int width, int height) throws Exception {
	sendFunction("mraid.setCurrentPosition(" + x + "," + y + "," + width + "," + height + ");");
    }

    @Override
    public void setIVideoDuration(long duration) throws Exception {
	sendFunction("mraid.setIVideoDuration(" + duration + ");");
    }

    /**
     * The feature name is escaped; once set, supports(feature) returns true for it.
     */
    protected void setSupport(String feature) throws Exception {
	sendFunction("mraid.setSupport('" + escapeJsString(feature) + "');");
    }

    /**
     * Sends the properties' state as its toString, trimmed and lower-cased; the page fires
     * stateChange only if this differs from its current state.
     */
    protected void setState() throws Exception {
	sendFunction("mraid.setState('" + getProperties().getState().toString().trim().toLowerCase() + "');");
    }

    protected void setScreenSize(int width, int height) throws Exception {
	sendFunction("mraid.setScreenSize(" + width + "," + height + ");");
    }

    /**
     * The placement type is lower-cased but not trimmed, and the page stores it without notifying
     * listeners.
     */
    protected void setPlacementType() throws Exception {
	sendFunction("mraid.setPlacementType('" + getProperties().getPlacementType().toString().toLowerCase() + "');");
    }

    public void fireShakeEvent() throws Exception {
	sendFunction("mraid.fireShakeEvent();");
    }

    /**
     * Runs on the Looper the handler was created on, in posting order; a message without a
     * 'function' entry yields null, which executeScript ignores. Failures are logged by message
     * only.
     */
    @Override
    public void handleMessage(Message msg) {
	Bundle bundle = msg.getData();

	try {
	    String function = bundle.getString("function");
	    executeScript(function);
	} catch (Exception ex) {
	    AdLogger.log(ex.getMessage());
	}
	super.handleMessage(msg);
    }

}
