/*
 * Robolectric test that launches MainActivity. It checks that the first log line tagged
 * GeneratedPluginRegistrant names the activity's own engine, which shows that plugins are
 * registered with that engine at startup.
 */
package com.dorlara.dhikrdua;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndHandsItsEngineToTheRegistrant() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Registering plugins with " + activity.getFlutterEngine(),
                ShadowLog.getLogsForTag("GeneratedPluginRegistrant").get(0).msg);
    }
}
