package com.dorlara.dhikrdua;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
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
	private void selectItem(int position) {
		currentSelectedPosition = position;
		Log.e("selectItem", "mCurrentSelectedPosition: " + currentSelectedPosition);
        if (drawerLayout != null) {
            drawerLayout.f(drawerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onDrawerItemSelected(position);
        }
	}

	// Builds the drawer list.
	@Override
	public View a(LayoutInflater inflater, ViewGroup container) {
		drawerListView = (ListView) inflater.inflate(
				R.layout.fragment_navigation_drawer, container,
				false);
		drawerListView
				.setOnItemClickListener(new DrawerItemClickListener(
						this));
		DrawerItemAdapter drawerAdapter = new DrawerItemAdapter(getActionBar().b(),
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
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
		// Defaults to true: a flag never stored counts as learned.
		userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(t).getBoolean("navigation_drawer_learned",
						true);
		
		Log.e("NavigationDrawerFragment", "mCurrentSelectedPosition: " + currentSelectedPosition);
		
		if (savedInstanceState != null) {
			currentSelectedPosition = savedInstanceState
					.getInt("selected_navigation_drawer_position");
			fromSavedInstanceState = true;
		}
		
		// Loaded here, before the drawer list is built from it.
		drawerItems = a().getStringArray(R.array.nav_drawer_items);
		
		// Select either the default item (0) or the last selected item.
		selectItem(currentSelectedPosition);
		
	}


	@Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);

		// Indicate that this fragment would like to influence the set of
		// actions
		// in the action bar.
		if (!D) {
			D = true;
			if (b() && !z) {
				t.b();
			}
		}
	}

	// Saves the selected position.
	@Override
	public void d(Bundle outState) {
		super.d(outState);
		// This key must match the one read on restore.
		outState.putInt("selected_navigation_drawer_position", currentSelectedPosition);
	}

	// Drops the callbacks reference.
	@Override
	public void j() {
		super.j();
		// Dropped so no callback reaches a detached activity.
		mCallbacks = null;
	}

	// Toggles the start drawer from the home button.
	@Override
	public boolean a(MenuItem item) {
		android.support.v4.app.ActionBarDrawerToggle actionbarDrawerToggle = drawerToggle;
		
		boolean drawHit = false;
		// Only the home item is handled here; other items go to the superclass.
		if (item != null && item.getItemId() == android.R.id.home && actionbarDrawerToggle.c) {
			View drawerview = actionbarDrawerToggle.b.a(Gravity.START);
			
			if(drawerview != null) {
				// With no START drawer, drawHit stays false and the else branch throws
				// IllegalArgumentException.
				drawHit = DrawerLayout.g(drawerview);
			} else {
				drawHit = false;
			}
			
			if (drawHit) {
				DrawerLayout dl = actionbarDrawerToggle.b;
				
				View drawerView = dl.a(Gravity.START);
		        if (drawerView != null) {
		        	dl.f(drawerView);
		        } else {
		            throw new IllegalArgumentException("No drawer view found with gravity " +
		                    DrawerLayout.b(Gravity.START));
		        }
			} else {	
				DrawerLayout dl = actionbarDrawerToggle.b;
						
		        View drawerView = dl.a(Gravity.START);
		        if (drawerView != null) {
		        	dl.e(drawerView);
		        } else {
		            throw new IllegalArgumentException("No drawer view found with gravity " +
		                    DrawerLayout.b(Gravity.START));
		        }
			}
	        
			// Reports the home press as consumed.
			return true;
		}

		return super.a(item);
	}

	final android.support.v7.app.ActionBar getActionBar() {
		return ((android.support.v7.a.f) t).n.b();
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		android.support.v4.app.ActionBarDrawerToggle actionbarDrawerToggle = drawerToggle;		
		actionbarDrawerToggle.d = actionbarDrawerToggle.b();
		actionbarDrawerToggle.e = actionbarDrawerToggle.a.getResources().getDrawable(actionbarDrawerToggle.f);
		
		actionbarDrawerToggle.a();
	}

}
