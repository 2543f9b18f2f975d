package com.dorlara.dhikrdua;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * About screen built from preferences: the share, email and rate entries each get their own click
 * listener.
 */
public class AboutActivity extends PreferenceActivity {

	Preference sharePreference;
	/**
	 * These listeners are created while fields initialize, so they hold this activity before
	 * onCreate has run.
	 */
	public Preference.OnPreferenceClickListener shareClickListener = new ShareClickListener(
			this);

	Preference emailPreference;
	public Preference.OnPreferenceClickListener emailClickListener = new EmailClickListener(
			this);
	
	Preference rateReviewPreference;
	public Preference.OnPreferenceClickListener rateClickListener = new RateClickListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The preferences must be inflated first; findPreference returns null for keys not yet
		// loaded.
		addPreferencesFromResource(R.xml.layout_about);
		
		sharePreference = findPreference("pref_share");		
		emailPreference = findPreference("pref_email");
		rateReviewPreference = findPreference("pref_rate_review");
		
		// A key missing from layout_about makes findPreference return null, and these calls then
		// throw NullPointerException.
		sharePreference.setOnPreferenceClickListener(shareClickListener);
		emailPreference.setOnPreferenceClickListener(emailClickListener);
		rateReviewPreference.setOnPreferenceClickListener(rateClickListener);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		case android.R.id.home:
			Intent upIntent = NavUtils.getParentActivityIntent(this);

			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				// This activity is NOT part of this app's task, so create a new
				// task
				// when navigating up, with a synthesized back stack.
				TaskStackBuilder.create(this)
						.addNextIntentWithParentStack(upIntent)
						.startActivities();
			} else {
				// This activity is part of this app's task, so simply
				// navigate up to the logical parent activity.
				NavUtils.navigateUpTo(this, upIntent);
			}
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	
	/**
	 * Enables the home button in the dialog of a nested preference screen
	 * and sets a new OnClickListener on it.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen, preference);
		// Dialog.getActionBar exists only from API level 11, so older versions skip this whole
		// setup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (preference instanceof PreferenceScreen) {
				Dialog dialog = ((PreferenceScreen) preference).getDialog();
				if (dialog != null) {
					android.app.ActionBar bar = dialog.getActionBar();
					bar.setDisplayHomeAsUpEnabled(true);
					View homeBtn = dialog.findViewById(android.R.id.home);
					if (homeBtn != null) {

						// Dialog: App name layout 
						// (hierarchy 1) FrameLayout > LinearLayout > ImageView, TextView
						// (hierarchy 2) ImageView, TextView
						View.OnClickListener dialogClickListener = new DialogHomeClickListener(dialog);
						ViewParent parent = homeBtn.getParent();

						// we are deciding whether the hierarchy is 1 or 2
						if (parent instanceof FrameLayout) {
							ViewGroup container = (ViewGroup) parent.getParent();
							if (container instanceof LinearLayout) {
								((LinearLayout) container).setOnClickListener(dialogClickListener);
							} else
							{
								((FrameLayout) parent).setOnClickListener(dialogClickListener);
							}
						} else 
						{
							homeBtn.setOnClickListener(dialogClickListener);
						}
					}
				}
			}
		}
		// Always returns false, whatever the superclass returned.
		return false;
	}

	
}
