package com.dorlara.dhikrdua;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * About screen: opens the app's store page to rate it.
 */
public class RateClickListener implements Preference.OnPreferenceClickListener {

	private final Activity activity;

	public RateClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(activity.getString(R.string.app_playstore_link))));
		return true;
	}
}
