/*
 * Hosts web content's full-screen custom views, mainly HTML5 video, inside a supplied
 * RelativeLayout, and handles JavaScript alerts and confirms, geolocation prompts and a page-load
 * progress bar. onShowCustomView stores the view and callback before adding the view, so
 * removeCustomView, called on hide, completion or playback error, can remove it and notify the
 * WebView. The context is held through a SoftReference, so dialogs and views are built with
 * whatever it still returns. Every callback catches its exceptions and writes them to AdLog
 * instead of passing them to the WebView.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.lang.ref.SoftReference;

public class VideoChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener {

	private RelativeLayout contentLayout; 
	private View customView;

	private ProgressBar progressBar;
	
	private CustomViewCallback customViewCallback;

	private SoftReference<Context> contextRef;

	/**
	 * Stores the context, layout and progress bar; a failure is logged and leaves the client
	 * partly set up.
	 */
	public VideoChromeClient(Context context, RelativeLayout rootLayout, ProgressBar progressBar) {
		try {
			setContext(context);
			setRootLayout(rootLayout);
			setProgressBar(progressBar);
		} catch (Exception e) {
			AdLog.log("ADFWebChromeClient->constrac->" + e.toString());
		}
	}


	@SuppressLint("ClickableViewAccessibility")
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private void addCustomViewToLayout(View customView) throws Exception {
		try {

			if (getRootLayout() != null) {
				if (customView instanceof FrameLayout) {
					if (((FrameLayout) customView).getFocusedChild() instanceof VideoView) {
						VideoView videoView = (VideoView) ((FrameLayout) customView).getFocusedChild();
						MediaController mediaController = new MediaController(getContext());
						mediaController.setAnchorView(getRootLayout());
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
							videoView.setZOrderMediaOverlay(true);
							videoView.setZOrderOnTop(true);
						}

						videoView.setMediaController(mediaController);

						RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(LayoutSizes.matchParent(), LayoutSizes.matchParent());
						centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						customView.setLayoutParams(centerParams);

						customView.setBackgroundColor(Color.BLACK);

						getRootLayout().addView(customView);

						videoView.bringToFront();
						getRootLayout().bringToFront();
						videoView.setOnCompletionListener(this);
						videoView.setOnErrorListener(this);
						// inside a dialog the video consumes all touches
						if(getRootLayout().getTag()!=null && getRootLayout().getTag() instanceof Dialog) 
						{
							videoView.setOnTouchListener(new View.OnTouchListener() 
							{
								@Override
								public boolean onTouch(View v, MotionEvent event) 
								{
									return true;
								}
						});
					}
					}
					else 
					{
						RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(LayoutSizes.matchParent(), LayoutSizes.matchParent());
						centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

						customView.setLayoutParams(centerParams);

						customView.setBackgroundColor(Color.BLACK);

						getRootLayout().addView(customView);

					}

				}

			}
		} catch (Exception e) {

			AdLog.log("ADFWebChromeClient->addCustomView->" + e.toString());
		}

	}

	private void setCustomViewCallback(CustomViewCallback customViewCallback) {
		this.customViewCallback = customViewCallback;

	}

	private void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	private void setCustomView(View customView) {
		this.customView = customView;
	}

	private RelativeLayout getRootLayout() {
		return contentLayout;
	}

	private View getCustomView() {
		return customView;
	}

	private CustomViewCallback getCustomViewCallback() {

		return customViewCallback;
	}

	private ProgressBar getProgressBar() {

		return progressBar;
	}

	public void setContext(Context context) {
		contextRef = new SoftReference<Context>(context);
		
	}

	protected void setRootLayout(RelativeLayout rootLayout) {
		contentLayout = rootLayout;
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	public boolean removeCustomView() throws Exception {
		boolean result = false;
		try {
			if (getCustomView() != null) {
				result = true;
				getRootLayout().removeView(getCustomView());
				setCustomView(null);
				getCustomViewCallback().onCustomViewHidden();
			}
		} catch (Exception e) {
			AdLog.log("ADFWebChromeClient->removeCustomView->" + e.toString());

		}

		return result;
	}

	protected Context getContext() {
        // Null when no context was set or the soft reference has been cleared.
        return contextRef==null?null:contextRef.get();
	}

	@Override
	public View getVideoLoadingProgressView() {
		ProgressBar prg_bar = null;
		try {
			prg_bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);

		} catch (Exception e) {
			AdLog.log("ADFWebChromeClient->getVideoLoadingProgressView->" + e.toString());
		}

		return prg_bar;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			removeCustomView();
		} catch (Exception e) {
			AdLog.log("ADFWebChromeClient->onCompletion->" + e.toString());
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		try {
			removeCustomView();
		} catch (Exception e) {
			AdLog.log("ADFWebChromeClient->onError->" + e.toString());
		}

		// Returning false makes MediaPlayer call onCompletion afterwards, which finds the view
		// already removed.
		return false;
	}

	@Override
	public void onGeolocationPermissionsHidePrompt() {

		super.onGeolocationPermissionsHidePrompt();
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
			alertDialog.setTitle("Locations");
			alertDialog.setMessage("This website wants to use your Location ").setCancelable(true).setPositiveButton("Allow", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.invoke(origin, true, true);

				}
			}).setNegativeButton("Don't Allow", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.invoke(origin, false, true);

				}

			});
			final AlertDialog alert = alertDialog.create();

			alert.show();

		} catch (Exception e) {

			AdLog.log("ADFWebChromeClient->grolocation_permission->" + e.toString());
		}
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	@Override
	public void onHideCustomView() {
		try {
			super.onHideCustomView();
			removeCustomView();
		} catch (Exception e) {

			AdLog.log("ADFWebChromeClient->onHideCustomView->" + e.toString());
		}
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

			alertDialog.setMessage(message).setTitle("Information").setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					result.confirm();
				}
			}).setCancelable(false).show();
			return true;
		} catch (Exception e) {
			AdLog.log("ADFWebChromeClient->JS_Alert->" + e.toString());
			return false;

		}

	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
			alertDialog.setMessage(message).setTitle("Confirmation").setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					result.confirm();
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					result.cancel();
				}
			}).setCancelable(false).show();

			return true;
		} catch (Exception e) {
			AdLog.log("ADFWebChromeClient->JS_Confirmation->" + e.toString());
			return false;
		}
	}

	@Override
	public void onProgressChanged(WebView webView, int newProgress) {

		try {
			if (getProgressBar() != null) {
				if (newProgress == 100) {
					getProgressBar().setVisibility(View.INVISIBLE);
				} else {
					getProgressBar().setVisibility(View.VISIBLE);
				}

				getProgressBar().setProgress(newProgress);
			}

		} catch (Exception e) {
			AdLog.log("ADFWebChromeClient->onProgressChanged->" + e.toString());

		}
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		onShowCustomView(view, callback);

	}

	@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		try {
			super.onShowCustomView(view, callback);
			setCustomViewCallback(callback);
			setCustomView(view);
			addCustomViewToLayout(view);

		} catch (Exception e) {
			AdLog.log("ADFWebChromeClient->onShowCustomView->" + e.toString());
		}

	}
}
