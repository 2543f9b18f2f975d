package com.dorlara.dhikrdua;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;

/**
 * About screen: shares the app's store link through a chooser.
 */
public class ShareClickListener implements Preference.OnPreferenceClickListener {

	private final Activity activity;

	public ShareClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_playstore_link));
		activity.startActivity(Intent.createChooser(shareIntent, preference.getTitle()));
		return true;
	}
}
