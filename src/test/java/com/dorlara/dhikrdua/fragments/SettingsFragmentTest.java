/*
 * Hosts SettingsFragment in a bare AppCompatActivity. It checks that the dua-of-the-day time list
 * shows its hour as a summary, and that changing the time or the on/off box reschedules or cancels
 * the daily alarm. The shadow alarm manager records what the fragment schedules, so the test turns
 * the next trigger time back into an hour of the day.
 */
package com.dorlara.dhikrdua.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void timeSummaryFollowsTheHourAndChangesRescheduleOrCancel() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // This is stored before the fragment exists, so the first summary must already reflect it:
        // "15" is shown as 3pm.
        AppPrefs.putString(app, "dua_of_the_day_time", "15");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingsFragment fragment = new SettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListPreference time = (ListPreference) fragment.findPreference("dua_of_the_day_time");
        assertEquals("Daily at 3pm", time.getSummary().toString());

        // One change of value must both rewrite the summary and leave an alarm at hour 12.
        time.setValue("12");
        assertEquals("Daily at 12pm", time.getSummary().toString());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
        // Exactly one alarm shows that the earlier one was replaced, not joined by a second.
        assertEquals(1, alarms.getScheduledAlarms().size());

        CheckBoxPreference on = (CheckBoxPreference) fragment.findPreference("dua_of_the_day");
        // Unchecking must cancel the alarm, leaving none; checking again must bring back exactly
        // one.
        on.setChecked(false);
        assertNull(alarms.peekNextScheduledAlarm());
        on.setChecked(true);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
