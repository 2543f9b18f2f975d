package com.dorlara.dhikrdua;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * About screen: writes an email to the developer through a chooser.
 */
public class EmailClickListener implements Preference.OnPreferenceClickListener {

	private final Activity activity;

	public EmailClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.fromParts("mailto", activity.getString(R.string.developer_email), null));
		activity.startActivity(Intent.createChooser(intent, preference.getTitle()));
		return true;
	}
}
