// Stand-in for the Vserv SDK's ad controller (ad service, not rebuilt): caches the request it is given.
package mobi.vserv.android.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashSet;

public class VservAdController {
	private final Context context;
	private final Bundle request;

	public VservAdController(Context context, Bundle request, IAddCallback callback) {
		this.context = context;
		this.request = request;
	}

	/** No ad server: the request is kept in the SDK's "vserv_cached_ad" preferences, replacing the last. */
	@SuppressWarnings("deprecation")
	public void requestAddView() {
		SharedPreferences.Editor cache = context.getSharedPreferences("vserv_cached_ad", Context.MODE_MULTI_PROCESS)
				.edit().clear();
		for (String key : request.keySet()) {
			Object value = request.get(key);
			if (value instanceof Boolean) {
				cache.putBoolean(key, (Boolean) value);
			} else if (value instanceof String[]) {
				cache.putStringSet(key, new HashSet<String>(Arrays.asList((String[]) value)));
			} else {
				cache.putString(key, String.valueOf(value));
			}
		}
		cache.commit();
	}

	public void stopRefresh() {
		// no ad server: nothing refreshes
	}
}
