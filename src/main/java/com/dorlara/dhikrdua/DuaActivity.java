/*
 * Hosts the main screen, made of a drawer, a content container and a search view in the action
 * bar. onCreate connects the layout's NavigationDrawerFragment by setting its drawer view, layout
 * and toggle fields directly, then handles the launch intent. onNewIntent handles later search
 * intents the same way. Drawer choices arrive through onDrawerItemSelected, which either swaps a
 * fragment into R.id.container or starts another activity. onBackPressed unwinds the fragment back
 * stack that those swaps build. searchMenuItem is set in onCreateOptionsMenu and read in
 * onNewIntent.
 */
package com.dorlara.dhikrdua;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.dorlara.dhikrdua.providers.SearchSuggestionProvider;

public class DuaActivity extends android.support.v7.app.AppCompatActivity 
						 implements NavigationDrawerCallbacks
{

	private NavigationDrawerFragment drawerFragment;

	private CharSequence title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dua);

		// The fragment comes from the inflated layout. If its onCreate has already run, its
		// selectItem call found drawerLayout still null and skipped closing the drawer.
		drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.nav_drawer);

		// Set up the drawer.
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer fields must be set here, before the toggle and the calls below read them.
		drawerFragment.drawerView = drawerFragment.getActivity().findViewById(R.id.nav_drawer);
		drawerFragment.drawerLayout = drawerLayout;

		// Put the shadow on the side where the start drawer sits.
		Drawable shadow = drawerLayout.getResources().getDrawable(R.drawable.drawer_shadow);
		drawerLayout.setDrawerShadow(shadow, GravityCompat.START);

		// The fragment's getActionBar returns this activity's support action bar, so these calls
		// style this activity's bar.
		android.support.v7.app.ActionBar actionBar = drawerFragment.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		drawerFragment.drawerToggle = new NavigationDrawerToggle(drawerFragment, drawerFragment.getActivity(), drawerFragment.drawerLayout);

		// Only when the drawer has not been learned and no state was restored.
		if (!drawerFragment.userLearnedDrawer && !drawerFragment.fromSavedInstanceState) {
			// The fragment reads userLearnedDrawer with a default of true. The drawer therefore
			// opens here only when that preference is stored as false and nothing was restored.
			drawerFragment.drawerLayout.openDrawer(drawerFragment.drawerView);
		}

		// The runnable is queued on the drawer layout's UI thread, so it runs after onCreate
		// returns, not during it.
		drawerFragment.drawerLayout.post(new DrawerSyncRunnable(drawerFragment));
		// Sends the drawer's open, close and slide events to the toggle that was just built.
		drawerFragment.drawerLayout.setDrawerListener(drawerFragment.drawerToggle);
		
		title = getTitle();
		
		// Handles the intent that started the activity, so a search that launches the app is acted
		// on right away.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent, so later getIntent calls see this search and not the one
		// that launched the activity.
		setIntent(intent);
		
		// searchMenuItem stays null until onCreateOptionsMenu has run, so an intent that arrives
		// earlier skips the collapse step.
		if (searchMenuItem != null) {
			if (MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
				MenuItemCompat.collapseActionView(searchMenuItem);
			} else if (MenuItemCompat.collapseActionView(searchMenuItem)) {
				MenuItemCompat.isActionViewExpanded(searchMenuItem);
			}
		}
		handleIntent(intent);
	}
	
	/**
	 * Accepts both the search and view actions. A null or empty query does nothing. For the query
	 * "sleep", the text is saved to recent suggestions and a search fragment replaces the
	 * container under the back stack name "search".
	 */
	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction()) || Intent.ACTION_VIEW.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			
			if (query != null && query.length() > 0) {
				
				// The authority and mode must match the suggestions provider; the second line is
				// saved as null.
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
		                 "com.example.dhikrdua.provider.SearchSuggestions", SearchSuggestionProvider.DATABASE_MODE_QUERIES | SearchSuggestionProvider.DATABASE_MODE_2LINES);
		         suggestions.saveRecentQuery(query, null);
		         
		         // commitAllowingStateLoss lets the transaction go through even when it runs after
		         // the activity has saved its state. In that case the change can be lost on
		         // restore.
		         getSupportFragmentManager().beginTransaction().replace(R.id.container,
		        		 SearchFragmentFactory.newInstance(query))
		        		 .addToBackStack("search").commitAllowingStateLoss()
		        		 ;
			}
		}
	}

	@Override
	public void onDrawerItemSelected(int position) {
		Fragment target = null;
		Intent intent = null;

		switch (position) {
		case 0:
			target = new DefaultFragment();
			break;
		case 1:
			// Lists one row per dua that has at least one entry with fav = 1.
			target = QueryListFragment.newInstance("SELECT e.eachdua_id, e.dua_id AS _id, d.dua_heading_eng, e.dua_arabic, e.fav FROM each_dua e, dua d WHERE e.dua_id = d.dua_id AND e.fav = 1 GROUP BY e.dua_id", 1);
			break;
		case 2:
			intent = new Intent(this, SettingsActivity.class);
			break;
		case 3:
			intent = new Intent(this, AboutActivity.class);
			break;
		case 4:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getResources().getString(R.string.facebook_page_link)));
			break;
		case 5:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getResources().getString(R.string.app_playstore_link)));
			break;
		default:
			Log.e("DuaActivity", "onNavigationDrawerItemSelected >> position: " + position);
			break;
		}

		if (target != null) {
			// Home (position 0) replaces the content without a back stack entry. Other fragments
			// are pushed, so Back returns to the previous content.
			if (position != 0) {
				getSupportFragmentManager().beginTransaction().replace(R.id.container, target)
				.addToBackStack(null).commit();
			} else {
				getSupportFragmentManager().beginTransaction().replace(R.id.container, target).commit();
			}
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Fragment screens unwind first. For example, home, then favourites: the first Back shows
		// home again, and the second leaves the activity.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		
		// Kept in a field so onNewIntent can collapse the search view later.
		searchMenuItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        
		// Links the view to this activity's searchable configuration, which supplies suggestions
		// and the target of submitted queries.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Keeps the text field expanded instead of starting as an icon.
        searchView.setIconifiedByDefault(false);
        
        // These lookups use the appcompat internal view ids to restyle the search view's text,
        // plates and icons.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView
				.findViewById(R.id.search_src_text);
		searchAutoComplete.setHintTextColor(getResources().getColor(R.color.light_white));
		searchAutoComplete.setTextColor(Color.WHITE);
		searchAutoComplete.setTextSize(16);
		
		// backplate is the background for searching
		View searchplate = searchView.findViewById(R.id.search_plate);
		searchplate.setBackgroundResource(R.drawable.transparent);
		
		// background of the submit area
		View submitplate = searchView.findViewById(R.id.submit_area);
		submitplate.setBackgroundResource(R.drawable.transparent);
		        
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.clear_search);
		
        ImageView voiceButton = (ImageView) searchView.findViewById(R.id.search_voice_btn);
        voiceButton.setImageResource(R.drawable.ic_action_mic);
        
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.ic_action_search);
		            
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onSearchRequested() {
		// show default search UI
		return super.onSearchRequested();
	}

	/**
	 * Null until onCreateOptionsMenu runs.
	 */
	MenuItem searchMenuItem;

}
