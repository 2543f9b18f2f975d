/*
 * Robolectric tests that drive AudioPlaybackService through start commands and check three things:
 * the static AppPrefs fields, the broadcasts caught by a LocalBroadcastManager receiver, and the
 * buttons of notification 3. setUp resets AppPrefs, writes audio files for duas 4 and 2, registers
 * the receiver and creates the service. Each test then calls send, which delivers an intent and
 * drains the main looper before asserting. ShadowMediaPlayer gives every file a one-second
 * duration, so idling the looper past 1000 ms plays a file to its end. running counts the
 * service's polling threads so tests can check that playback really ends.
 */
package com.dorlara.dhikrdua.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Actions of every broadcast received, in arrival order; tests assert on the whole list or on
     * single indexes.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent.getAction());
        }
    };
    private ServiceController<AudioPlaybackService> service;
    /**
     * Incremented before each startCommand, so every command carries a new start id.
     */
    private int startId;

    public static void placeAudio(Context context, int... duaIds) throws Exception {
        for (int duaId : duaIds) {
            // Each file goes to <filesDir>/audios/<duaId>.mp3 with placeholder text, since the
            // shadow player takes its duration from the media-info provider, not from the bytes.
            File file = new File(context.getFilesDir() + "/audios/" + duaId + ".mp3");
            // Creates the audios folder on first use; later calls find it already there.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(("audio " + duaId).getBytes());
            }
        }
    }

    /** The number of threads in type's run(), once it is expected or after a second. */
    public static long running(Class<? extends Runnable> type, long expected) throws InterruptedException {
        // With expected 0 or 1, as the tests pass, -1 forces at least one sample. The loop takes
        // up to 100 samples 10 ms apart, the first without sleeping. It returns as soon as the
        // count equals expected, otherwise the last count after roughly a second.
        long count = -1;
        for (int i = 0; i < 100 && count != expected; i++) {
            Thread.sleep(i == 0 ? 0 : 10);
            // A thread counts when any frame of its stack has exactly type's class name and the
            // method run; frames of nested or anonymous classes carry other names and are not
            // counted.
            count = Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().equals(type.getName()) && frame.getMethodName().equals("run"))).count();
        }
        return count;
    }

    @Before
    public void setUp() throws Exception {
        // every file the service opens plays for one second
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // AppPrefs fields are static and keep their values across tests in the same JVM, so every
        // test starts stopped (0) at dua 4, index 0.
        AppPrefs.playbackState = 0;
        AppPrefs.currentDuaId = 4;
        AppPrefs.currentIndex = 0;
        // One file for each dua in the playlist that send gives, 4 and 2.
        placeAudio(app, 4, 2);
        // Registered before the service is created, so broadcasts from its very first command are
        // caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, AudioPlaybackService.createIntentFilter());
        service = Robolectric.buildService(AudioPlaybackService.class).create();
    }

    @After
    public void tearDown() {
        // ends the service's position-polling thread
        AppPrefs.playbackState = 0;
        // Without this the receiver would stay registered on the shared LocalBroadcastManager
        // instance after the test ends.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    /** Sends an action as DuaFragment does (action_play with its extras: topic 3 plays duas 4, 2). */
    private void send(String action) {
        Intent intent = new Intent(app, AudioPlaybackService.class).setAction(action);
        if (action.equals("action_play")) {
            intent.putExtra("extra_viewpager_position", 0)
                    .putExtra("extra_category_id", 3)
                    .putIntegerArrayListExtra("extra_playlist", new ArrayList<>(Arrays.asList(4, 2)))
                    .putIntegerArrayListExtra("extra_topic_id_list", new ArrayList<>(Arrays.asList(3, 4)));
        }
        // startCommand runs the service's onStartCommand directly, with flags 0.
        service.withIntent(intent).startCommand(0, ++startId);
        // LocalBroadcastManager delivers through a handler on the main looper, so broadcasts and
        // other posted work arrive only after this idle; the asserts right after send rely on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String button(int index) {
        // getNotification gives null once the service cancels notification 3, as the stop test
        // checks, so button only works while it is posted.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3);
        return notification.actions[index].title.toString();
    }

    @Test
    public void playPauseResumeRepeatAndStop() {
        send("action_play");
        assertEquals(1, AppPrefs.playbackState);
        assertEquals("action_playing", broadcasts.get(0));
        // 1000 is the duration the media-info provider in setUp gives every file.
        assertEquals(1000, AppPrefs.duration);
        assertEquals("Pause", button(0));

        send("action_pause");
        assertEquals(2, AppPrefs.playbackState);
        assertEquals("Resume", button(0));
        send("action_resume");
        assertEquals(1, AppPrefs.playbackState);
        assertEquals("Pause", button(0));
        send("action_repeat_on");
        assertEquals("Repeat On", button(1));
        send("action_repeat_off");
        assertEquals("Repeat Off", button(1));
        // Repeat On and Off change only the second button and send no broadcast, so the list still
        // holds three actions.
        assertEquals(Arrays.asList("action_playing", "action_paused", "action_playing"), broadcasts);

        send("action_stop");
        assertEquals(0, AppPrefs.playbackState);
        assertEquals("action_completed", broadcasts.get(3));
        // isStoppedBySelf is true only if the service called stopSelf.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3));
    }

    @Test
    public void completionPlaysTheNextDuaAndWrapsAtTheEnd() {
        send("action_play");
        // 1001 ms is just past the one-second duration, so the first file completes and the next
        // dua starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertEquals(2, AppPrefs.currentDuaId);
        assertEquals(1, AppPrefs.currentIndex);
        assertEquals(1, AppPrefs.playbackState);
        assertEquals(Arrays.asList("action_playing", "action_completed", "action_playing"), broadcasts);

        // past the last dua: back to the first, not playing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertEquals(4, AppPrefs.currentDuaId);
        assertEquals(0, AppPrefs.currentIndex);
        assertEquals(0, AppPrefs.playbackState);
        // After the wrap the first button offers Replay rather than Pause.
        assertEquals("Replay", button(0));
    }

    @Test
    public void destroyWhilePlayingEndsPlaybackAndItsPollingThread() throws Exception {
        send("action_play");
        // Playing starts exactly one thread inside AudioPlaybackService's run().
        assertEquals(1, running(AudioPlaybackService.class, 1));

        // Destroying mid-play must set the state to 0, broadcast action_completed and let that
        // thread exit.
        service.destroy();
        assertEquals(0, AppPrefs.playbackState);
        assertEquals("action_completed", broadcasts.get(broadcasts.size() - 1));
        assertEquals(0, running(AudioPlaybackService.class, 0));
    }

    @Test
    public void aPlayerErrorEndsPlayback() throws Exception {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // The error fires at 500 ms, half way through the one-second file, with what 1 and extra
        // 0.
        info.scheduleErrorAtOffset(500, 1, 0);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> info);
        send("action_play");
        // 501 ms reaches the error but not the completion at 1000 ms, so action_error is the last
        // broadcast and no action_completed follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(501));
        assertEquals(0, AppPrefs.playbackState);
        assertEquals(Arrays.asList("action_playing", "action_error"), broadcasts);
        assertEquals("Replay", button(0));
        assertEquals(0, running(AudioPlaybackService.class, 0));
    }
}
