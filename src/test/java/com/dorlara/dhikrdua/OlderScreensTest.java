/*
 * Robolectric tests that drive the splash, tutorial, dua list, about, settings and dua-of-the-day
 * screens against the app's real database and preferences. Each step that posts delayed work or
 * loads a list calls idle before it asserts. shownList reads the adapter of the list fragment in
 * the container, and heading reads one row's English heading from the cursor behind it. The
 * expected counts and headings are those of the bundled data.
 */
package com.dorlara.dhikrdua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlara.dhikrdua.model.DataAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * Runs every main-looper task that falls due within the next two seconds of simulated time,
     * including delayed starts and loader results.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String nextScreen(Activity activity) {
        // Takes the oldest started intent not yet read and returns its target class name. If the
        // activity started nothing, the call fails with a NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static ListAdapter shownList(DuaActivity activity) {
        // Idles first so that a fragment replacement or a new loader result is applied before the
        // container is read. The fragment found there must be a ListFragment.
        idle();
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getListAdapter();
    }

    private static String heading(ListAdapter list, int row) {
        // A cursor adapter's item is its cursor already moved to that row, so the column is read
        // directly from it.
        Cursor cursor = (Cursor) list.getItem(row);
        return cursor.getString(cursor.getColumnIndexOrThrow("dua_heading_eng"));
    }

    @Test
    public void splashOpensTutorialOnFirstStartThenDuaActivity() {
        // On the first start the splash finishes itself and opens the tutorial. The second launch
        // shares the same preferences and goes to DuaActivity instead.
        Activity first = Robolectric.setupActivity(SplashScreenActivity.class);
        idle();
        assertEquals(TutorialActivity.class.getName(), nextScreen(first));
        assertTrue(first.isFinishing());

        Activity second = Robolectric.setupActivity(SplashScreenActivity.class);
        idle();
        assertEquals(DuaActivity.class.getName(), nextScreen(second));
    }

    @Test
    public void splashRecreatesDatabaseAfterUpgrade() {
        Robolectric.setupActivity(SplashScreenActivity.class);
        idle();
        // Clears every favourite flag, so rebuilt tables can be recognised later by their
        // favourites coming back.
        SQLiteDatabase database = new DataAdapter(RuntimeEnvironment.getApplication()).database;
        database.execSQL("UPDATE each_dua SET fav = 0");
        database.close();
        // A stored version code of 0 makes the next splash treat the install as upgraded. commit
        // writes the value synchronously, before the splash reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("version_code", 0).commit();

        Activity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        idle();
        // After the simulated upgrade the tutorial is shown again, and three favourites are back,
        // so the tables were rebuilt instead of kept.
        assertEquals(TutorialActivity.class.getName(), nextScreen(splash));
        Cursor favourites = new DataAdapter(RuntimeEnvironment.getApplication()).database
                .rawQuery("SELECT * FROM each_dua WHERE fav = 1", null);
        assertEquals(3, favourites.getCount());
        favourites.close();
    }

    @Test
    public void tutorialPagerShowsSixPages() {
        TutorialActivity activity = Robolectric.setupActivity(TutorialActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewPager_tutorial);
        assertEquals(6, pager.getAdapter().getCount());
        // Page 4 is the fifth of six pages. Selecting it and idling makes the pager create that
        // page's fragment.
        pager.setCurrentItem(4);
        idle();
        // FragmentPagerAdapter tags each fragment with the switcher prefix, the pager id and the
        // page index, so this lookup finds page 4.
        TextView heading = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager_tutorial + ":4").getView()
                .findViewById(R.id.tutorial_heading);
        assertEquals(":)", heading.getText().toString());
    }

    @Test
    public void drawerItemsSearchAndBack() {
        ActivityController<DuaActivity> controller = Robolectric.buildActivity(DuaActivity.class).setup();
        DuaActivity activity = controller.get();
        // The start screen lists three duas, and the search menu item exists once the options menu
        // is built.
        assertEquals(3, shownList(activity).getCount());
        assertNotNull(activity.searchMenuItem);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Pressing home is expected to open the navigation drawer.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        idle();
        drawer.computeScroll(); // no drawing here: moves the drawer's slide to its end
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        ListView items = activity.findViewById(R.id.nav_drawer);
        // Drawer row 1 shows the favourites, two duas in the order asserted below. Choosing it
        // also closes the drawer.
        items.performItemClick(null, 1, 1);
        ListAdapter favourites = shownList(activity);
        assertEquals(2, favourites.getCount());
        assertEquals("Upon waking up", heading(favourites, 0));
        assertEquals("Entering the mosque", heading(favourites, 1));
        drawer.computeScroll();
        idle();
        assertTrue(!drawer.isDrawerOpen(GravityCompat.START));

        // Back leaves the favourites list and shows the full list of three again.
        activity.onBackPressed();
        assertEquals(3, shownList(activity).getCount());

        // Rows 2 and 3 start the settings and about screens. started[position - 2] maps row 2 to
        // index 0 and row 3 to index 1.
        String[] started = { SettingsActivity.class.getName(), AboutActivity.class.getName() };
        for (int position = 2; position <= 3; position++) {
            items.performItemClick(null, position, position);
            assertEquals(started[position - 2], nextScreen(activity));
        }
        // Rows 4 and 5 open links. Only each started intent's data string is compared with its
        // string resource.
        items.performItemClick(null, 4, 4);
        assertEquals(activity.getString(R.string.facebook_page_link),
                shadowOf(activity).getNextStartedActivity().getDataString());
        items.performItemClick(null, 5, 5);
        assertEquals(activity.getString(R.string.app_playstore_link),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The search intent reaches the running activity as a new intent and replaces the list
        // with the one matching dua. Back then restores the full list.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "sleep"));
        ListAdapter results = shownList(activity);
        assertEquals(1, results.getCount());
        assertEquals("Before sleeping", heading(results, 0));
        activity.onBackPressed();
        assertEquals(3, shownList(activity).getCount());
    }

    @Test
    public void aboutEntriesSendTheirIntents() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        String[] keys = { "pref_share", "pref_email", "pref_rate_review" };
        Intent[] sent = new Intent[3];
        // Each preference's click listener is called directly, and the intent it starts is taken
        // right away, so sent[i] lines up with keys[i].
        for (int i = 0; i < 3; i++) {
            Preference preference = activity.findPreference(keys[i]);
            preference.getOnPreferenceClickListener().onPreferenceClick(preference);
            sent[i] = shadowOf(activity).getNextStartedActivity();
        }
        // Share and email are wrapped in choosers, so their real intents come from EXTRA_INTENT.
        // The rating entry starts its store intent directly.
        Intent share = sent[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.app_playstore_link), share.getStringExtra(Intent.EXTRA_TEXT));
        Intent email = sent[1].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getScheme());
        assertEquals(activity.getString(R.string.developer_email), email.getData().getSchemeSpecificPart());
        assertEquals(Intent.ACTION_VIEW, sent[2].getAction());
        assertEquals(activity.getString(R.string.app_playstore_link), sent[2].getDataString());
    }

    @Test
    public void settingsAndDuaOfTheDayShowTheirPreferences() {
        PreferenceActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertNotNull(settings.findPreference("pref_transliteration"));
        // Each of the two preference screens lists exactly one entry.
        assertEquals(1, settings.getListView().getAdapter().getCount());

        PreferenceActivity duaOfTheDay = Robolectric.setupActivity(DuaOfTheDayActivity.class);
        assertNotNull(duaOfTheDay.findPreference("pref_duaoftheday"));
        assertEquals(1, duaOfTheDay.getListView().getAdapter().getCount());
    }
}
