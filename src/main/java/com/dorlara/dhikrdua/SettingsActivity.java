package com.dorlara.dhikrdua;

import android.app.ActionBar;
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
 * Settings from layout_settings; home navigates up, and nested screens get a working home button.
 */
public class SettingsActivity extends PreferenceActivity {
	      
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);		
		addPreferencesFromResource(R.xml.layout_settings);	
				
        // getActionBar exists only from API level 11; older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	 ActionBar bar = getActionBar();
             // Both calls are needed: one makes the icon clickable, the other shows the up
             // indicator.
             bar.setHomeButtonEnabled(true);
             bar.setDisplayHomeAsUpEnabled(true);
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		switch (item.getItemId())
	    {
	        case android.R.id.home:
	        	Intent upIntent = NavUtils.getParentActivityIntent(this);             
	            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
	                // This activity is NOT part of this app's task, so create a new task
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
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
	    super.onPreferenceTreeClick(preferenceScreen, preference);
	    // Dialog action bars need API level 11 or higher.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    {
	        if (preference instanceof PreferenceScreen)
	        {
	            Dialog dialog = ((PreferenceScreen) preference).getDialog();
	            if (dialog != null)
	            {
	                android.app.ActionBar bar = dialog.getActionBar();
	                bar.setDisplayHomeAsUpEnabled(true);
	                View homeBtn = dialog.findViewById(android.R.id.home);
	                if (homeBtn != null)
	                {
	                	// Settings: App name layout 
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
