/*
 * Exercises the seven-page tutorial pager through the buttons inside each page and through the
 * language spinner on the sixth page. page() finds the fragment on screen by the adapter's
 * switcher tag, so it works only after the looper has run the pager's pending fragment
 * transactions. The first test checks that both ends of the pager hold firm. It also checks that
 * the last page's button starts the audio download service for every dua and opens the main
 * screen. The second test checks that a spinner choice is stored as a language prefix.
 */
package com.dorlara.dhikrdua.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dorlara.dhikrdua.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Field initializers run once per test instance, so each test gets a freshly created activity
     * and pager.
     */
    private final TutorialActivity activity = Robolectric.setupActivity(TutorialActivity.class);
    private final ViewPager pager = activity.findViewById(R.id.viewPager_tutorial);

    /** The page on screen, once the pager has settled on it. */
    private View page() {
        // Without this idle the fragment for a newly selected item may not be attached yet,
        // findFragmentByTag returns null and getView throws.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewPager_tutorial + ":" + pager.getCurrentItem()).getView();
    }

    @Test
    public void nextAndPreviousWalkTheSevenPagesAndTheLastButtonDownloadsAll() {
        assertEquals(7, pager.getAdapter().getCount());
        // Previous on page 0 must leave the pager at 0 rather than moving below the first page.
        page().findViewById(R.id.btn_previous).performClick();
        assertEquals(0, pager.getCurrentItem());
        for (int i = 1; i < 7; i++) {
            page().findViewById(R.id.btn_next).performClick();
            assertEquals(i, pager.getCurrentItem());
        }
        page().findViewById(R.id.btn_previous).performClick();
        assertEquals(5, pager.getCurrentItem());
        // Next from page 5 reaches the last page and must only move the pager; no activity may
        // start yet.
        page().findViewById(R.id.btn_next).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        View last = page();
        assertEquals(View.VISIBLE, last.findViewById(R.id.tutorial_button).getVisibility());
        last.findViewById(R.id.tutorial_button).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("com.dorlara.dhikrdua.services.AudioDownloadService", download.getComponent().getClassName());
        assertEquals("action_download", download.getAction());
        // Dua id 0 is the value AudioDownloadServiceTest uses to ask the service for all duas, so
        // the button requests the whole set.
        assertEquals(0, download.getIntExtra("extra_download_dua_id", -1));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // On the last page, next also opens the main screen, just like the tutorial button.
        last.findViewById(R.id.btn_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(((ImageView) last.findViewById(R.id.tutorial_image)).getDrawable());
    }

    @Test
    public void languageSpinnerStoresTheChosenLanguage() {
        // Passing false jumps straight to page 5 with no scroll animation, so one idle in page()
        // is enough to find it.
        pager.setCurrentItem(5, false);
        Spinner spinner = page().findViewById(R.id.tutorial_spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The idle afterwards lets the spinner's selection callback run; entry 1 is expected to
        // store the "ms_" prefix.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ms_", AppPrefs.getString(app, "dua_language", null));
    }
}
