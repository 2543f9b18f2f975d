// Stand-in for Firebase Analytics: records and logs each event on this machine; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;
    /** Each logged event as "name Bundle[...]", oldest first. */
    public final List<String> events = new ArrayList<String>();

    /**
     * Any event name is recorded and logged here, while Firebase drops events whose names break
     * its naming rules.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        String event = name + " " + params;
        events.add(event);
        Log.i("FirebaseAnalytics", event);
    }
}
