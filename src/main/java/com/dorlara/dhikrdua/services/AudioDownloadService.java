/*
 * Downloads dua audio files from a Firebase Storage folder into the app's private audio directory.
 * It fetches either one dua whose id comes in the intent, or every dua the provider lists that is
 * not yet on disk. onHandleIntent only starts the chain: each file then passes through
 * queueDownload, requestDownload, downloadAudioFile and successListener, which queues the next id,
 * so files arrive one after another through task callbacks. The static remaining counter is the
 * shared state: above zero a run is busy, zero means finished, and -1 marks a cancel or failure.
 * Results go out as local broadcasts and notification id 2.
 */
package com.dorlara.dhikrdua.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dorlara.dhikrdua.R;
import com.dorlara.dhikrdua.activities.MainActivity;
import com.dorlara.dhikrdua.providers.DuaProvider;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class AudioDownloadService extends IntentService {

    /**
     * Reference to the storage folder of audio files, set in onHandleIntent before any download;
     * child(fileName) picks one file inside it.
     */
    private StorageReference storageReference;
    /**
     * Final name of the file in flight. queueDownload writes it and downloadAudioFile reads it
     * later, which works because files are fetched one at a time.
     */
    private String fileName;
    /**
     * Destination with the final name; it only receives data through the rename in
     * successListener.
     */
    private File audioFile;
    /**
     * File the transfer writes into; errorListener deletes it and successListener renames it.
     */
    private File tempFile;
    /**
     * Ids to fetch in a full run, sorted by id and stripped of files already present; null in
     * single-dua mode, which getTotalCount counts as a total of 1.
     */
    private ArrayList<Integer> duaIds;
    /**
     * Id from the intent extra; 0 selects the full run, and the value is echoed in the success
     * broadcast.
     */
    private int duaId;
    /**
     * Files still to fetch. It is static, so a later start request in the same process sees a run
     * in progress; all access goes through the synchronized static accessors.
     */
    private static int remaining;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;

    /**
     * Runs after each finished transfer. Example with five ids: after the first file, remaining
     * drops from 5 to 4 and the next id is duaIds.get(5 - 4), index 1. After a cancel or failure
     * has set remaining to -1, the decrement gives -2, so the last branch posts the cancelled
     * notification and nothing more is queued.
     */
    private OnSuccessListener<FileDownloadTask.TaskSnapshot> successListener =
            new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    // Only a complete transfer gets the final name, so a half-written file never
                    // looks like a finished audio file to playback or to cleanUpFiles.
                    if (tempFile.exists()) {
                        tempFile.renameTo(audioFile);
                    }

                    decrementRemaining();
                    if (getRemaining() > 0) {
                        broadcastProgress();
                        queueDownload(duaIds.get(getTotalCount() - getRemaining()));
                    } else if (getRemaining() == 0) {
                        notifyDownloadCompleted();
                    } else {    // When setRemaining(-1) is called
                        broadcastAction("action_cancel");

                        notificationBuilder.setContentText(getString(R.string.downloadCancelled))
                                .setSmallIcon(R.drawable.dhikrdua_logo_inversed_transparent);
                        notificationManager.notify(2, notificationBuilder.build());
                    }
                }
            };

    /**
     * Removes the partial temp file and ends the run, because notifyDownloadFailed sets remaining
     * to -1.
     */
    private OnFailureListener errorListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            tempFile.delete();
            notifyDownloadFailed(e.toString());
        }
    };

    /**
     * Actions this service sends through LocalBroadcastManager, for a receiver that follows its
     * progress and results.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_success");
        intentFilter.addAction("action_failed");
        intentFilter.addAction("action_update_progress");
        intentFilter.addAction("action_network_error");
        intentFilter.addAction("action_cancel");
        intentFilter.addAction("action_downloading");
        return intentFilter;
    }

    public AudioDownloadService() {
        super(AudioDownloadService.class.getSimpleName());
    }

    /**
     * Final names are the id followed by the mp3 extension. Temp names put the temp_file string
     * between id and extension, and that string is the marker deleteTempFiles and cleanUpFiles
     * search for.
     */
    private String buildFileName(int duaId, boolean isFinalFileName) {
        if (isFinalFileName) {
            return duaId + getString(R.string.extension_mp3);
        } else {
            return duaId + getString(R.string.temp_file) + getString(R.string.extension_mp3);
        }
    }

    /**
     * fileName is set here, before the asynchronous steps, because downloadAudioFile reads the
     * field rather than a parameter.
     */
    private void queueDownload(int duaId) {
        fileName = buildFileName(duaId, true);
        requestDownload(duaId, fileName);
    }

    /**
     * The resolved URI is not used. Only its success lets downloadAudioFile start the transfer,
     * and a failure, for example a file missing from storage, ends the run through
     * notifyDownloadFailed.
     */
    private void requestDownload(final int duaId, String fileName) {
        storageReference
                .child(fileName)
                .getDownloadUrl()
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        downloadAudioFile(duaId);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        notifyDownloadFailed(e.toString());
                    }
                });
    }

    private void broadcastAction(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void downloadAudioFile(int duaId) {
        // Both files sit in the same audio directory, so the rename in successListener stays
        // within one folder.
        audioFile = new File(getFilesDir() + getString(R.string.directory_audios), fileName);

        String tempFileName = buildFileName(duaId, false);
        tempFile = new File(getFilesDir() + getString(R.string.directory_audios), tempFileName);

        boolean createNewFileSuccess = false;
        try {
            // Creates the audio directory on the first download.
            tempFile.getParentFile().mkdirs();
            // createNewFile returns false if the temp file already exists. In that case, or on an
            // IOException, no transfer starts and the download is reported as failed.
            createNewFileSuccess = tempFile.createNewFile();
        } catch (IOException ex) {
            Log.e("AudioDownloadService", "downloadAudioFile: e: " + ex.toString(), ex);
        }
        if (createNewFileSuccess && tempFile.isFile()) {
            storageReference
                    .child(fileName)
                    .getFile(tempFile)
                    .addOnSuccessListener(successListener)
                    .addOnFailureListener(errorListener);
        } else {
            notifyDownloadFailed("cannot create " + tempFile);
        }
    }

    /**
     * Reports the intent's duaId, which is 0 after a full run, and fills the progress bar: in a
     * single download, total 1 and remaining 0 give 1 of 1.
     */
    private void notifyDownloadCompleted() {
        Intent result = new Intent("action_success");
        result.putExtra("extra_download_dua_id", duaId);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);

        notificationBuilder.setContentText(getString(R.string.downloadCompleted))
                .setProgress(getTotalCount(), getTotalCount() - getRemaining(), false)
                .setSmallIcon(R.drawable.dhikrdua_logo_inversed_transparent);
        notificationManager.notify(2, notificationBuilder.build());
    }

    /**
     * Setting remaining to -1 clears the busy check in onHandleIntent, so a new action_download is
     * accepted after a failure. setProgress(0, 0, false) removes the progress bar.
     */
    private void notifyDownloadFailed(String errorMessage) {
        setRemaining(-1);
        Intent intent = new Intent("action_failed");
        intent.putExtra("extra_error_msg", errorMessage);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        notificationBuilder
                .setContentText(getString(R.string.downloadFailed))
                .setProgress(0, 0, false)
                .setSmallIcon(R.drawable.dhikrdua_logo_inversed_transparent);
        notificationManager.notify(2, notificationBuilder.build());
    }

    /**
     * With no active network, getActiveNetworkInfo returns null and this is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Progress is the count already fetched: with 5 ids and 3 remaining, the receivers and the
     * notification get 2 of 5.
     */
    private void broadcastProgress() {
        Intent intent = new Intent("action_update_progress");
        intent.putExtra("extra_download_progress", getTotalCount() - getRemaining());
        intent.putExtra("extra_download_max", getTotalCount());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        notificationBuilder.setProgress(getTotalCount(), getTotalCount() - getRemaining(), false);
        notificationManager.notify(2, notificationBuilder.build());
    }

    /**
     * All accessors share the class lock, so a cancel from onHandleIntent and a callback's update
     * never interleave inside one call.
     */
    private static synchronized void setRemaining(int remaining) {
        AudioDownloadService.remaining = remaining;
    }

    /**
     * Returns every dua id the topic-duas provider lists, aliased to _id and ordered ascending by
     * duaID, which is the order cleanUpFiles' binary search needs. A null cursor gives an empty
     * list.
     */
    private ArrayList<Integer> queryDuaIds() {
        ArrayList<Integer> duaIds = new ArrayList<>();
        Cursor cursor = getContentResolver().query(
                DuaProvider.topicDuasUri,
                new String[]{"dua.duaID AS _id"},
                null,
                null,
                "duaID");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                duaIds.add(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            }
            cursor.close();
        }
        return duaIds;
    }

    /**
     * Used before a single-dua download: removes leftover files whose names carry the temp marker.
     */
    private void deleteTempFiles() {
        String[] fileNames = new File(getFilesDir() + getString(R.string.directory_audios)).list();
        if (fileNames != null) {
            for (String fileName : fileNames) {
                if (fileName.contains(getString(R.string.temp_file))) {
                    new File(getFilesDir() + getString(R.string.directory_audios) + fileName).delete();
                }
            }
        }
    }

    /**
     * Runs in a full run before counting. Temp files are removed. For each finished file, the name
     * minus its last four characters is parsed as an id and taken out of duaIds, so only missing
     * files are fetched.
     */
    private void cleanUpFiles() {
        String[] fileNames = new File(getFilesDir() + getString(R.string.directory_audios)).list();
        if (fileNames != null) {
            for (String fileName : fileNames) {
                if (fileName.contains(getString(R.string.temp_file))) {
                    // Delete temp files
                    new File(getFilesDir() + getString(R.string.directory_audios) + fileName).delete();
                } else {
                    // Do not re-download what we already have
                    int duaId = Integer.parseInt(fileName.substring(0, fileName.length() - 4));
                    // binarySearch relies on the sorted order from queryDuaIds; a negative result
                    // means the file's id is not in the list, and the file stays on disk
                    // untouched.
                    int position = Collections.binarySearch(duaIds, duaId);
                    if (position >= 0) {
                        duaIds.remove(position);
                    }
                }
            }
        }
    }

    /**
     * Notification id 2 opens MainActivity on tap; FLAG_CANCEL_CURRENT replaces an earlier pending
     * intent with the same request code. The builder is kept in a field because the progress,
     * completion, failure and cancel steps all change and repost it.
     */
    private void setupNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        notificationManager = NotificationManagerCompat.from(this);
        notificationBuilder = new NotificationCompat.Builder(this)
                .setTicker(getString(R.string.downloadingDuaAudioMsg))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentTitle(getString(R.string.downloadingDuaAudioMsg))
                .setContentText(getString(R.string.downloading))
                .setTicker(getString(R.string.downloading))
                .setContentIntent(pendingNotificationIntent);

    }

    /**
     * Holds the class lock across the read and the write, so a concurrent setRemaining(-1) cannot
     * fall between them.
     */
    private static synchronized void decrementRemaining() {
        setRemaining(getRemaining() - 1);
    }

    private static synchronized int getRemaining() {
        return remaining;
    }

    /**
     * Size of the run; a null list means single-dua mode, counted as 1.
     */
    private int getTotalCount() {
        return (duaIds == null) ? 1 : duaIds.size();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Requests run one at a time on the IntentService worker thread.
        switch (intent.getAction()) {
            case "action_download":
                // A run is already busy; the caller is told so, and nothing new starts.
                if (getRemaining() > 0) {
                    broadcastAction("action_downloading");
                    break;
                }
                if (isNetworkAvailable()) {
                    // The bucket name and audio directory strings are joined into one storage URL.
                    storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(
                            getString(R.string.bucket_name) + getString(R.string.directory_audios));

                    duaId = intent.getIntExtra("extra_download_dua_id", 0);
                    setupNotification();

                    // A positive id fetches just that dua, even if its file is already there;
                    // otherwise every listed dua missing from disk is fetched.
                    if (duaId > 0) {
                        deleteTempFiles();
                        setRemaining(1);
                        broadcastProgress();
                        queueDownload(duaId);
                    } else {
                        duaIds = queryDuaIds();
                        cleanUpFiles();
                        setRemaining(duaIds.size());
                        // Announces 0 of N before the first transfer starts.
                        broadcastProgress();
                        if (duaIds.isEmpty()) {
                            // Every file is already on disk: finish as a completed download.
                            notifyDownloadCompleted();
                        } else {
                            queueDownload(duaIds.get(0));
                        }
                    }
                } else {
                    broadcastAction("action_network_error");
                }
                break;
            case "action_cancel":
                // The transfer already in flight is not stopped. When it finishes, successListener
                // sees remaining below zero and posts the cancelled notification instead of
                // queuing the next id.
                setRemaining(-1);
                broadcastAction("action_cancel");
                break;
        }
    }
}
