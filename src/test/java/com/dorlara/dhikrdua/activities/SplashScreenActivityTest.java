/*
 * Drives the launch screen under Robolectric and checks the screen it hands off to and the
 * preferences it writes. It opens the tutorial on a first run or when the stored version code is
 * lower, and the main screen otherwise. It also sets the rating flag on every fifth launch until
 * it is answered, and makes the remove-ads preference follow the store's purchases. Within one
 * test every start() shares the same application, so preferences and counters build up from one
 * launch to the next.
 */
package com.dorlara.dhikrdua.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher, waits past its delay and returns the screen it opened. */
    private String start() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Idling 500 ms of main-looper time lets the delayed hand-off run; with too short a wait
        // nothing has been started, getNextStartedActivity returns null and getComponent throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallShowsTutorialThenMainAndAgainAfterUpgrade() {
        assertEquals(TutorialActivity.class.getName(), start());
        assertFalse(AppPrefs.getBoolean(app, "first_time_use", true));
        assertEquals("15", AppPrefs.getString(app, "transTextSize", null));
        assertEquals(MainActivity.class.getName(), start());

        // Storing 0 makes the saved version lower than the app's, so the next launch must show the
        // tutorial again and write 1 back.
        AppPrefs.putInt(app, "version_code", 0);
        assertEquals(TutorialActivity.class.getName(), start());
        assertEquals(1, AppPrefs.getInt(app, "version_code", 0));
    }

    @Test
    public void everyFifthLaunchFlagsTheRatingDialogUntilItIsAnswered() {
        // showRatingDialog is a static field that outlives a test, so it is cleared first; a true
        // left over from another test would fail the first assertFalse.
        AppPrefs.showRatingDialog = false;
        for (int launch = 1; launch <= 5; launch++) {
            assertFalse(AppPrefs.showRatingDialog);
            start();
        }
        assertEquals(5, AppPrefs.getInt(app, "app_launch_count", 0));
        assertTrue(AppPrefs.showRatingDialog);

        AppPrefs.showRatingDialog = false;
        // Marking the dialog as answered means the tenth launch, though a multiple of five, must
        // leave the flag false.
        AppPrefs.putInt(app, "show_rating_dialog", 1);
        for (int launch = 6; launch <= 10; launch++) {
            start();
        }
        assertFalse(AppPrefs.showRatingDialog);
    }

    @Test
    public void removeAdsFollowsTheStoresPurchases() {
        start();
        // The lookup defaults to true, so this passes only if the launcher explicitly stored false
        // when it found no purchase.
        assertFalse(AppPrefs.getBoolean(app, "remove_ads_preference", true));

        InAppBillingService.bind(app).grantPurchase("remove_ads");
        start();
        assertTrue(AppPrefs.isPrefEnabled(app, "remove_ads_preference"));
    }
}
