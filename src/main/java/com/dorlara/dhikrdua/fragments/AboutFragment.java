package com.dorlara.dhikrdua.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlara.dhikrdua.R;
import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompatDividers;

public class AboutFragment extends PreferenceFragmentCompatDividers implements Preference.c {

	@Override
	public void b(Bundle savedInstanceState, String rootKey) {
		c(R.xml.about);

		Preference aboutApp = a((CharSequence) "app_details");
		Preference rateApp = a((CharSequence) "pref_rate_review");
		Preference shareApp = a((CharSequence) "pref_share");
		Preference helpAndFeedback = a((CharSequence) "pref_email");
		Preference aboutDeveloper = a((CharSequence) "pref_about_dev");
		Preference legal = a((CharSequence) "pref_legal");

		aboutApp.a(this);
		rateApp.a(this);
		shareApp.a(this);
		helpAndFeedback.a(this);
		aboutDeveloper.a(this);
		legal.a(this);

	}


	@Override
	public boolean a(Preference preference) {
		switch (preference.z()) {
			case "app_details":
				// show nested preference fragment for app details
				k().f().a().a(4097).
						b(R.id.container, NestedPreferenceFragment.newInstance(0)).a("AboutFragment").a();
				break;
			case "pref_about_dev":
				// show nested preference fragment for developer details
				k().f().a().a(4097).
						b(R.id.container, NestedPreferenceFragment.newInstance(1)).a("AboutFragment").a();
				break;
			case "pref_legal":
				// show nested preference fragment for legal
				k().f().a().a(4097).
						b(R.id.container, NestedPreferenceFragment.newInstance(2)).a("AboutFragment").a();
				break;
			case "pref_rate_review":
				// open play store to see the app detail and give a rating

				try {
					a(new Intent(Intent.ACTION_VIEW, Uri.parse(l().getString(R.string.app_playstoreapp_link))));
				} catch (ActivityNotFoundException anfe) {
					a(new Intent(Intent.ACTION_VIEW, Uri.parse(l().getString(R.string.app_playstore_link))));
				}
				break;
			case "pref_share":
				// allow user to share this application
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, l().getString(R.string.share_app_info) + l().getString(R.string.app_playstore_link));
				shareIntent.setType("text/plain");
				a(Intent.createChooser(shareIntent, l().getString(R.string.share_app)));
				break;
			case "pref_email":
				// show a chooser of apps that can send the email
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", l().getString(R.string.developer_email), null));
				a(Intent.createChooser(intent, l().getString(R.string.send_email)));
				break;
		}
		return true;
	}

	public static class NestedPreferenceFragment extends Fragment {
		private int preferenceNum;
		static NestedPreferenceFragment newInstance(int preferenceNum) {
			NestedPreferenceFragment f = new NestedPreferenceFragment();

			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt("preference_num", preferenceNum);
			f.g(args);

			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = null;

			switch (preferenceNum) {
				case 0:
					// Set the actionbar title
					((AppCompatActivity) k()).h().a(a(R.string.about_app));

					rootView = inflater.inflate(R.layout.about_app, container, false);

					break;
				case 1:
					// Set the actionbar title
					((AppCompatActivity) k()).h().a(a(R.string.about_developer));

					rootView = inflater.inflate(R.layout.about_developer, container, false);

					break;
				case 2:
					// Set the actionbar title
					((AppCompatActivity) k()).h().a(a(R.string.legal_terms));

					rootView = inflater.inflate(R.layout.legal, container, false);

					break;
			}

			return rootView;
		}

		@Override
		public void b(Bundle savedInstanceState) {
			super.b(savedInstanceState);
			preferenceNum = h() != null ? h().getInt("preference_num") : 0;
		}
	}

}
