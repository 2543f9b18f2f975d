/*
 * Receives a broadcast and takes no action on it, as onReceive is empty.
 */
package com.dorlara.dhikrdua.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioBecomeNoisyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
