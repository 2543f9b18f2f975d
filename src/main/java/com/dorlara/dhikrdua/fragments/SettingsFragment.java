/*
 * Shows the settings screen from an XML resource and keeps a daily dua reminder in step with it.
 * When the screen is ready, the saved hour is read as a string, parsed, turned into a 12-hour
 * label and appended to the time entry's summary, and the same happens whenever the stored time
 * changes. While the fragment is resumed it listens for preference changes. Turning the reminder
 * on or off schedules or cancels it through AppPrefs, and a new time reschedules it only while the
 * reminder is on.
 */
package com.dorlara.dhikrdua.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.util.Log;

import com.dorlara.dhikrdua.R;
import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompatDividers;

import unnamed.AppPrefs;

public class SettingsFragment extends PreferenceFragmentCompatDividers
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    // Turns a 24-hour value into a 12-hour label with an am/pm suffix
    private String formatHour(int hour) {
        // Traced: 9 gives "9am", 12 gives "12pm", 13 gives "1pm", 0 gives "0am", and 24 falls to
        // the last branch as "12am".
        String label;
        if (hour < 12)
            label = hour + "am";
        else if (hour == 12)
            label = hour + "pm";
        else if (hour > 12 && hour < 24)
            label = (hour - 12) + "pm";
        else
            label = (hour - 12) + "am";
        return label;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Preference dialogPreference = findPreference("dua_of_the_day_time");
        // The preference holds the hour as a string, so it is parsed here; Integer.valueOf throws
        // NumberFormatException if the stored text is not a whole number.
        int duaOfTheDayTime = Integer.valueOf(AppPrefs.getStringPreference(getActivity(), "dua_of_the_day_time",
                getString(R.string.duaOftheDayTime_default)));
        String time = formatHour(duaOfTheDayTime);
        dialogPreference.setSummary(getResources().getString(R.string.duaOftheDayTime_detail) + " " + time);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        int duaOfTheDayTime;
        switch (key) {
            case "dua_of_the_day":
                // A missing value counts as on, the same default the time case below uses when it
                // checks whether to reschedule.
                if (sharedPreferences.getBoolean(key, true))
                    AppPrefs.scheduleDuaOfTheDay(getActivity());
                else
                    AppPrefs.cancelDuaOfTheDay(getActivity());
                break;
            case "dua_of_the_day_time":
                if (sharedPreferences.getBoolean("dua_of_the_day", true)) {
                    // Cancelling before scheduling again drops the reminder set for the old hour,
                    // so only the new hour takes effect.
                    AppPrefs.cancelDuaOfTheDay(getActivity());
                    AppPrefs.scheduleDuaOfTheDay(getActivity());
                }
                Preference dialogPreference = findPreference(key);
                duaOfTheDayTime = Integer.valueOf(AppPrefs.getStringPreference(getActivity(), "dua_of_the_day_time",
                        getString(R.string.duaOftheDayTime_default)));
                String time = formatHour(duaOfTheDayTime);
                dialogPreference.setSummary(getResources().getString(R.string.duaOftheDayTime_detail) + " " + time);
                break;
            default:
                Log.e("SettingsFragment", "onSharedPreferenceChanged Key: " + key);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause(), so changes are only heard between those two calls.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(SettingsFragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(SettingsFragment.this);
    }
}
