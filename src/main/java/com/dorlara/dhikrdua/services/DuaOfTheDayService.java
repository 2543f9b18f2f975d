/*
 * Picks a random dua of the day from the provider, stores its details in AppPrefs along with the
 * topic list needed to open it, and posts notification id 1. Each start comes through
 * AlarmReceiver's wakeful start; onHandleIntent does the work and then releases that wake lock.
 * Tapping the notification opens MainActivity with the action dua_of_the_day.
 */
package com.dorlara.dhikrdua.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.dorlara.dhikrdua.R;
import com.dorlara.dhikrdua.activities.MainActivity;
import com.dorlara.dhikrdua.providers.DuaProvider;
import com.dorlara.dhikrdua.receivers.AlarmReceiver;

import java.util.ArrayList;
import java.util.Random;

import unnamed.AppPrefs;

public class DuaOfTheDayService extends IntentService {

    public DuaOfTheDayService() {
        super(DuaOfTheDayService.class.getSimpleName());
    }

    /**
     * The random row fixes the category, topic, dua, names and meaning. A second pass over all
     * rows then collects topic ids in cursor order, adding one only when it differs from the
     * previous row, so a topic appears once only if its rows are adjacent. Example: topics 4, 4,
     * 7, 7, 9 give [4, 7, 9], and a chosen topic 7 sets position to 1.
     */
    private void saveDuaOfTheDay() {
        Cursor duaOfTheDayCursor = getContentResolver().query(DuaProvider.duaOfTheDayUri, null, null, null, null);
        if (duaOfTheDayCursor != null) {
            // position first holds the random row index in [0, count); after the loop it holds the
            // chosen topic's index in the list instead.
            int position = new Random().nextInt(duaOfTheDayCursor.getCount());
            if (duaOfTheDayCursor.moveToPosition(position)) {
                int categoryId = duaOfTheDayCursor.getInt(duaOfTheDayCursor.getColumnIndexOrThrow("_id"));
                int topicId = duaOfTheDayCursor.getInt(duaOfTheDayCursor.getColumnIndexOrThrow("topicID"));
                int duaId = duaOfTheDayCursor.getInt(duaOfTheDayCursor.getColumnIndexOrThrow("duaID"));
                String categoryName = duaOfTheDayCursor.getString(duaOfTheDayCursor.getColumnIndexOrThrow("categoryName"));
                String topicName = duaOfTheDayCursor.getString(duaOfTheDayCursor.getColumnIndexOrThrow("topicName"));
                String duaMeaning = duaOfTheDayCursor.getString(duaOfTheDayCursor.getColumnIndexOrThrow("meaning"));

                AppPrefs.putInt(this, "dua_of_the_day_category_id", categoryId);
                AppPrefs.putInt(this, "dua_of_the_day_dua_id", duaId);
                AppPrefs.putString(this, "dua_of_the_day_category_name", categoryName);
                AppPrefs.putString(this, "dua_of_the_day_topic_name", topicName);
                AppPrefs.putString(this, "dua_of_the_day_dua_meaning", duaMeaning);

                ArrayList<Integer> topicIdList = new ArrayList<Integer>();
                int topicIdTemp = 0;
                // Rewinds to before the first row, so moveToNext visits every row.
                duaOfTheDayCursor.moveToPosition(-1);
                while (duaOfTheDayCursor.moveToNext()) {
                    if (topicIdTemp != duaOfTheDayCursor.getInt(duaOfTheDayCursor.getColumnIndexOrThrow("topicID"))) {
                        topicIdTemp = duaOfTheDayCursor.getInt(duaOfTheDayCursor.getColumnIndexOrThrow("topicID"));
                        topicIdList.add(topicIdTemp);
                        if (topicIdTemp == topicId) {
                            position = topicIdList.indexOf(topicIdTemp);
                        }
                    }
                }

                AppPrefs.putInt(this, "dua_of_the_day_viewpager_position", position);
                // Stored as the list's toString form, such as "[4, 7, 9]".
                AppPrefs.putString(this, "dua_of_the_day_topic_id_list", topicIdList.toString());

                showNotification(topicName, duaMeaning);
                duaOfTheDayCursor.close();
            }
        }
    }

    private void showNotification(String topicName, String duaMeaning) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("dua_of_the_day").setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Auto-cancel removes the notification on tap. The light blinks colorPrimary, on for 5000
        // ms and off for 5000 ms, with the default notification sound.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setTicker(getResources().getString(R.string.duaOfTheDay))
                .setSmallIcon(R.drawable.dhikrdua_logo_inversed_transparent)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentTitle(getResources().getString(R.string.duaOfTheDay))
                .setContentText(topicName)
                .setSubText(duaMeaning)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .setContentIntent(pendingNotificationIntent)
                .setLights(ContextCompat.getColor(this, R.color.colorPrimary), 5000, 5000);

        NotificationManagerCompat nmc = NotificationManagerCompat.from(this);
        nmc.notify(1, notificationBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        saveDuaOfTheDay();
        // Releasing only after the work keeps the device awake until the dua is saved and the
        // notification posted.
        AlarmReceiver.completeWakefulIntent(intent);
    }
}
