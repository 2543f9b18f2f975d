/*
 * Shows a splash layout and queues a delayed runnable, then prepares the database according to the
 * stored preferences. On first use it creates and opens the database and saves the current version
 * code. When the saved version code is lower than the installed one, it deletes the database,
 * creates it again and stores the new code. It sets nextScreen to 2 after either of those paths
 * and to 1 otherwise.
 */
package com.dorlara.dhikrdua;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorlara.dhikrdua.model.DataAdapter;
import com.dorlara.dhikrdua.model.DatabaseConfig;

public class SplashScreenActivity extends Activity {
	
	/** Duration of wait **/
    private final static int splashDelay = 1000;
	
    /**
     * Set during onCreate after the runnable has been posted. The runnable receives this activity.
     */
    int nextScreen = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		        
        // Handler is associated with current thread.
        Handler splashHandler = new Handler();
        // The runnable gets the handler and this activity, and fires splashDelay (1000) ms after
        // posting.
        SplashDelayRunnable splashRunnable = new SplashDelayRunnable(this, splashHandler);
        splashHandler.postDelayed(
        	splashRunnable,
	        splashDelay);
        
        // Stays 1 if the package lookup fails.
        int currentVersionCode = 1;
		try {
			currentVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SplashScreenActivity", e.getMessage());
		}
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// check whether it's the first time ever
		boolean firstTimeUse = sharedPreferences.getBoolean("first_time_use", true);
		// Defaults to 1, so a missing key never counts as older than a version code of 1.
		int savedVersionCode = sharedPreferences.getInt("version_code", 1);
		
		Log.e("SplashScreenActivity", "first_time_use: " + firstTimeUse);
		Log.e("SplashScreenActivity", "1. current version code: " + currentVersionCode + ", saved version code: " + savedVersionCode);
		
		// The first-use flag is false after this branch commits, so later launches go through the
		// version comparison.
		if (firstTimeUse) {	
			DataAdapter databaseAdapter = new DataAdapter(SplashScreenActivity.this);
			databaseAdapter.createDatabase();
    		databaseAdapter.open();
			    		
    		SharedPreferences.Editor editor = sharedPreferences.edit();
    		editor.putBoolean("first_time_use", false);
    		editor.putInt("version_code", currentVersionCode);
    		editor.commit();

			nextScreen = 2;
		} else if (savedVersionCode < currentVersionCode) {
			
			// Example: saved 3, installed 4. The database file is deleted, created again and
			// opened, then 4 is stored.
			DataAdapter databaseAdapter = new DataAdapter(SplashScreenActivity.this);
			
			// drop the old database before creating it again
			databaseAdapter.database.close();
			// A failure to delete is only logged, and creation still follows.
			try {
				Log.e("DataAdapter", "Database deleted! " + databaseAdapter.context.deleteDatabase(DatabaseConfig.DATABASE_NAME));
			} catch (SQLException e) {
				Log.e("DataAdapter", e.toString());
			}
			databaseAdapter.createDatabase();
			databaseAdapter.open();
			Log.e("SplashScreenActivity", "2. current version code: " + currentVersionCode + ", saved version code: " + savedVersionCode);
			
			SharedPreferences.Editor editor = sharedPreferences.edit();
    		editor.putInt("version_code", currentVersionCode);
    		editor.commit();
    		
			nextScreen = 2;
		} else {
			// Same version and not first use, so no database work is done.
			nextScreen = 1;
		}		
	}
	
}
