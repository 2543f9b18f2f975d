/*
 * Follows the dua-of-the-day chain from start to end. A boot broadcast makes the receiver schedule
 * a daily repeating alarm at the stored hour, unless the setting is off. Firing that alarm starts
 * DuaOfTheDayService, which the test runs itself because Robolectric only records service starts.
 * The preferences the service stores are then cross-checked against the database and the posted
 * notification, whose tap intent must lead to MainActivity.
 */
package com.dorlara.dhikrdua.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.dorlara.dhikrdua.activities.MainActivity;
import com.dorlara.dhikrdua.services.DuaOfTheDayService;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.AppPrefs;
import unnamed.DatabaseInstaller;

@RunWith(RobolectricTestRunner.class)
public class DuaOfTheDayTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private ShadowAlarmManager.ScheduledAlarm boot() {
        // The broadcast is delivered on the main looper, so idling runs the receiver;
        // peekNextScheduledAlarm returns null when nothing was scheduled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return alarms.peekNextScheduledAlarm();
    }

    @Test
    public void bootSchedulesTheDailyAlarmAtTheStoredHour() {
        AppPrefs.putString(app, "dua_of_the_day_time", "15");
        ShadowAlarmManager.ScheduledAlarm alarm = boot();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(15, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The trigger must lie in the future, so when the test runs at 16:00 the alarm must be for
        // 15:00 the next day.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
    }

    @Test
    public void bootWithTheSettingOffSchedulesNone() {
        AppPrefs.putBoolean(app, "dua_of_the_day", false);
        // With the setting stored as false, boot must schedule nothing, so peekNextScheduledAlarm
        // returns null.
        assertNull(boot());
    }

    @Test
    public void firedAlarmStoresADuaOfTheDayAndPostsItsNotification() {
        // boot() runs with default settings; fireAlarm sends the alarm's pending intent, and the
        // idle delivers it.
        alarms.fireAlarm(boot());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DuaOfTheDayService.class.getName(), started.getComponent().getClassName());
        // The test builds the service with the recorded intent and runs handleIntent
        // synchronously, so the preferences are written before the checks below.
        Robolectric.buildIntentService(DuaOfTheDayService.class, started).create().handleIntent();

        // the stored topic (list entry at the stored position) holds the stored dua in the stored category
        String[] topicIds = AppPrefs.getString(app, "dua_of_the_day_topic_id_list", "").replaceAll("[\\[\\] ]", "").split(",");
        String topicId = topicIds[AppPrefs.getInt(app, "dua_of_the_day_viewpager_position", -1)];
        String topicName = AppPrefs.getString(app, "dua_of_the_day_topic_name", null);
        // One joined query holds only if the topic contains the dua and belongs to the category;
        // it reads en_ columns because the language was never changed.
        try (Cursor row = new DatabaseInstaller(app).getReadableDatabase().rawQuery("SELECT t.en_topicName, d.en_meaning "
                + "FROM topic t, dua d, duaTopic dt, topicCategory tc WHERE t.topicID = ? AND d.duaID = ? AND tc.categoryID = ? "
                + "AND dt.topicID = t.topicID AND dt.duaID = d.duaID AND tc.topicID = t.topicID", new String[]{topicId,
                "" + AppPrefs.getInt(app, "dua_of_the_day_dua_id", 0), "" + AppPrefs.getInt(app, "dua_of_the_day_category_id", 0)})) {
            assertTrue(row.moveToFirst());
            assertEquals(row.getString(0), topicName);
            assertEquals(row.getString(1), AppPrefs.getString(app, "dua_of_the_day_dua_meaning", null));
        }

        // The notification is looked up by id 1, and its text must be the stored topic name.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(topicName, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent exposes the intent inside the notification's pending intent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("dua_of_the_day", open.getAction());
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
