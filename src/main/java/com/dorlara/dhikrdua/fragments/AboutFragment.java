/*
 * Builds the About screen from the about preference XML and routes each of its six entries through
 * one click handler keyed by preference key. Three entries replace the container with a
 * NestedPreferenceFragment chosen by number (0 app details, 1 developer, 2 legal) and add to the
 * back stack; the others start external intents for rating, sharing and email. The nested fragment
 * stores its number in its arguments and picks its layout and action bar title from it.
 */
package com.dorlara.dhikrdua.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlara.dhikrdua.R;
import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompatDividers;

public class AboutFragment extends PreferenceFragmentCompatDividers implements Preference.OnPreferenceClickListener {

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// Every key looked up below must exist in R.xml.about; findPreference returns null for a
		// missing key, and the listener call on it would then throw.
		addPreferencesFromResource(R.xml.about);

		Preference aboutApp = findPreference("app_details");
		Preference rateApp = findPreference("pref_rate_review");
		Preference shareApp = findPreference("pref_share");
		Preference helpAndFeedback = findPreference("pref_email");
		Preference aboutDeveloper = findPreference("pref_about_dev");
		Preference legal = findPreference("pref_legal");

		aboutApp.setOnPreferenceClickListener(this);
		rateApp.setOnPreferenceClickListener(this);
		shareApp.setOnPreferenceClickListener(this);
		helpAndFeedback.setOnPreferenceClickListener(this);
		aboutDeveloper.setOnPreferenceClickListener(this);
		legal.setOnPreferenceClickListener(this);

	}


	@Override
	public boolean onPreferenceClick(Preference preference) {
		switch (preference.getKey()) {
			// Each nested case replaces R.id.container and adds the transaction to the back stack
			// under "AboutFragment", so back returns to this list.
			case "app_details":
				// show nested preference fragment for app details
				getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
						replace(R.id.container, NestedPreferenceFragment.newInstance(0)).addToBackStack("AboutFragment").commit();
				break;
			case "pref_about_dev":
				// show nested preference fragment for developer details
				getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
						replace(R.id.container, NestedPreferenceFragment.newInstance(1)).addToBackStack("AboutFragment").commit();
				break;
			case "pref_legal":
				// show nested preference fragment for legal
				getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
						replace(R.id.container, NestedPreferenceFragment.newInstance(2)).addToBackStack("AboutFragment").commit();
				break;
			case "pref_rate_review":
				// open play store to see the app detail and give a rating

				try {
					// Tries the store app's link first; if no activity can handle it,
					// ActivityNotFoundException falls through to the web link.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_playstoreapp_link))));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_playstore_link))));
				}
				break;
			case "pref_share":
				// allow user to share this application
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				// The shared text is the share blurb followed directly by the store web link, with
				// no separator added here.
				shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_info) + getResources().getString(R.string.app_playstore_link));
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_app)));
				break;
			// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle that scheme,
			// with the developer address as recipient.
			case "pref_email":
				// show a chooser of apps that can send the email
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", getResources().getString(R.string.developer_email), null));
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_email)));
				break;
		}
		return true;
	}

	public static class NestedPreferenceFragment extends Fragment {
		private int preferenceNum;
		/**
		 * The number goes into the arguments bundle rather than a constructor, because the
		 * framework recreates fragments with the no-argument constructor and keeps their
		 * arguments.
		 */
		static NestedPreferenceFragment newInstance(int preferenceNum) {
			NestedPreferenceFragment f = new NestedPreferenceFragment();

			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt("preference_num", preferenceNum);
			f.setArguments(args);

			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = null;

			// preferenceNum is set in onCreate, which runs before onCreateView. Numbers other than
			// 0, 1 or 2 leave rootView null. Each case casts the host to AppCompatActivity to set
			// the title, so the host must be one with a support action bar.
			switch (preferenceNum) {
				case 0:
					// Set the actionbar title
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.about_app));

					rootView = inflater.inflate(R.layout.about_app, container, false);

					break;
				case 1:
					// Set the actionbar title
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.about_developer));

					rootView = inflater.inflate(R.layout.about_developer, container, false);

					break;
				case 2:
					// Set the actionbar title
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.legal_terms));

					rootView = inflater.inflate(R.layout.legal, container, false);

					break;
			}

			return rootView;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without arguments the fragment falls back to 0, the app details view.
			preferenceNum = getArguments() != null ? getArguments().getInt("preference_num") : 0;
		}
	}

}
