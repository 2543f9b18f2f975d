/*
 * Runs as a JUnit test but works as a launcher. It builds the first intent from the activity
 * system property or from the package's launch intent. Then it repeatedly creates that activity,
 * lets one second of main-looper time pass, prints the screen's name and visible texts, and
 * follows the next activity started. The loop stops when nothing is started or after five screens,
 * so screens that keep opening one another cannot run forever.
 */
package com.dorlara.dhikrdua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test: starts the app in Robolectric from the manifest's
 * launcher (or -Dactivity=.activities.TutorialActivity), follows the screens it opens and prints
 * each one with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        for (int screens = 0; intent != null && screens < 5; screens++) {
            // The class is loaded by name so any screen can be followed. asSubclass fails at once
            // if the intent names a class that is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("On screen: " + screen.getName());
            print(activity.getWindow().getDecorView());
            // The application's shadow records starts made from any activity, including the screen
            // just printed.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void print(View view) {
        // Hidden views and views with no visible area are skipped together with their children, so
        // only what is on screen is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("    " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
