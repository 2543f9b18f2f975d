/*
 * Robolectric tests of the main screen, run on a 1200dp-tall screen so that list rows are laid out
 * and visible. Each test starts MainActivity with start, waits with settle or waitFor until the
 * expected texts appear among the visible TextViews that shown collects, and clicks rows found
 * through row. Loaders query on a background thread, so waiting polls the main looper repeatedly
 * instead of idling once. Several tests set static fields on AppPrefs and ShadowMediaPlayer before
 * start. tearDown destroys the activity so its receivers do not hear broadcasts from later tests.
 */
package com.dorlara.dhikrdua.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlara.dhikrdua.R;
import com.dorlara.dhikrdua.fragments.AboutFragment;
import com.dorlara.dhikrdua.fragments.SettingsFragment;
import com.dorlara.dhikrdua.fragments.TopicListFragment;
import com.dorlara.dhikrdua.providers.DuaProvider;
import com.dorlara.dhikrdua.services.AudioDownloadService;
import com.dorlara.dhikrdua.services.AudioPlaybackService;
import com.dorlara.dhikrdua.services.AudioPlaybackServiceTest;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MainActivityTest {

    /**
     * Kept so that tearDown and the tests that deliver new intents can reach the running
     * activity's lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // stops the screens, whose receivers would otherwise hear the next test's broadcasts
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs the main looper until done holds; the loaders query on a background thread. */
    private void settle(BooleanSupplier done) throws InterruptedException {
        // Runs up to 300 rounds of 50 ms looper time, each followed by a 10 ms real sleep. That
        // gives about 15 simulated seconds and at least 3 real seconds before failing, and the
        // sleeps give the loader thread real time to deliver.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // The failure message lists the visible texts, which shows what was on screen instead of
        // the expected text.
        fail("not shown; on screen: " + shown());
    }

    private void waitFor(String... texts) throws InterruptedException {
        // Passes once every given text is shown. Order and any extra texts are ignored.
        settle(() -> shown().containsAll(Arrays.asList(texts)));
    }

    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private void collect(View view, List<String> texts) {
        // A hidden view, or one with no visible area such as an off-screen pager page, is skipped
        // together with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Texts are gathered depth first in child order. The tests rely on this when they compare
        // positions with indexOf.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private View find(View view, String text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        // Returns the first visible TextView, depth first, whose text equals the given text
        // exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (a RecyclerView child) that shows text. */
    private View row(String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs from the text to the view whose parent is the RecyclerView; that view is the row
        // that holds its buttons. A text that is not shown leaves view null, and the loop then
        // throws.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private void open(String category, String topic) throws InterruptedException {
        // Each click is preceded by a wait because the next list loads asynchronously after the
        // previous click.
        waitFor(category);
        row(category).performClick();
        waitFor(topic);
        row(topic).performClick();
    }

    @Test
    public void browsesCategoriesTopicsAndDuasAndSwipesToTheNextTopic() throws Exception {
        start(null);
        // The start screen shows the categories, and a plain start shows no dialog.
        waitFor("All Duas", "Favorites", "Morning & Evening", "Daily Life");
        assertNull(ShadowDialog.getLatestDialog());
        row("Daily Life").performClick();
        waitFor("Forgiveness", "Patience", "Travel");
        // Opening a category sets the action bar title to that category's name.
        assertEquals("Daily Life", activity.getSupportActionBar().getTitle());
        row("Patience").performClick();
        // A topic page shows each dua's translation, transliteration and reference text, and the
        // audio FAB is visible.
        waitFor("Patience", "Our Lord, pour upon us patience", "Rabbana afrigh alayna sabran",
                "My Lord, expand for me my breast", "Said by Musa\n\nTa-Ha 20:25");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabAudio).getVisibility());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.topicPager);
        // Moving the pager without a smooth scroll shows the next topic, Travel. The last
        // analytics event must be a view_item with item_id 5, the id that the notification test
        // lists third.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        waitFor("Travel", "Glory be to Him who has subjected this to us");
        assertTrue(MainActivity.analytics.events.get(MainActivity.analytics.events.size() - 1)
                .matches("view_item .*item_id=5.*"));
    }

    @Test
    public void searchListsMatchingTopicsAndPutsMatchingDuasFirst() throws Exception {
        start(null);
        waitFor("All Duas");
        // The search for exp arrives as a new intent. Two topics match, and opening Patience lists
        // the dua containing the query above the other one.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "exp"));
        waitFor("'2' results for 'exp'", "Patience", "Morning");
        row("Patience").performClick();
        settle(() -> shown().contains("Our Lord, pour upon us patience"));
        List<String> texts = shown();
        assertTrue(texts.indexOf("My Lord, expand for me my breast")
                < texts.indexOf("Our Lord, pour upon us patience"));

        Uri suggestions = Uri.parse("content://com.example.dhikrdua.provider.SearchSuggestions/suggestions");
        // The query is expected to appear in the suggestions provider, so its first row is polled
        // until it holds exp.
        settle(() -> {
            try (Cursor cursor = activity.getContentResolver().query(suggestions, null, null, null, null)) {
                return cursor.moveToFirst() && "exp".equals(cursor.getString(cursor.getColumnIndexOrThrow("query")));
            }
        });
    }

    @Test
    public void heartMarksFavouriteListedInCategoryTwo() throws Exception {
        start(null);
        open("All Duas", "Sleep");
        waitFor("In Your name, O Allah, I die and I live");
        // Tapping the heart writes the flag through the provider. The row read back under
        // topicsUri is expected to have favorite set to 1.
        row("In Your name, O Allah, I die and I live").findViewById(R.id.imgView_favorite).performClick();
        try (Cursor cursor = activity.getContentResolver().query(
                Uri.withAppendedPath(DuaProvider.topicsUri, "1/4"), null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("favorite")));
        }
        // Two pops go back from the dua page through the topic list to the categories. There,
        // Favorites must now list Sleep with that dua.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().popBackStackImmediate();
        open("Favorites", "Sleep");
        waitFor("In Your name, O Allah, I die and I live");
    }

    @Test
    public void shareStartsChooserWithTheDuaText() throws Exception {
        start(null);
        open("All Duas", "Travel");
        waitFor("Glory be to Him who has subjected this to us");
        // The share button starts a chooser. The inner intent's text holds the topic, the Arabic
        // text, the translation, the reference and then a link, each on its own line.
        row("Glory be to Him who has subjected this to us").findViewById(R.id.imgView_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Travel\nسُبْحَانَ الَّذِي سَخَّرَ لَنَا هَذَا\n"
                + "Glory be to Him who has subjected this to us\nAz-Zukhruf 43:13\nhttps://"));
    }

    @Test
    public void notificationsOpenTheirDua() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // as DuaOfTheDayService stores it: category 4 lists topics 2, 1, 5; dua 2 of topic 1
        AppPrefs.putInt(app, "dua_of_the_day_category_id", 4);
        AppPrefs.putInt(app, "dua_of_the_day_dua_id", 2);
        AppPrefs.putString(app, "dua_of_the_day_category_name", "Daily Life");
        AppPrefs.putInt(app, "dua_of_the_day_viewpager_position", 1);
        AppPrefs.putString(app, "dua_of_the_day_topic_id_list", "[2, 1, 5]");
        // Starting with the dua_of_the_day action opens the stored topic and places the stored dua
        // 2 above the other dua.
        start(new Intent("dua_of_the_day"));
        settle(() -> shown().contains("Our Lord, pour upon us patience"));
        List<String> texts = shown();
        assertTrue(texts.indexOf("My Lord, expand for me my breast")
                < texts.indexOf("Our Lord, pour upon us patience"));

        // A playback intent selects the page by extra_viewpager_position within the given topic
        // list. Position 2 of [2, 1, 5] is topic 5, which is Travel.
        controller.newIntent(new Intent("dua_audio_playback").putExtra("extra_viewpager_position", 2)
                .putExtra("extra_category_id", 4).putExtra("extra_category_name", "Daily Life")
                .putIntegerArrayListExtra("extra_topic_id_list", new ArrayList<>(Arrays.asList(2, 1, 5))));
        waitFor("Travel", "Glory be to Him who has subjected this to us");
    }

    @Test
    public void menuOpensSettingsAboutAndFollowUs() {
        start(null);
        // Settings and about each replace the fragment in the container. Follow-us shows a dialog
        // fragment tagged SocialMediaFragment.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutFragment);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_follow_us));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SocialMediaFragment")).getDialog().isShowing());
    }

    @Test
    public void ratingDialogOnFlaggedStartOpensTheStore() throws Exception {
        // Setting the flag before start makes the rating dialog appear when the activity is
        // created.
        AppPrefs.showRatingDialog = true;
        start(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default 3 comes back only when nothing is stored, so reading 1 shows that the
        // positive button wrote the preference.
        assertEquals(1, AppPrefs.getInt(activity, "show_rating_dialog", 3));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.app_playstore_link), store.getDataString());
    }

    @Test
    public void playButtonDownloadsTheMissingFileFromStorageThenPlaysIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // firebase.storage.root is pointed at a temporary folder that holds
        // dhikrdua-audio/audios/6.mp3 with known bytes, so the download can be checked by its
        // content.
        File storage = Files.createTempDirectory("storage").toFile();
        System.setProperty("firebase.storage.root", storage.getPath());
        File object = new File(storage, "dhikrdua-audio/audios/6.mp3");
        object.getParentFile().mkdirs();
        Files.write(object.toPath(), "travel".getBytes());
        // Every data source reports a length of 1000 ms and no preparation delay, so tracks
        // prepare at once and end after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The test starts from state 0, the value it expects again once playback stops.
        AppPrefs.playbackState = 0;
        start(null);
        open("All Duas", "Travel");
        waitFor("Glory be to Him who has subjected this to us");
        row("Glory be to Him who has subjected this to us").findViewById(R.id.imgView_audio).performClick();
        // the services run the intents the screens start
        ServiceController<AudioPlaybackService> player = Robolectric.buildService(AudioPlaybackService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        // The first command finds no local file for dua 6 and asks in a dialog. Accepting it
        // starts AudioDownloadService, which runs here synchronously through handleIntent.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(AudioDownloadService.class, shadowOf(activity).getNextStartedService()).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // The downloaded file is stored under the app's files folder at audios/6.mp3, with the
        // same bytes as the storage object.
        assertEquals("travel", new String(Files.readAllBytes(new File(app.getFilesDir(), "audios/6.mp3").toPath())));

        // The finished download starts the player again. Its second command plays dua 6, which
        // switches the FAB and the row's button to pause icons and shows the progress bar.
        player.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, AppPrefs.currentDuaId);
        assertEquals(1, AppPrefs.playbackState);
        assertEquals(R.drawable.ic_pause_white_24dp, shadowOf(((FloatingActionButton) activity.findViewById(R.id.fabAudio))
                .getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_pause_circle_filled_black_24dp, shadowOf(((ImageView) row("Glory be to Him who has subjected this to us")
                .findViewById(R.id.imgView_audio)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // ends playback and the position-polling threads
        player.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
    @Test
    public void aDuaStartedWhileAnotherPlaysEndsAndPlaybackMovesOn() throws Exception {
        // The audio placed here lets both Patience duas play straight away, so no download dialog
        // is clicked below.
        AudioPlaybackServiceTest.placeAudio(RuntimeEnvironment.getApplication(), 1, 2);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppPrefs.playbackState = 0;
        start(null);
        open("Daily Life", "Patience");
        waitFor("Our Lord, pour upon us patience", "My Lord, expand for me my breast");
        row("Our Lord, pour upon us patience").findViewById(R.id.imgView_audio).performClick();
        ServiceController<AudioPlaybackService> player = Robolectric.buildService(AudioPlaybackService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppPrefs.playbackState);

        // Starting the second dua while the first plays replaces it. The current dua becomes 2,
        // the state stays 1, and only one polling thread per class is left.
        row("My Lord, expand for me my breast").findViewById(R.id.imgView_audio).performClick();
        player.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AppPrefs.currentDuaId);
        assertEquals(1, AppPrefs.playbackState);
        // one thread each follows the new track's position
        assertEquals(1, AudioPlaybackServiceTest.running(AudioPlaybackService.class, 1));
        assertEquals(1, AudioPlaybackServiceTest.running(TopicListFragment.class, 1));
        // dua 2 ends; past Patience's last dua the list goes back to dua 1 and stops
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertEquals(1, AppPrefs.currentDuaId);
        assertEquals(0, AppPrefs.playbackState);
        assertEquals(0, AudioPlaybackServiceTest.running(TopicListFragment.class, 0));
    }
}
