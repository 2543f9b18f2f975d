/*
 * Plays one dua audio file at a time from the app's audio directory as a foreground service,
 * driven by start intents from screens and from its own notification buttons. Shared state lives
 * in static AppPrefs fields: the service writes playbackState, duration and currentPosition, and
 * reads currentDuaId, currentIndex and autoPlay to pick and advance tracks. Playback runs from
 * playCurrentTrack through loadAudioFile and prepareAsync to onPrepared, then onCompletion and
 * playNext; a background thread copies the position into AppPrefs while playing. State changes go
 * out as local broadcasts and mostly also update notification id 3.
 */
package com.dorlara.dhikrdua.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import com.dorlara.dhikrdua.R;
import com.dorlara.dhikrdua.activities.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import unnamed.AppPrefs;

public class AudioPlaybackService extends Service implements
        AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        Runnable {

    private MediaPlayer mediaPlayer;
    private MediaSessionCompat mediaSession;
    private NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Screen context from the last action_play, carried as extras in the notification's content
     * intent.
     */
    private int viewPagerPosition;
    private int categoryId;
    private String topicName;
    private String categoryName;
    /**
     * Dua ids in play order; playNext indexes it with AppPrefs.currentIndex.
     */
    private ArrayList<Integer> playlist;
    private ArrayList<Integer> topicIdList;
    /**
     * Runs this service's run method to poll the position; startPolling replaces it, and
     * completion and release interrupt it.
     */
    private Thread pollingThread;

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT drops the previous pending intent, so a tap always
     * carries the latest extras.
     */
    private PendingIntent createContentIntent(int viewPagerPosition, int categoryId, String categoryName, ArrayList<Integer> topicIdList) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        Bundle data = new Bundle();
        data.putInt("extra_viewpager_position", viewPagerPosition);
        data.putInt("extra_category_id", categoryId);
        data.putString("extra_category_name", categoryName);
        data.putIntegerArrayList("extra_topic_id_list", topicIdList);
        notificationIntent.setAction("dua_audio_playback")
                .putExtras(data)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Actions this service broadcasts locally for screens that follow playback.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_playing");
        intentFilter.addAction("action_paused");
        intentFilter.addAction("action_completed");
        intentFilter.addAction("action_file_doesnt_exist");
        intentFilter.addAction("action_error");
        return intentFilter;
    }

    /**
     * Each button sends its action string back to this service's onStartCommand. All buttons share
     * request code 1, but because their actions differ, the PendingIntents stay distinct.
     */
    private NotificationCompat.Action createAction(int icon, String title, String action) {
        ComponentName serviceName = new ComponentName(this, AudioPlaybackService.class);
        Intent intent = new Intent(action);
        intent.setComponent(serviceName);
        PendingIntent pendingIntent = PendingIntent.getService(this, 1, intent, 0);
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * The state codes follow the callers: 1 with action_playing, 2 with action_paused, and 0 for
     * completed, error or a missing file. The viewPagerPosition argument only goes into the
     * broadcast; the notification uses the field.
     */
    private void updatePlaybackState(int playbackState, int viewPagerPosition, String action, boolean isUpdateNotification) {
        AppPrefs.playbackState = playbackState;
        broadcastPlaybackPosition(action, viewPagerPosition);
        if (isUpdateNotification) {
            updateNotification(action, this.viewPagerPosition, categoryId, categoryName, topicIdList);
        }
    }

    /**
     * prepareAsync returns at once, and onPrepared starts the player. The stream may close when
     * the block ends because setDataSource has already received the descriptor. Any exception,
     * such as a missing file, is reported as action_error with state 0.
     */
    private void loadAudioFile(MediaPlayer mediaPlayer, String fileName) {
        try (FileInputStream fis = new FileInputStream(
                getFilesDir() +
                        getString(R.string.directory_audios) +
                        fileName + getString(R.string.extension_mp3))) {
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            updatePlaybackState(0, AppPrefs.currentIndex, "action_error", true);
        }
    }

    private void broadcastPlaybackPosition(String action, int viewPagerPosition) {
        Intent broadcast = new Intent(action);
        broadcast.putExtra("extra_notify_playback_position", viewPagerPosition);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    /**
     * Slots are those added in initNotification: 0 play/pause/replay, 1 repeat, 2 stop. Each
     * repeat button shows the current state and sends its opposite, so the title in slot 1 records
     * whether looping is on. Whatever the action, the title, subtext and tap intent are refreshed,
     * and notification 3 is reposted.
     */
    private void updateNotification(String action, int viewPagerPosition, int categoryId, String categoryName, ArrayList<Integer> topicIdList) {
        switch (action) {
            case "action_playing":
                notificationBuilder.mActions.remove(0);
                notificationBuilder.mActions.add(0, createAction(R.drawable.ic_pause_white_24dp, "Pause", "action_pause"));
                break;
            case "action_paused":
                notificationBuilder.mActions.remove(0);
                notificationBuilder.mActions.add(0, createAction(R.drawable.ic_play_arrow_white_24dp, "Resume", "action_resume"));
                break;
            case "action_completed":
            case "action_error":
                notificationBuilder.mActions.remove(0);
                notificationBuilder.mActions.add(0, createAction(R.drawable.ic_replay_white_24dp, "Replay", "action_replay"));
                break;
            case "action_repeat_on":
                notificationBuilder.mActions.remove(1);
                notificationBuilder.mActions.add(1, createAction(R.drawable.ic_repeat_one_white_24dp, "Repeat On", "action_repeat_off"));
                break;
            case "action_repeat_off":
                notificationBuilder.mActions.remove(1);
                notificationBuilder.mActions.add(1, createAction(R.drawable.ic_repeat_white_24dp, "Repeat Off", "action_repeat_on"));
                break;
            // This Play button sends action_file_doesnt_exist, which onStartCommand only reports
            // again.
            case "action_file_doesnt_exist":
                notificationBuilder.mActions.remove(0);
                notificationBuilder.mActions.add(0, createAction(R.drawable.ic_play_arrow_white_24dp, "Play", "action_file_doesnt_exist"));
                break;
        }
        notificationBuilder
                .setContentTitle(topicName)
                .setSubText(String.valueOf(AppPrefs.currentDuaId))
                .setContentIntent(createContentIntent(viewPagerPosition, categoryId, categoryName, topicIdList));
        notificationManager.notify(3, notificationBuilder.build());
    }

    /**
     * Same directory and id-plus-extension name as loadAudioFile; a directory with that name does
     * not count.
     */
    private boolean audioFileExists(String duaId) {
        File audioFile = new File(getFilesDir() + getString(R.string.directory_audios), duaId + getString(R.string.extension_mp3));
        return audioFile.exists() && audioFile.isFile();
    }

    /**
     * reset returns the player to its idle state, which setDataSource requires, and also clears
     * looping.
     */
    private void playCurrentTrack() {
        mediaPlayer.reset();
        if (audioFileExists(String.valueOf(AppPrefs.currentDuaId))) {
            loadAudioFile(mediaPlayer, String.valueOf(AppPrefs.currentDuaId));
        } else {
            updatePlaybackState(0, AppPrefs.currentIndex, "action_file_doesnt_exist", true);
        }
    }

    /**
     * Does nothing unless the player is playing, so a focus loss while paused or stopped changes
     * no state.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            updatePlaybackState(2, AppPrefs.currentIndex, "action_paused", true);
        }
    }

    /**
     * The notification is not updated because releaseResources removes it. stopSelf then leads to
     * onDestroy, which broadcasts completion and releases again; there the null checks skip the
     * already-released player and session.
     */
    private void stopPlayback() {
        mediaPlayer.stop();
        updatePlaybackState(0, AppPrefs.currentIndex, "action_completed", false);
        releaseResources();
        stopSelf();
    }

    /**
     * Polling restarts because pausing set the state to 2, which ended the previous thread's loop.
     */
    private void resumePlayback() {
        mediaPlayer.start();
        updatePlaybackState(1, AppPrefs.currentIndex, "action_playing", true);
        startPolling();
        requestAudioFocus();
    }

    /**
     * Acts only with autoPlay. Past the end the index wraps: with 3 entries, index 2 becomes 3, so
     * currentIndex returns to 0 and currentDuaId to the first id, but nothing plays until a new
     * request.
     */
    private void playNext() {
        if (AppPrefs.autoPlay) {
            AppPrefs.currentIndex++;
            if (AppPrefs.currentIndex < 0 || AppPrefs.currentIndex >= playlist.size()) {
                AppPrefs.currentDuaId = playlist.get(0);
                AppPrefs.currentIndex = 0;
            } else {
                AppPrefs.currentDuaId = playlist.get(AppPrefs.currentIndex);
                playCurrentTrack();
            }
        }
    }

    /**
     * A reused player is only reset. The partial wake lock keeps the CPU running during playback
     * with the screen off.
     */
    private void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            mediaPlayer.reset();
        }
    }

    /**
     * initNotification reads this session's token for its MediaStyle, so this must run first.
     */
    private void initMediaSession() {
        mediaSession = new MediaSessionCompat(this, AudioPlaybackService.class.getSimpleName());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setPlaybackToLocal(AudioManager.STREAM_MUSIC);
        mediaSession.setActive(true);
    }

    /**
     * Built only once. Foreground id 3 matches the later notificationManager.notify(3, ...) calls, so
     * updates replace this notification.
     */
    private void initNotification() {
        if (notificationManager == null) {
            notificationManager = NotificationManagerCompat.from(this);
            notificationBuilder = new NotificationCompat.Builder(this);
            // The add order fixes the slot indexes that updateNotification and onPrepared use, and
            // the initial "Repeat Off" title means looping starts off. updateNotification replaces
            // the title and subtext with the current topic and dua id.
            notificationBuilder
                    .setSmallIcon(R.drawable.dhikrdua_logo_inversed_transparent)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setShowWhen(false)
                    .setContentTitle("Significance of Dhikr in Quran")
                    .setContentText("Yusuf Hamdan")
                    .setSubText("1")
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setOngoing(true)
                    .addAction(createAction(R.drawable.ic_pause_white_24dp, "Pause", "action_pause"))
                    .addAction(createAction(R.drawable.ic_repeat_white_24dp, "Repeat Off", "action_repeat_on"))
                    .addAction(createAction(R.drawable.ic_stop_white_24dp, "Stop", "action_stop"))
                    .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                            .setMediaSession(mediaSession.getSessionToken())
                            .setShowActionsInCompactView(0, 1, 2))
                    .setContentIntent(createContentIntent(viewPagerPosition, categoryId, categoryName, topicIdList));
            startForeground(3, notificationBuilder.build());
        }
    }

    /**
     * Requested again on each start or resume; a loss pauses playback through onAudioFocusChange.
     */
    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);
    }

    /** Replaces the position-polling thread, so only one runs at a time. */
    private void startPolling() {
        if (pollingThread != null) {
            pollingThread.interrupt();
        }
        pollingThread = new Thread(this);
        pollingThread.start();
    }

    private void releaseResources() {
        // The polling thread reads mediaPlayer, so it has ended before the player is released.
        if (pollingThread != null) {
            pollingThread.interrupt();
            try {
                pollingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        abandonAudioFocus();
        stopForeground(true);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
        notificationManager.cancel(3);
    }

    /**
     * Permanent and transient losses both pause; other focus changes fall through with no action,
     * so playback stays paused until a resume or play request.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                pausePlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pausePlayback();
                break;

        }
    }

    /**
     * The service is only started with intents; it offers no binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Not reached while looping, since a looping player restarts instead of completing. The
     * polling thread is interrupted before playNext may start the next track with a fresh thread.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.reset();
        updatePlaybackState(0, AppPrefs.currentIndex, "action_completed", true);
        if (pollingThread != null) {
            pollingThread.interrupt();
        }
        playNext();
    }

    /**
     * The session must exist before initNotification reads its token, and startForeground happens
     * there before any playback.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initMediaPlayer();
        initMediaSession();
        initNotification();
        requestAudioFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player goes with the service, so the screens are told that playback ended.
        updatePlaybackState(0, AppPrefs.currentIndex, "action_completed", false);
        releaseResources();
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(AudioPlaybackService.class.getSimpleName(), "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));
        updatePlaybackState(0, AppPrefs.currentIndex, "action_error", true);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        // Loops only while the notification's repeat button shows "Repeat On".
        mp.setLooping("Repeat On".contentEquals(notificationBuilder.mActions.get(1).title));
        // The stored duration bounds the polling loop in run.
        AppPrefs.duration = mp.getDuration();
        updatePlaybackState(1, AppPrefs.currentIndex, "action_playing", true);
        startPolling();
        requestAudioFocus();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getAction()) {
            // Missing extras default to 1. The track itself comes from AppPrefs.currentDuaId, not
            // from this intent.
            case "action_play":
                viewPagerPosition = intent.getIntExtra("extra_viewpager_position", 1);
                categoryId = intent.getIntExtra("extra_category_id", 1);
                topicName = intent.getStringExtra("extra_topic_name");
                categoryName = intent.getStringExtra("extra_category_name");
                playlist = intent.getIntegerArrayListExtra("extra_playlist");
                topicIdList = intent.getIntegerArrayListExtra("extra_topic_id_list");
                playCurrentTrack();
                break;
            case "action_pause":
                pausePlayback();
                break;
            case "action_resume":
                resumePlayback();
                break;
            case "action_stop":
                stopPlayback();
                break;
            case "action_replay":
                playCurrentTrack();
                break;
            case "action_repeat_on":
                // A reset in playCurrentTrack clears looping; onPrepared sets it again from this button.
                mediaPlayer.setLooping(true);
                updateNotification("action_repeat_on", viewPagerPosition, categoryId, categoryName, topicIdList);
                break;
            case "action_repeat_off":
                // Looping is cleared only when set; the notification toggles either way.
                if (mediaPlayer.isLooping()) {
                    mediaPlayer.setLooping(false);
                }
                updateNotification("action_repeat_off", viewPagerPosition, categoryId, categoryName, topicIdList);
                break;
            // Re-reports the missing file, as the Play button in that state requests.
            case "action_file_doesnt_exist":
                updatePlaybackState(0, AppPrefs.currentIndex, "action_file_doesnt_exist", true);
                break;
        }
        // The system does not recreate the service after killing it unless start intents are still
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        // Tracks the playback position while playing, until the thread is interrupted
        while (AppPrefs.playbackState == 1 && !Thread.currentThread().isInterrupted()) {
            // Each outer pass starts from 0. When the inner loop stops at the stored duration, the
            // outer loop resets the position and keeps polling for as long as the state stays 1.
            AppPrefs.currentPosition = 0;
            // Exits when the thread is interrupted, the player is released, the state leaves 1, or
            // the position reaches the stored duration.
            while (!Thread.currentThread().isInterrupted() && mediaPlayer != null && AppPrefs.playbackState == 1
                    && AppPrefs.currentPosition < AppPrefs.duration) {
                // A player that is not playing, such as one just reset, is recorded as position 0.
                AppPrefs.currentPosition = mediaPlayer.isPlaying() ? mediaPlayer.getCurrentPosition() : 0;
            }
        }
    }
}
