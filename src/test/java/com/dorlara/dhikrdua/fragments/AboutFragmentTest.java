/*
 * Places AboutFragment in MainActivity's container and clicks its preferences by key. Three keys
 * replace the container with a NestedPreferenceFragment whose view is a TextView holding that
 * page's text, and they set the action bar title. The loop pops each of these pages before
 * clicking the next one, so it relies on the pages being added to the back stack. The other keys
 * start intents. Rate opens the store-app link, or the web link when only a browser can handle it,
 * while share and email wrap their intents in a chooser.
 */
package com.dorlara.dhikrdua.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.dorlara.dhikrdua.R;
import com.dorlara.dhikrdua.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    private MainActivity activity;
    private AboutFragment about;

    @Before
    public void showAbout() {
        // setup() carries the activity through create, start and resume, so the container and the
        // support action bar exist before the fragment is committed.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        about = new AboutFragment();
        // commitNow runs the replacement synchronously, so findPreference works as soon as a test
        // begins.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, about).commitNow();
    }

    /**
     * Clicks the preference, idles so that posted work runs, and returns the next start the shadow
     * recorded; each call uses up one recorded start and returns null when there is none.
     */
    private Intent click(String key) {
        about.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String text(int id) {
        return activity.getString(id);
    }

    @Test
    public void pagesOpenInTheContainerWithTheirTitles() {
        // The three arrays run in parallel: index i of each belongs to the same page.
        String[] keys = {"app_details", "pref_about_dev", "pref_legal"};
        int[] titles = {R.string.about_app, R.string.about_developer, R.string.legal_terms};
        int[] texts = {R.string.about_app_text, R.string.about_developer_text, R.string.legal_text};
        for (int i = 0; i < keys.length; i++) {
            click(keys[i]);
            assertEquals(text(titles[i]), activity.getSupportActionBar().getTitle());
            AboutFragment.NestedPreferenceFragment page = (AboutFragment.NestedPreferenceFragment)
                    activity.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(text(texts[i]), ((TextView) page.getView()).getText().toString());
            // popBackStackImmediate returns true only if an entry was popped, so this proves the
            // page went on the back stack and puts AboutFragment back for the next click.
            assertTrue(activity.getSupportFragmentManager().popBackStackImmediate());
        }
    }

    @Test
    public void rateShareAndEmailStartTheirIntents() {
        Intent rate = click("pref_rate_review");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Robolectric does not check whether anything resolves an intent unless asked, so the
        // store-app link is recorded even though nothing handles it.
        assertEquals(Uri.parse(text(R.string.app_playstoreapp_link)), rate.getData());

        Intent share = click("pref_share");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(text(R.string.share_app), share.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The shared text is the info string followed directly by the store link, with no
        // separator.
        assertEquals(text(R.string.share_app_info) + text(R.string.app_playstore_link),
                shared.getStringExtra(Intent.EXTRA_TEXT));

        Intent email = click("pref_email");
        assertEquals(text(R.string.send_email), email.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // For a mailto URI the scheme-specific part is the address itself.
        assertEquals(text(R.string.developer_email), mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void rateFallsBackToTheWebLinkWithoutAStoreApp() {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(text(R.string.app_playstore_link)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException; only the web link has a resolver, so the click records a
        // start only if the fragment falls back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        assertEquals(web.getData(), click("pref_rate_review").getData());
    }
}
