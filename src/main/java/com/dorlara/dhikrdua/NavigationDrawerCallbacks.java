package com.dorlara.dhikrdua;

/**
 * Implemented by the activity that hosts NavigationDrawerFragment.
 */
public interface NavigationDrawerCallbacks {

	/** Called when the drawer item at this position of nav_drawer_items is selected. */
	void onDrawerItemSelected(int position);
}
