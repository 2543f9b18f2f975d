package com.dorlara.dhikrdua.receivers;

import android.content.Context;
import android.content.Intent;

import com.dorlara.dhikrdua.services.DuaOfTheDayService;

import unnamed.da;

/**
 * Each alarm fire ends up here with an explicit intent for DuaOfTheDayService.
 */
public class AlarmReceiver extends da {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent alarmReceiver = new Intent(context, DuaOfTheDayService.class);
        a(context, alarmReceiver);
    }
}
