/*
 * Shows the preferences in R.xml.layout_duaoftheday as a plain preference screen.
 */
package com.dorlara.dhikrdua;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class DuaOfTheDayActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.layout_duaoftheday);
	}
}
