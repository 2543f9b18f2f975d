package unnamed;

import android.util.Log;

/**
 * The ad library's logger.
 */
public class AdLog {
	private static final String TAG = "AdFalconSDK";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
