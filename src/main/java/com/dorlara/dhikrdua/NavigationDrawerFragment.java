package com.dorlara.dhikrdua;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Drawer list fragment. The host must implement NavigationDrawerCallbacks; drawerLayout,
 * drawerView and drawerToggle are set by DuaActivity.onCreate.
 */
public class NavigationDrawerFragment extends
		Fragment {

	/**
	 * A pointer to the current callbacks instance (the DuaActivity).
	 */
	private NavigationDrawerCallbacks mCallbacks;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	android.support.v4.app.ActionBarDrawerToggle drawerToggle;

	DrawerLayout drawerLayout;
	private ListView drawerListView;
	View drawerView;
	
	boolean userLearnedDrawer;
	/**
	 * True only when saved state was restored; DuaActivity then skips opening the drawer.
	 */
	boolean fromSavedInstanceState;

	/**
	 * Index into drawerItems; saved on state save and read back when saved state exists.
	 */
	private int currentSelectedPosition = 0;
	
	String[] drawerItems;
	
	public NavigationDrawerFragment() {
	}
	
	/**
	 * Both null checks guard calls made before the drawer is wired or after the callbacks are
	 * dropped.
	 */
	void selectItem(int position) {
		currentSelectedPosition = position;
		Log.e("selectItem", "mCurrentSelectedPosition: " + currentSelectedPosition);
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onDrawerItemSelected(position);
        }
	}

	// Builds the drawer list.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		drawerListView = (ListView) inflater.inflate(
				R.layout.fragment_navigation_drawer, container,
				false);
		drawerListView
				.setOnItemClickListener(new DrawerItemClickListener(
						this));
		DrawerItemAdapter drawerAdapter = new DrawerItemAdapter(getActionBar().getThemedContext(),
				drawerItems);
		drawerListView.setAdapter(drawerAdapter);
		// Checks the restored position so the list highlight matches the selection.
		drawerListView.setItemChecked(currentSelectedPosition, true);
		
		return drawerListView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast with a clearer message when the host lacks the interface.
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}
	}

	// Reads the drawer state and selects the current item.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to true: a flag never stored counts as learned.
		userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned",
						true);
		
		Log.e("NavigationDrawerFragment", "mCurrentSelectedPosition: " + currentSelectedPosition);
		
		if (savedInstanceState != null) {
			currentSelectedPosition = savedInstanceState
					.getInt("selected_navigation_drawer_position");
			fromSavedInstanceState = true;
		}
		
		// Loaded here, before the drawer list is built from it.
		drawerItems = getResources().getStringArray(R.array.nav_drawer_items);
		
		// Select either the default item (0) or the last selected item.
		selectItem(currentSelectedPosition);
		
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Indicate that this fragment would like to influence the set of
		// actions
		// in the action bar.
		setHasOptionsMenu(true);
	}

	// Saves the selected position.
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This key must match the one read on restore.
		outState.putInt("selected_navigation_drawer_position", currentSelectedPosition);
	}

	// Drops the callbacks reference.
	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped so no callback reaches a detached activity.
		mCallbacks = null;
	}

	// Toggles the start drawer from the home button.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled by the toggle; other items go to the superclass.
		if (drawerToggle.onOptionsItemSelected(item)) {
			// Reports the home press as consumed.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	final android.support.v7.app.ActionBar getActionBar() {
		return ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		drawerToggle.onConfigurationChanged(configuration);
	}

}
