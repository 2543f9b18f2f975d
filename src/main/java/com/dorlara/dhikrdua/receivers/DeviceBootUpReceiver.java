/*
 * When its broadcast arrives, re-schedules the dua of the day through AppPrefs, but only if the
 * dua_of_the_day preference is true; a missing value counts as true.
 */
package com.dorlara.dhikrdua.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppPrefs;

public class DeviceBootUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppPrefs.getBoolean(context, "dua_of_the_day", true)) {
            AppPrefs.scheduleDuaOfTheDay(context);
        }
    }
}
