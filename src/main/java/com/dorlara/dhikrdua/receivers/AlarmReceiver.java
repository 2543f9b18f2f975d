/*
 * On each alarm broadcast, starts DuaOfTheDayService while WakefulBroadcastReceiver holds a wake
 * lock; the service releases it with completeWakefulIntent after its work.
 */
package com.dorlara.dhikrdua.receivers;

import android.content.Context;
import android.content.Intent;

import android.support.v4.content.WakefulBroadcastReceiver;

import com.dorlara.dhikrdua.services.DuaOfTheDayService;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, DuaOfTheDayService.class);
        startWakefulService(context, serviceIntent);
    }
}
