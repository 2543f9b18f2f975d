/*
 * Runs AudioDownloadService against a storage root in a temporary folder and records the local
 * broadcasts it sends. Each broadcast is logged as its action plus the extras it carries, so a
 * test can check the whole sequence of progress, success, failure, network error and cancel.
 * upload() puts objects in the folder for the service to fetch, and local() names the spot where a
 * fetched file lands in the app's files directory. AudioPlaybackServiceTest.placeAudio puts files
 * on disk beforehand. The receiver is registered in setUp and unregistered in tearDown, so each
 * test sees only its own broadcasts.
 */
package com.dorlara.dhikrdua.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloadServiceTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /** Each broadcast as its action, with the progress or the dua id it carries. */
    private final List<String> broadcasts = new ArrayList<>();
    /**
     * Progress 2 of 4 is logged as "action_update_progress 2/4", and a success as its dua id. A
     * failure is logged as true only when the error message mentions a missing object, and an
     * extra that is absent shows up as -1.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_update_progress")) {
                action += " " + intent.getIntExtra("extra_download_progress", -1) + "/" + intent.getIntExtra("extra_download_max", -1);
            } else if (action.equals("action_success")) {
                action += " " + intent.getIntExtra("extra_download_dua_id", -1);
            } else if (action.equals("action_failed")) {
                action += " " + intent.getStringExtra("extra_error_msg").contains("does not exist");
            }
            broadcasts.add(action);
        }
    };

    /** Puts dua audio objects into the bucket that R.string.bucket_name names (gs://dhikrdua-audio/audios/). */
    static void upload(File storageRoot, int... duaIds) throws Exception {
        for (int duaId : duaIds) {
            // Dua 3, for example, goes to <root>/dhikrdua-audio/audios/3.mp3 with the content
            // "stored 3". That content differs from placeAudio's "audio N", so a test can tell a
            // fetched file from one already on disk.
            File object = new File(storageRoot, "dhikrdua-audio/audios/" + duaId + ".mp3");
            object.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(object)) {
                out.write(("stored " + duaId).getBytes());
            }
        }
    }

    private File local(int duaId) {
        return new File(app.getFilesDir(), "audios/" + duaId + ".mp3");
    }

    @Before
    public void setUp() {
        // This points the storage root at the current test's temporary folder, so only objects
        // written by upload() exist for the service.
        System.setProperty("firebase.storage.root", storage.getRoot().getPath());
        // The filter comes from the service itself, so the receiver hears exactly the actions the
        // service broadcasts.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, AudioDownloadService.createIntentFilter());
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager keeps one instance per application, so a receiver left registered
        // would also log the next test's broadcasts.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    /** Hands an intent to the service as TopicListFragment sends it, then lets the storage callbacks run. */
    private void send(String action, int duaId) {
        Intent intent = new Intent(app, AudioDownloadService.class).setAction(action).putExtra("extra_download_dua_id", duaId);
        // handleIntent runs onHandleIntent on the test thread, and the idle then lets the storage
        // callbacks posted to the main looper finish.
        Robolectric.buildIntentService(AudioDownloadService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void allDownloadsEachMissingFileInTurnAndSkipsThoseOnDisk() throws Exception {
        upload(storage.getRoot(), 1, 2, 3, 4, 5, 6);
        // Duas 1 and 4 are already on disk, so 4 of the 6 are missing. That gives progress 0/4 to
        // 3/4 and then success with id 0, and dua 4 must keep its "audio 4" content.
        AudioPlaybackServiceTest.placeAudio(app, 1, 4);
        send("action_download", 0);
        for (int duaId = 1; duaId <= 6; duaId++) {
            assertTrue(local(duaId).isFile());
        }
        assertEquals("audio 4", new String(Files.readAllBytes(local(4).toPath())));
        assertEquals(Arrays.asList("action_update_progress 0/4", "action_update_progress 1/4", "action_update_progress 2/4",
                "action_update_progress 3/4", "action_success 0"), broadcasts);
        // The completion notification is posted under id 2.
        assertEquals("Download completed.", shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void allWithEveryFileOnDiskEndsAsASuccess() throws Exception {
        AudioPlaybackServiceTest.placeAudio(app, 1, 2, 3, 4, 5, 6);
        send("action_download", 0);
        // With every file present the total is 0, so progress 0/0 goes straight to success.
        assertEquals(Arrays.asList("action_update_progress 0/0", "action_success 0"), broadcasts);
    }

    @Test
    public void aMissingObjectReportsFailure() throws Exception {
        // Nothing was uploaded, so dua 3 does not exist: one file is counted, the failure names
        // the missing object and no partial file is left behind.
        send("action_download", 3);
        assertEquals(Arrays.asList("action_update_progress 0/1", "action_failed true"), broadcasts);
        assertFalse(local(3).exists());
    }

    @Test
    public void noNetworkIsReported() {
        // With no active network the only broadcast is the network error; no progress is reported.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        send("action_download", 2);
        assertEquals(Arrays.asList("action_network_error"), broadcasts);
    }

    @Test
    public void cancelStopsTheChainAndASecondRequestMeanwhileIsTurnedAway() throws Exception {
        upload(storage.getRoot(), 1, 2, 3, 4, 5, 6);
        // Calling onHandleIntent directly, with no idle in between, queues all three requests
        // before any storage callback runs.
        AudioDownloadService service = Robolectric.buildIntentService(AudioDownloadService.class).create().get();
        // the three requests reach the service before the storage answers the first
        service.onHandleIntent(new Intent("action_download"));
        service.onHandleIntent(new Intent("action_download").putExtra("extra_download_dua_id", 2));
        service.onHandleIntent(new Intent("action_cancel"));
        shadowOf(Looper.getMainLooper()).idle();
        // the transfer under way completes; nothing after it starts
        assertEquals(1, new File(app.getFilesDir(), "audios").list().length);
        // The all-duas request reports 0/6. The dua 2 request arriving meanwhile gets
        // action_downloading instead of starting, and the cancel is broadcast twice.
        assertEquals(Arrays.asList("action_update_progress 0/6", "action_downloading", "action_cancel", "action_cancel"), broadcasts);
    }
}
