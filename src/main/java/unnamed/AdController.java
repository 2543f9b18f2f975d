/*
 * Drives one ad slot: a background timer thread decides when to fetch, and the Handler side of the
 * class turns numbered messages into view updates and listener callbacks on its looper thread.
 * loadAd and loadInterstitial open a connection, read and parse the response, store it in the
 * shared AdModel and post message 10 for the load callback; loadAd also posts 1 or leaves
 * DISPLAY_SLIDES to show the ad, and 13 for tracking. Slides advance through message 3, errors
 * reach the listener through message 4, and GIF frames run on their own threads. All state lives
 * in the AdModel, whose instance is also the monitor for state reads and writes, and setState
 * remaps every state but FAILED while an interstitial is on screen.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.noqoush.adfalcon.android.sdk.ADFActivity;
import com.noqoush.adfalcon.android.sdk.ADFView;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * As a Handler built with no looper argument, it runs handleMessage on the looper of the thread
 * that constructs the controller, so every message below is handled there, whatever thread sent
 * it.
 */
public class AdController extends Handler {

    /**
     * Shared state for this slot and the lock for state changes; getState and setState synchronize
     * on it, as do the constructors and the response updates after a successful load.
     */
    private AdModel model = new AdModel();
    private AdLoader adLoader;
    /**
     * Seconds since startTime as last measured by the timer; loads reset it to 0, and the NORMAL
     * branch compares it with the refresh interval before updating it, so each comparison sees the
     * value from the previous pass.
     */
    private long elapsedSeconds = 0;
    /**
     * Time of the last load attempt in milliseconds; -1 until a load finishes or the timer first
     * sees FAILED, and the timer measures both the refresh interval and the failure back-off from
     * it.
     */
    private long startTime = -1;
    /**
     * The current timer; a loop keeps running only while this field still points to its own
     * thread, which is how restartTimer retires an older loop.
     */
    private Thread timerThread;
    /**
     * Set by stopTimer and cleared by startTimer and restartTimer; the loop tests it before every
     * pass.
     */
    private boolean timerStopped = false;
    /**
     * Static monitor for launching interstitials, so launches from different controllers do not
     * interleave their setup calls with the activity start.
     */
    private static String interstitialLock = "loc_ADFActivity";
    /**
     * Wall-clock milliseconds when advanceSlides last showed a slide; 0 means none since the last
     * load, which makes the next advanceSlides show the current slide at once.
     */
    private long lastSlideTime = 0;


    /**
     * GIF animation threads started by startGifAnimation, kept so stopAnimations can interrupt
     * them.
     */
    private Vector<Thread> animationThreads = new Vector<Thread>();

    /**
     * Consecutive LOADING_FAILED passes seen by the timer; a successful loadAd resets it to 0, and
     * once it passes 3 the timer moves to FAILED instead of NORMAL.
     */
    int errorAttempts = 0;


    /**
     * Builds a controller for an on-screen view: the view must also implement AdEventListener,
     * otherwise the cast throws and handleError moves the state to FAILED. The timer thread starts
     * before this constructor returns.
     */
    public AdController(ADFView adView) {
        synchronized (model) {
            try {

                model.setSdkConfig(AdSdkConfig.getInstance(adView.getContext()));
                model.setAdSettings(null);
                model.setContext(adView.getContext());
                model.setAdView(adView);
                model.setAdEventListener((AdEventListener) adView);
                adLoader = new AdLoader();
                AdEnvironment.initialize(adView.getContext());
                // All model setters above run before the timer starts, so its first pass sees the
                // view, context and config in place.
                timerThread = createTimerThread();
                timerThread.start();
                adView.a(createClickListener());
            } catch (Exception ex) {
                handleError(ex, AdErrorCode.GENERIC_SDK_ERROR);
            }
        }
    }

    /**
     * Animates one GIF element on a new thread: each frame is stored on the element under its
     * lock, then a runnable posted to the ad view sets it on the ImageView on the UI thread, and
     * the thread sleeps for that frame's delay.
     */
    private void startGifAnimation(final AdElement element) {

        try {

            // Captured once so the loop can tell when the model's ad view has been replaced and
            // stop.
            final ADFView currentAdView = model.getAdView();
            Thread t = new Thread(new Runnable() {

                // A field of the runnable rather than a local, because the posted inner runnable
                // reads it and a local would have to be final.
                int frameIndex = 0;

                public void run() {
                    try {

                        // Counts passes through the frames: it goes up each time frame 0 has just
                        // been shown. With 3 frames, the 50th pass shows frame 0, loop reaches 50
                        // and the thread stops before frame 1.
                        int loop = 0;

                        while (true) {
                            synchronized (element) {


                                element.setImage(element.getGifDecoder().getFrame(frameIndex));
                                // View.post runs the update on the UI thread, since views must be
                                // touched only there.
                                model.getAdView().post(new Runnable() {
                                    public void run() {
                                        try {
                                            Bitmap nextBitmap = element.getGifDecoder().getFrame(frameIndex);
                                            if (nextBitmap != null) {
                                                ((ImageView) element.getView()).setImageBitmap(nextBitmap);
                                                element.getView().invalidate();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });

                            }

                            // stopAnimations interrupts this sleep; the InterruptedException lands
                            // in the outer catch and ends the thread.
                            Thread.sleep(element.getGifDecoder().getFrameDelay(frameIndex));


                            if (frameIndex == 0) {
                                loop++;
                            }

                            frameIndex++;
                            // Wraps to frame 0 after the last frame; a frame count of 0 makes this
                            // throw ArithmeticException, which also ends the thread.
                            frameIndex %= element.getGifDecoder().getFrameCount();



                            // stop the animation if the ad view changed or the image has a single frame
                            if (currentAdView != model.getAdView() || element.getGifDecoder().getFrameCount() == 1) {
                                break;
                            } else if (loop >= 50) {
                                // stop the animation after 50 loops
                                break;
                            }

                        }

                        AdLogger.debug("did stop animated gif");

                    } catch (Exception ex) {
                    }
                }
            });

            t.start();

            // Registered after starting so stopAnimations can reach it on the next slide change.
            animationThreads.add(t);

        } catch (Exception ex) {
        }

    }

    /**
     * Shows one slide: running GIF threads are interrupted first so the old slide's frames stop,
     * the view is handed the slide and laid out again, then each animated image element gets its
     * own thread. Any exception goes to handleError and sets FAILED.
     */
    private void showSlide(AdSlide slide) {
        try {
            stopAnimations();
            model.getAdView().a(slide);
            model.getAdView().invalidate();
            model.getAdView().requestLayout();

            for (int index = 0; index < slide.getElements().size(); index++) {
                AdElement element = (AdElement) slide.getElements().get(index);
                // Only elements titled "i" that carry a GIF decoder are animated.
                if (element.getTitle().equalsIgnoreCase("i")) {
                    if (element.getGifDecoder() != null) {
                        startGifAnimation(element);
                    }
                }
            }

        } catch (Exception ex) {
            handleError(ex, AdErrorCode.GENERIC_SDK_ERROR);
        }
    }


    /**
     * Passes a server-side error to the listener: message 4 carries the text under "ex" and the
     * code's string form under "ec", which handleMessage turns back with AdErrorCode.valueOf, so
     * the two must round-trip. Nothing is sent without an error listener, but the error is still
     * logged.
     */
    private void reportError(String errorMsg, AdErrorCode errorCode) {

        AdLogger.error(errorMsg);
        try {
            if (model.getErrorListener() != null) {

                Message message = obtainMessage(4);

                Bundle bundle = new Bundle();
                message.setData(bundle);

                bundle.putString("ex", errorMsg);
                bundle.putString("ec", errorCode.toString());

                sendMessage(message);

            }

        } catch (Exception ex) {
            AdLogger.error(ex.toString());
        }

    }


    /**
     * The refresh loop. Any exception inside one pass costs a 3 s pause and the loop goes on; it
     * ends only on timerStopped, a null context, a ready NORMAL ad, or when restartTimer replaces
     * it.
     */
    private Thread createTimerThread() {
        return new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    while (!timerStopped && timerThread == Thread.currentThread()) {

                        try {

                            // Without a view the loop polls each second instead of ending, so a
                            // view set later is picked up.
                            if (getModel().getAdView() == null) {
                                Thread.sleep(1000);
                                continue;
                            }

                            // A missing context ends this timer; a new loop needs restartTimer, or
                            // startTimer when no thread is recorded.
                            if (getModel().getContext() == null) {
                                break;
                            }

                            // check if connectivity is available
                            ConnectivityManager cm = (ConnectivityManager) getModel().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                            // The active network's type name is normalized: "WIFI" in any case
                            // gives WIFI, any other name gives CARRIER, and no network or no name
                            // gives an empty string.
                            if (cm != null && cm.getActiveNetworkInfo() != null) {

                                String connectivity = cm.getActiveNetworkInfo().getTypeName();

                                if (connectivity != null) {
                                    String normalizedConnectivity = connectivity.equalsIgnoreCase("WIFI") ? "WIFI" : "CARRIER";
                                    getModel().getSdkConfig().setConnectionType(normalizedConnectivity);
                                } else {
                                    getModel().getSdkConfig().setConnectionType("");
                                }

                            } else {
                                getModel().getSdkConfig().setConnectionType("");
                            }

                            // check if connectivity exists..
                            boolean isConnected = ((getModel().getSdkConfig().getConnectionType().equalsIgnoreCase("WIFI") || getModel().getSdkConfig().getConnectionType().equalsIgnoreCase("CARRIER")));

                            if (!isConnected) {

                                AdLogger.warn("Can not connect to the internet");
                                // Offline, the loop waits 10 s and checks again without touching
                                // the ad state.
                                Thread.sleep(10000);
                                continue;
                            }


                            // NEW loads at once; every other state is handled only while the view
                            // is visible and shown, the screen is on and slides are enabled.
                            if (getState() == AdState.NEW) {

                                // The load, including its network request, runs on this timer
                                // thread.
                                AdController.this.loadAd();

                            } else if (getModel().getAdView().getVisibility() == View.VISIBLE
                                    && getModel().getAdView().isShown()
                                    && AdModel.isScreenOn()
                                    && getModel().isSlidesEnabled() == true
                                    ) {

                                // stop the timer once the ad is marked ready
                                if (getState() == AdState.NORMAL && getModel().isReady() == true) {
                                    // A ready ad ends this loop; loadAd also refuses to run while
                                    // the model is ready.
                                    break;
                                }

                                if (getState() == AdState.NORMAL && model.getAdView() != null) {

                                    boolean preloadEnabled = false;

                                    // Slot -1 means no slot, so the model's preload flag decides;
                                    // with a slot, only slot 1 preloads and any other slot never
                                    // reloads from this branch.
                                    int slotIndex = model.getSlotIndex();

                                    if (slotIndex != -1) {

                                        preloadEnabled = model.getSlotIndex() == 1;

                                    } else {
                                        preloadEnabled = model.isPreloadEnabled();
                                    }

                                    // A positive minimum interval takes precedence, then the
                                    // result is raised to at least 30 s. With the model defaults
                                    // (minimum 0, interval 5) this gives 30.
                                    int refreshInterval = model.getMinRefreshInterval() > 0 ? model.getMinRefreshInterval() : model.getRefreshInterval();


                                    if (refreshInterval < 30)
                                        refreshInterval = 30;

                                    // The comparison is strict and uses the previous pass's
                                    // elapsedSeconds: with an interval of 30, a reload comes once
                                    // at least 31 s have passed since startTime. While startTime
                                    // is still -1, the elapsed value is roughly the epoch time in
                                    // seconds, so the next pass loads.
                                    if (preloadEnabled && refreshInterval < elapsedSeconds) {
                                        // perform loading
                                        AdController.this.loadAd();
                                    } else {
                                        // no need to load now, just wait
                                        elapsedSeconds = (Calendar.getInstance().getTimeInMillis() - startTime) / 1000;
                                    }

                                } else if (getState() == AdState.LOADING_FAILED) {

                                    // Each pass in LOADING_FAILED counts one attempt: attempts 1
                                    // to 3 return to NORMAL so the refresh logic may reload, and
                                    // the 4th moves to FAILED. The count is reset only by a
                                    // successful loadAd, so after a later FAILED-to-NORMAL retry
                                    // one more failure goes straight to FAILED.
                                    errorAttempts++;

                                    AdLogger.info("errorTimeAttepmts: " + errorAttempts);

                                    if (errorAttempts <= 3) {
                                        setState(AdState.NORMAL);
                                    } else {
                                        setState(AdState.FAILED);
                                    }


                                } else if (getState() == AdState.DISPLAY_SLIDES ||
                                        getState() == AdState.DISPLAY_SLIDES_INTERSTITIAL_AD
                                        ) {
                                    // Both slide-display states go to showSlidesNow; a load that
                                    // finished while the view was hidden leaves DISPLAY_SLIDES and
                                    // is shown here once the view is visible again.
                                    AdController.this.showSlidesNow();

                                } else if (getState() == AdState.FAILED) {

                                    // Sets the back-off clock if no load has stamped it yet, so
                                    // the 120 s wait below has a start.
                                    if (startTime == -1)
                                        startTime = Calendar.getInstance().getTimeInMillis();

                                    elapsedSeconds = (Calendar.getInstance().getTimeInMillis() - startTime) / 1000;

                                    // With a check about every 61 s (60 s sleep plus 1 s), a
                                    // failure stamped at 0 s is seen at roughly 61 s with 61
                                    // elapsed, then at roughly 122 s with over 120, and the state
                                    // returns to NORMAL.
                                    if (elapsedSeconds > 120) {
                                        // attempt again
                                        setState(AdState.NORMAL);
                                    }

                                    // retry again..
                                    Thread.sleep(60000);

                                }

                            } else {

                                // ad view is not visible, wait longer
                                Thread.sleep(30000);
                                // Hidden view, screen off or slides disabled means a 30 s wait;
                                // NEW still loads on the next pass regardless.
                                continue;

                            }

                            // default sleep
                            Thread.sleep(1000);

                        } catch (Exception ex) {

                            try {
                                // An interrupt from startTimer, stopTimer or restartTimer ends the
                                // current sleep here; the stop flag or a replaced timerThread then
                                // ends the loop at the next check.
                                Thread.sleep(3000);
                            } catch (Exception ex2) {
                            }
                        }


                    } // while ( not stopped )

                } catch (Exception ex) {
                    CrashReporter.report(ex);
                    handleError(ex, AdErrorCode.GENERIC_SDK_ERROR);
                }


                AdLogger.info("did stop the timer");

            } // run

        });
    }


    /**
     * Shows a freshly loaded ad. From the second impression on with auto refresh, the transition
     * runs first and the slides advance in its completion callback; the first impression, or any
     * with auto refresh off, is shown at once through showSlidesNow. Exceptions are swallowed
     * here.
     */
    private void showSlidesAd() {

        try {

            // impressionCount is incremented before message 1 is sent, so a first load sees 1 here
            // and skips the transition.
            if (model.isAutoRefresh() && model.getImpressionCount() > 1) {

                adLoader.runTransition(model.getAdView(), new AdLoadCallback() {

                    @Override
                    public void onComplete() {
                        synchronized (model) {
                            setState(AdState.DISPLAY_SLIDES);
                        }
                        advanceSlides();
                    }
                });
            } else {

                // show asap
                synchronized (model) {
                    setState(AdState.DISPLAY_SLIDES);
                }
                showSlidesNow();
            }

        } catch (Exception ex) {
        }


    }

    /**
     * Marks the ad NORMAL, or NORMAL_INTERSTITIAL_AD during an interstitial via setState, and
     * queues message 3 so advanceSlides runs on the handler's thread rather than the caller's,
     * which may be the timer.
     */
    private void showSlidesNow() {

        setState(AdState.NORMAL);

        Message message = obtainMessage(3);
        sendMessage(message);

    }

    /**
     * Shows the slide at the model's index for a "slides" response, or hands any other response
     * type to the view and sets NORMAL. Nothing happens when there is no response.
     */
    private void advanceSlides() {

        try {

            if (model.getResponse() != null) {

                if (model.getResponse().getType().equalsIgnoreCase("slides")) {

                    long currentTime = new Date().getTime();

                    // The first call after a load shows the current slide (index 0 after loadAd)
                    // and starts its display time.
                    if (lastSlideTime == 0) {

                        showSlide((AdSlide) model.getResponse().getSlides().get(model.getSlideIndex()));
                        lastSlideTime = currentTime;

                    } else if (model.getResponse().getSlides().size() > 1 && ((currentTime - lastSlideTime) / 1000) >= ((AdSlide) model.getResponse().getSlides().get(model.getSlideIndex())).getCount()) {

                        // Reached once the current slide has been up for at least its count in
                        // whole seconds and there is more than one slide; integer division means a
                        // count of 5 needs 5000 ms, while 4999 ms gives 4 and waits. On the last
                        // slide the state goes NORMAL and the index stays there.
                        if (model.getSlideIndex() == model.getResponse().getSlides().size() - 1) {
                            setState(AdState.NORMAL);
                        } else {

                            if ((model.getSlideIndex() + 1) % model.getResponse().getSlides().size() == 0) {
                                // wrapped around to the first slide
                                setState(AdState.NORMAL);
                            }

                            // Next index, wrapping by the slide count; for 3 slides, index 1
                            // becomes 2.
                            model.setSlideIndex((model.getSlideIndex() + 1) % model.getResponse().getSlides().size());
                            showSlide((AdSlide) model.getResponse().getSlides().get(model.getSlideIndex()));
                            lastSlideTime = currentTime;
                        }
                    }

                    // single slide?
                    if (model.getResponse().getSlides().size() == 1) {
                        // A single slide never advances, so the state is set NORMAL as soon as it
                        // is shown.
                        setState(AdState.NORMAL);
                    }


                } else {
                    setState(AdState.NORMAL);
                    // NORMAL is set before the view receives a non-slide response.
                    model.getAdView().a(model.getResponse());
                }
            }

        } catch (Exception ex) {
            handleError(ex, AdErrorCode.GENERIC_SDK_ERROR);
        }
    }

    /**
     * Posts the invalidate to the view so it runs on the UI thread, whichever thread calls this.
     */
    private void invalidateView() {

        // invalidate the ad view on the UI thread
        getModel().getAdView().post(new Runnable() {

            @Override
            public void run() {

                try {
                    getModel().getAdView().invalidate();

                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Builds the host that a click listener queries: it exposes this controller's response and
     * context, reports no content view or transition, and says it is not interstitial.
     */
    private AdViewHost createAdViewHost() {

        return new AdViewHost() {

            @Override
            public void onActionOutApp() {
                // The state change and the leave-application message happen under the model lock;
                // loadAd then skips reloads until resumeFromActionOutApp ends the out-of-app
                // state.
                synchronized (model) {
                    setState(AdState.DISPLAY_ACTION_OUT_APP);
                    sendLeaveApplicationMessage();
                }
                invalidateView();
            }


            @Override
            public View getContentView() {
                return null;
            }

            @Override
            public AdResponse getResponse() {
                return AdController.this.getModel().getResponse();
            }

            @Override
            public InterstitialAdTransition getTransition() {
                return null;
            }

            @Override
            public boolean isClickable() {
                // Clicks count only with a view and a response, and not in NEW,
                // DISPLAY_ACTION_OUT_APP or EDIT.
                return model.getAdView() != null &&
                        model.getResponse() != null &&
                        getState() != AdState.NEW &&
                        getState() != AdState.DISPLAY_ACTION_OUT_APP &&
                        getState() != AdState.EDIT;
            }

            @Override
            public boolean isInterstitial() {
                return false;
            }

            @Override
            public Context getContext() {
                return AdController.this.getModel().getContext();
            }
        };
    }

    /**
     * Queues message 12, which empties the view and sets its size to zero on the handler thread;
     * it is sent only when an error listener is set.
     */
    private void clearAdView() {
        try {
            if (model.getErrorListener() != null) {
                Message message = obtainMessage(12);
                Bundle bundle = new Bundle();
                message.setData(bundle);
                sendMessage(message);
            }

        } catch (Exception ex) {
            AdLogger.error(ex.toString());
        }
    }


    /**
     * Launches the interstitial activity for an already loaded response and returns null in every
     * path. With no response or no context nothing happens; any exception sets FAILED and is
     * reported.
     */
    public Dialog showInterstitial(InterstitialAd interstitialAd,
                                   final ADFView adView,
                                   final InterstitialConfig interstitialConfig) {

        try {

            if (getModel().getResponse() != null && getModel().getContext() != null) {
                AdLogger.debug("will launch the interstitial");

                synchronized (getModel()) {
                    // Set before the activity starts; from here on, setState turns every state but
                    // FAILED into NORMAL_INTERSTITIAL_AD. If the state already is
                    // DISPLAY_SLIDES_INTERSTITIAL_AD, this very call yields
                    // NORMAL_INTERSTITIAL_AD.
                    setState(AdState.DISPLAY_SLIDES_INTERSTITIAL_AD);
                }


                // The static setup calls and the activity start share one static lock, so two
                // controllers cannot mix their setup before a launch.
                synchronized (interstitialLock) {

                    ADFActivity.a(getModel());
                    ADFActivity.a(this);
                    ADFActivity.b(interstitialAd.getOptions());
                    ADFActivity.a(interstitialConfig);

                    Intent intent = new Intent(getModel().getContext().getApplicationContext(),
                            ADFActivity.class);
                    // Needed because the activity is started from a Context that may not be an
                    // Activity; Android requires a new task in that case.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getModel().getContext().startActivity(intent);

                    interstitialAd.setCallback((com.noqoush.adfalcon.android.sdk.j) null);
                }
            }


        } catch (Exception ex) {

            // FAILED is not remapped by setState, so it sticks even during an interstitial.
            setState(AdState.FAILED);
            handleError(ex, AdErrorCode.GENERIC_SDK_ERROR);

        }

        return null;
    }

    /**
     * Return the current ad state
     */
    public AdState getState() {
        // The model is the monitor, so a check and set in setState cannot interleave with it.
        synchronized (getModel()) {
            return getModel().getState();
        }
    }


    /**
     * Explicitly set the state of the ad
     */
    public void setState(AdState state) {
        // The check and the write happen under one lock, so no other thread can change the state
        // between them. For example, during DISPLAY_SLIDES_INTERSTITIAL_AD, setState(NORMAL) from
        // showSlidesNow stores NORMAL_INTERSTITIAL_AD, and after that later calls store their
        // value as given.
        synchronized (getModel()) {
            if (getModel().getState() == AdState.DISPLAY_SLIDES_INTERSTITIAL_AD
                    &&
                    state != AdState.FAILED
                    ) {

                getModel().setState(AdState.NORMAL_INTERSTITIAL_AD);

            } else {
                getModel().setState(state);
            }
        }

    }

    /**
     * Order matters: LOADING_FAILED is set first so handleError, which only forces FAILED for
     * other states, leaves it, and the timer's retry counting applies. startTime is not updated on
     * this path.
     */
    protected void onLoadFailed(Exception ex) {

        setState(AdState.LOADING_FAILED);
        handleError(ex, AdErrorCode.COMMUNICATION_ERROR);
    }

    /**
     * Logs the exception, moves any state except LOADING_FAILED to FAILED, and queues message 4
     * for the error listener with the message text (empty if there is none) and the code name.
     * Failures inside are only logged.
     */
    protected void handleError(Exception ex, AdErrorCode errorCode) {
        try {

            AdLogger.error(ex.getMessage());

            // restore state if this is not a 'loading failed'

            if (getState() != AdState.LOADING_FAILED) {
                setState(AdState.FAILED);
            }

            if (model.getErrorListener() != null) {

                Message message = obtainMessage(4);

                Bundle bundle = new Bundle();
                message.setData(bundle);
                bundle.putString("ex", (ex != null && ex.getMessage() != null) ? ex.getMessage() : "");
                bundle.putString("ec", errorCode.toString());

                sendMessage(message);

            }

        } catch (Exception ex2) {
            AdLogger.error(ex2.toString());
        }
    }

    /**
     * Returns the live model field itself, so callers share and change the same state.
     */
    public AdModel getModel() {
        return model;
    }


    /**
     * With no timer recorded, clears the stop flag and starts one. With one recorded, it only
     * interrupts it: a sleeping loop takes the 3 s pause and runs its next pass, which cuts a 10
     * s, 30 s or 60 s wait down to 3 s; the flag is not cleared in this branch.
     */
    public void startTimer() {
        try {

            AdLogger.info("will start the timer");
            if (timerThread == null) {
                timerStopped = false;
                timerThread = createTimerThread();
                timerThread.start();
            } else {
                timerThread.interrupt();
            }

        } catch (Exception ex) {
            AdLogger.error(ex.toString());
        }

    }

    /**
     * Replaces the timer thread: the old loop leaves once it sees the new thread, and timerStopped
     * is reset so the new one runs after stopTimer too.
     */
    public void restartTimer() {

        // Sets NORMAL and queues message 3 before the new timer starts, so the new loop begins
        // from NORMAL and advanceSlides runs once on the handler thread.
        showSlidesNow();
        Thread oldTimerThread = timerThread;
        timerStopped = false;
        // The field is replaced before the old thread is interrupted, so the woken old loop fails
        // its timerThread check and exits instead of running another pass.
        timerThread = createTimerThread();
        if (oldTimerThread != null) {
            oldTimerThread.interrupt();
        }
        timerThread.start();
    }

    /**
     * Loads an interstitial synchronously on the calling thread and returns the parsed response,
     * or null when a load is running, there is no context, or the server reports an error. Unlike
     * loadAd, it does not post messages 1 or 13 or touch startTime and errorAttempts; on success
     * its only message is 10.
     */
    public AdResponse loadInterstitial() {


        AdResponse response = null;


        try {

            if (getState() == AdState.LOADING
                    ||
                    getModel().getContext() == null
                    ) {
                return null;
            }

            AdLogger.info("will load interstitial ad");

            elapsedSeconds = 0;

            // LOADING makes a second call, and loadAd, return early until this one finishes.
            setState(AdState.LOADING);

            // this will reset the slide index, clearing any previous slide ads
            model.setSlideIndex(0);

            lastSlideTime = 0;

            HttpURLConnection adLoaderConnection = null;

            // Opening the connection reads the model, so it is done under the model lock; reading
            // the response is not, so a slow network does not hold the lock.
            synchronized (model) {
                adLoaderConnection = adLoader.openConnection(getModel());
            }

            // A local that shadows the field: this timing only feeds the log and leaves the
            // refresh clock alone.
            long startTime = new Date().getTime();
            String responseStr = adLoader.readResponse(adLoaderConnection, getModel());
            long endTime = new Date().getTime();

            AdLogger.debug("requesting Ad duration: " + (endTime - startTime) + "ms");

            response = adLoader.parseResponse(responseStr, getModel());

            model.setResponse(response);


            if (response.getErrorCode() == 0) {

                // A "url" response is rewritten into a "content" response: parameters are appended
                // to the content URL, its parameters are re-encoded with the request's encoding,
                // and the link is cleared.
                if (response.getType().equalsIgnoreCase("url")) {

                    String urlWithParameters = AdUrlUtils.appendParameters(response.getContentUrl());
                    response.setContent(urlWithParameters);

                    String correctedParams = AdUrlUtils.encodeParameters(response.getParameters(), response.getRequestInfo().getEncoding());
                    response.setParameters(correctedParams);

                    response.setType("content");
                    response.setLinkUrl(null);

                    model.setResponse(response);
                }


                // Slide content is loaded here, before the response is stored again and the update
                // message is sent.
                if (response.getType().equalsIgnoreCase("slides")) {
                    adLoader.loadSlides(getModel().getContext(), response, getModel().getSdkConfig().getDeviceInfo());
                }

                AdLogger.debug("synchronized (model)");

                synchronized (model) {
                    AdLogger.debug(" model.setResponse(response);");

                    model.setResponse(response);
                    AdLogger.debug("model.incrementAdCount();");

                    model.incrementImpressionCount();
                }


                // set the response now
                sendUpdateMessage();

            } else {


                AdLogger.warn("Failed to load new Ad. error code:" + response.getErrorCode() + " and message:" + response.getErrorMessage());

                // Maps the server code: 1 is NO_AVAILABLE_AD, 2 is INVALID_PARAM, any other
                // positive code is MISSING_PARAM, and a negative code is INTERNAL_SERVER_ERROR;
                // for example, -1 gives INTERNAL_SERVER_ERROR and 3 gives MISSING_PARAM.
                reportError(response.getErrorCode() + ":" + response.getErrorMessage(),
                        response.getErrorCode() > 0 ? (response.getErrorCode() == 1 ? AdErrorCode.NO_AVAILABLE_AD : response.getErrorCode() == 2 ? AdErrorCode.INVALID_PARAM : AdErrorCode.MISSING_PARAM) : AdErrorCode.INTERNAL_SERVER_ERROR
                );

                setState(AdState.FAILED);
                response = null;
            }


        } catch (Exception ex) {
            onLoadFailed(ex);
        } // catch

        return response;
    }

    /**
     * Fetches and shows a new ad on the calling thread, which is the timer within this class. It
     * does nothing while the model is ready, without a context, or while loading, showing slides
     * or in an in-app or out-of-app action. Server errors set FAILED; exceptions set
     * LOADING_FAILED through onLoadFailed.
     */
    public void loadAd() {

        try {

            if (getModel().isReady() == false
                    && getModel().getContext() != null &&
                    getState() != AdState.LOADING &&
                    getState() != AdState.DISPLAY_SLIDES &&
                    getState() != AdState.DISPLAY_ACTION_IN_APP &&
                    getState() != AdState.DISPLAY_ACTION_OUT_APP

                    ) {

                AdLogger.info("will load ad");

                elapsedSeconds = 0;

                setState(AdState.LOADING);

                // this will reset the slide index, clearing any previous slide ads
                model.setSlideIndex(0);


                lastSlideTime = 0;


                try {

                    // Clearing the view's animation must happen on the UI thread, so it is posted;
                    // failures here do not stop the load.
                    getModel().getAdView().post(new Runnable() {

                        public void run() {

                            try {
                                getModel().getAdView().clearAnimation();

                            } catch (Exception e) {
                            }


                        } // run

                    });
                } catch (Exception ex) {
                }


                HttpURLConnection adLoaderConnection = null;

                synchronized (model) {
                    adLoaderConnection = adLoader.openConnection(getModel());
                }

                long startTime = new Date().getTime();
                String responseStr = adLoader.readResponse(adLoaderConnection, getModel());
                long endTime = new Date().getTime();

                AdLogger.debug("requesting ad duration :" + (endTime - startTime));

                AdResponse response = adLoader.parseResponse(responseStr, getModel());

                // The response is stored even when it reports an error, so later reads see the
                // error response.
                model.setResponse(response);


                if (response.getErrorCode() == 0) {

                    invalidateView();


                    if (response.getType().equalsIgnoreCase("slides")) {
                        adLoader.loadSlides(getModel().getContext(), response, getModel().getSdkConfig().getDeviceInfo());
                    }

                    // The response and the impression count change together under the model lock.
                    synchronized (model) {
                        model.setResponse(response);
                        model.incrementImpressionCount();
                    }


                    // set the response now
                    sendUpdateMessage();


                    // ad view shown?
                    if (getModel().getAdView().isShown() == false) {

                        // try again in a bit..
                        synchronized (model) {
                            setState(AdState.DISPLAY_SLIDES);
                        }

                    } else {

                        // show asap
                        Message message = obtainMessage(1);
                        sendMessage(message);
                    }

                    // Tracking runs through message 13 after the display message, and only if the
                    // response has tracking URLs.
                    sendTrackingMessage();

                    // Stamps the refresh clock; the timer measures the next refresh from here.
                    this.startTime = Calendar.getInstance().getTimeInMillis();// save the time

                    // reset attempts count
                    errorAttempts = 0;

                } else {


                    AdLogger.warn("Failed to load new ad. error code:" + response.getErrorCode() + " and message:" + response.getErrorMessage());

                    // Queues the view clearing (when an error listener is set) before the error
                    // report.
                    clearAdView();

                    // Same code mapping as in loadInterstitial.
                    reportError(response.getErrorCode() + ":" + response.getErrorMessage(),
                            response.getErrorCode() > 0 ? (response.getErrorCode() == 1 ? AdErrorCode.NO_AVAILABLE_AD : response.getErrorCode() == 2 ? AdErrorCode.INVALID_PARAM : AdErrorCode.MISSING_PARAM) : AdErrorCode.INTERNAL_SERVER_ERROR
                    );


                    // FAILED, the impression reset and the new startTime together start the 120 s
                    // back-off, and the next successful load counts as a first impression, shown
                    // without a transition.
                    setState(AdState.FAILED);

                    // reset impression count
                    getModel().resetImpressionCount();

                    // update the time of the last attempt
                    this.startTime = Calendar.getInstance().getTimeInMillis();

                }
            }

        } catch (Exception ex) {
            // Exceptions such as network failures go to the crash reporter and then to
            // onLoadFailed, leaving LOADING_FAILED for the timer's retry counting.
            CrashReporter.report(ex);
            onLoadFailed(ex);
        }
    }

    /**
     * Synchronized on the controller itself, not the model; it only queues message 13.
     */
    public synchronized void sendTrackingMessage() {
        try {

            Message message = obtainMessage(13);
            sendMessage(message);


        } catch (Exception ex) {
            handleError(ex, AdErrorCode.GENERIC_SDK_ERROR);
        }
    }


    /**
     * Interrupts every still-running GIF thread; their sleeps throw and the threads end. The
     * threads stay in the list.
     */
    public void stopAnimations() {
        for (Thread t : animationThreads) {

            if (t != null) {
                try {
                    if (t.isAlive()) {
                        t.interrupt();
                    }
                } catch (Exception ex) {

                }
            }
        }
    }


    /**
     * Runs each queued message on this handler's looper thread: 1 shows a new ad, 2 re-shows the
     * current slide, 3 advances slides, 4 reports an error, 5 dismisses, 6 returns, 8 leaves the
     * application, 10 completes a load, 12 clears the view and 13 sends tracking. Any exception is
     * only logged.
     */
    @Override
    public void handleMessage(Message msg) {

        try {

            if (msg.what == 1) {
                showSlidesAd();

            } else if (msg.what == 2) {

                // Re-applies the slide at the current index without restarting GIF threads.
                AdSlide s = (AdSlide) model.getResponse().getSlides().get(model.getSlideIndex());

                model.getAdView().a(s);
                model.getAdView().invalidate();
                model.getAdView().requestLayout();

            } else if (msg.what == 3) {

                advanceSlides();
            } else if (msg.what == 4) {

                // The code string from reportError or handleError is turned back into the enum
                // here; a string that is not a constant name makes valueOf throw, and the
                // exception is only logged.
                if (model.getErrorListener() != null)
                    model.getErrorListener().onError(model.getAdEventListener(), AdErrorCode.valueOf(msg.getData().getString("ec")), msg.getData().getString("ex"));

            } else if (msg.what == 5) {

                if (model.getErrorListener() != null)
                    model.getErrorListener().onDismiss();

            } else if (msg.what == 6) {

                if (model.getErrorListener() != null)
                    model.getErrorListener().onReturn(model.getAdEventListener());

            } else if (msg.what == 8) {

                if (model.getErrorListener() != null)
                    model.getErrorListener().onLeaveApplication(model.getAdEventListener());

            } else if (msg.what == 10) {

                // A fresh click listener is attached before the load callback, so clicks use a
                // host for the new response.
                if (model.getAdView() != null) {
                    model.getAdView().a(createClickListener());
                }

                if (model.getErrorListener() != null)
                    model.getErrorListener().onLoad(model.getAdEventListener());

            } else if (msg.what == 12) {

                // Empties the view and sets its layout size to 0 by 0.
                if (model != null && model.getAdView() != null) {

                    // this will yield a blank/default content
                    model.getAdView().removeAllViews();
                    model.getAdView().a((View.OnClickListener) null);

                    if (model.getAdView().getLayoutParams() != null) {
                        model.getAdView().getLayoutParams().width = 0;
                        model.getAdView().getLayoutParams().height = 0;
                    }
                }

            } else if (msg.what == 13) {

                AdResponse response = getModel().getResponse();

                // Tracking is skipped when the response has no tracking block or no URLs; a
                // failure goes to the crash reporter but not to the listener.
                if (response != null
                        && response.getTracking() != null
                        && response.getTracking().getUrls().size() > 0) {


                    try {

                        adLoader.sendTrackingRequests(getModel());

                    } catch (Exception ex) {
                        CrashReporter.report(ex);
                    }
                }
            }

        } catch (Exception ex) {
            AdLogger.error(ex.toString());
        }

        // The base Handler implementation does nothing, so this call adds nothing to the handling
        // above.
        super.handleMessage(msg);
    }


    /**
     * The flag is set before the interrupt, so the loop ends at its next check even if the
     * interrupt fails; with no timer thread, as after the listener-only constructor, the interrupt
     * throws and is ignored.
     */
    public void stopTimer() {
        try {

            timerStopped = true;

            timerThread.interrupt();
        } catch (Exception ex) {

        }
    }

    public void setActionOutAppState() {
        setState(AdState.DISPLAY_ACTION_OUT_APP);
    }

    public void setActionInAppState() {
        setState(AdState.DISPLAY_ACTION_IN_APP);
    }

    /**
     * Only an out-of-app action is ended here; resetAd sets NORMAL and sends message 6 for the
     * listener's return callback.
     */
    public void resumeFromActionOutApp() {
        if (getState() == AdState.DISPLAY_ACTION_OUT_APP) {
            resetAd();
        }
    }

    /**
     * Each call builds a new host and listener bound to this controller.
     */
    public View.OnClickListener createClickListener() {
        return new AdClickListener(createAdViewHost(), this);
    }


    /**
     * Message 10 reattaches the click listener and calls the listener's load callback.
     */
    protected void sendUpdateMessage() {
        try {

            Message message = obtainMessage(10);
            sendMessage(message);

        } catch (Exception ex) {
        }
    }

    public void sendLeaveApplicationMessage() {
        try {

            Message message = obtainMessage(8);
            sendMessage(message);

        } catch (Exception ex) {
        }
    }

    /**
     * The state is set first, then message 6, so the return callback sees the state set here
     * (NORMAL_INTERSTITIAL_AD during an interstitial).
     */
    public void resetAd() {
        try {
            setState(AdState.NORMAL);
            Message message = obtainMessage(6);
            sendMessage(message);

        } catch (Exception ex) {
        }

    }


    /**
     * Message 5 triggers the listener's dismiss callback.
     */
    public void sendDismissMessage() {
        try {

            Message message = obtainMessage(5);
            sendMessage(message);

        } catch (Exception ex) {
        }
    }

    /**
     * Builds a controller with no view: no timer starts and no click listener is attached, so ads
     * load only when a caller asks, as with loadInterstitial, or after startTimer.
     */
    public AdController(Context context, AdEventListener adEventListener) {
        synchronized (model) {
            try {

                AdSdkConfig config = AdSdkConfig.getInstance(context);
                getModel().setSdkConfig(config);
                getModel().setAdSettings(null);
                getModel().setContext(context);
                getModel().setAdEventListener(adEventListener);

                adLoader = new AdLoader();
                AdEnvironment.initialize(context);

            } catch (Exception ex) {
                handleError(ex, AdErrorCode.GENERIC_SDK_ERROR);
            }
        }
    }

    /**
     * Lifecycle of one ad slot, kept in AdModel and changed through setState, which remaps states
     * during an interstitial.
     */
    public enum AdState {

        /**
         * AdModel starts here; the timer takes no action in this state beyond sleeping, and views
         * are not clickable in it.
         */
        EDIT,

        // initial state
        NEW,

        // ads are loaded
        NORMAL,

        // currently loading new ad content
        LOADING,

        // failed loading ad content
        LOADING_FAILED,

        // display slides
        DISPLAY_SLIDES,

        // display slides of an interstitial ad
        DISPLAY_SLIDES_INTERSTITIAL_AD,

        // replaces any state but FAILED while an interstitial ad is displayed
        NORMAL_INTERSTITIAL_AD,

        // display action out of app already
        DISPLAY_ACTION_OUT_APP,

        // something went wrong loading ad content
        FAILED,

        /**
         * Set by setActionInAppState; loadAd does not load while in it, but views stay clickable.
         */
        DISPLAY_ACTION_IN_APP,

    }


}
