package com.dorlara.dhikrdua;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Ties the action bar's home button to the drawer; opening the drawer once marks it as learned.
 */
public class NavigationDrawerToggle extends ActionBarDrawerToggle {

	private final NavigationDrawerFragment fragment;

	public NavigationDrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout) {
		super(activity, drawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		this.fragment = fragment;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		if (!fragment.isAdded()) {
			return;
		}
		if (!fragment.userLearnedDrawer) {
			fragment.userLearnedDrawer = true;
			PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit()
					.putBoolean("navigation_drawer_learned", true).commit();
		}
		fragment.getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		if (fragment.isAdded()) {
			fragment.getActivity().supportInvalidateOptionsMenu();
		}
	}
}
