package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.preference.PreferenceManager;

import com.dorlara.dhikrdua.R;
import com.dorlara.dhikrdua.receivers.AlarmReceiver;

import java.util.Calendar;

/**
 * The app's settings (the default shared preferences) and the state the player service shares
 * with the screens.
 */
public class AppPrefs {

    public static final int sdkVersion = Build.VERSION.SDK_INT;
    public static boolean firstTimeUse;
    public static boolean showRatingDialog;
    public static boolean autoPlay = true;
    public static boolean playRequested;
    /** 0 stopped, 1 playing, 2 paused. */
    public static int playbackState;
    public static int currentDuaId;
    public static int currentIndex;
    public static int currentPosition;
    public static int duration;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isPrefEnabled(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static void applyDefaults(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.settings, true);
    }

    private static PendingIntent duaOfTheDayIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
    }

    /** A daily alarm at the hour of dua_of_the_day_time that fires AlarmReceiver. */
    public static void scheduleDuaOfTheDay(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(getString(context, "dua_of_the_day_time",
                context.getString(R.string.duaOftheDayTime_default))));
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, duaOfTheDayIntent(context));
    }

    public static void cancelDuaOfTheDay(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(duaOfTheDayIntent(context));
    }
}
