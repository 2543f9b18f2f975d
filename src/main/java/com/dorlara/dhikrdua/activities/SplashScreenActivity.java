/*
 * Decides, after a half-second delay on the splash screen, whether to open the tutorial or the
 * main screen, and along the way records first-run and update state, counts launches and flags the
 * rating dialog. checkFirstRunOrUpdate, incrementLaunchCount and maybeShowRatingDialog run in that
 * order inside the delayed Runnable, passing results through static AppPrefs fields and the
 * launchCount field. When ads are not marked removed, it also starts billing setup, whose purchase
 * query writes the remove-ads preference back for later launches.
 */
package com.dorlara.dhikrdua.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dorlara.dhikrdua.R;

import unnamed.AppPrefs;
import unnamed.BillingHelper;
import unnamed.BillingInventory;
import unnamed.BillingResult;
import unnamed.DatabaseInstaller;
import unnamed.PurchaseKeys;

public class SplashScreenActivity extends Activity {
	
	BillingHelper billingHelper;
	private int launchCount;
	
	/**
	 * Runs on first use and after an update: installs the database, applies default preferences,
	 * then writes first_time_use as false and stores the new version code, so the next launch with
	 * the same version skips this setup.
	 */
	private void setupAppState(int currentVersion) {

		new DatabaseInstaller(SplashScreenActivity.this).install();
		AppPrefs.applyDefaults(SplashScreenActivity.this);
		AppPrefs.putBoolean(SplashScreenActivity.this, "first_time_use", false);
		AppPrefs.putInt(SplashScreenActivity.this, "version_code", currentVersion);

	}

	/**
	 * Returns whether the tutorial should be shown. The installed package's versionCode replaces
	 * the resource value, which stays only if the package lookup fails; a stored version of 1 is
	 * assumed when none was saved. Example: saved 3, installed 4, not first use, so setup runs and
	 * true is returned.
	 */
	private boolean checkFirstRunOrUpdate() {

		final int manifestVersion = getResources().getInteger(R.integer.app_version_code);
		int savedVersion = AppPrefs.getInt(this, "version_code", 1);
		int actualVersion = manifestVersion;
		AppPrefs.firstTimeUse = AppPrefs.getBoolean(this, "first_time_use", true);

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			actualVersion = packageInfo.versionCode; //using the installed app's version code
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SplashScreenActivity", e.getMessage());
		}

		if (AppPrefs.firstTimeUse) {
			setupAppState(actualVersion);
		} else if (savedVersion < actualVersion) {
			setupAppState(actualVersion);
			// setupAppState has just stored first_time_use as false, so this true lives only in
			// the static field for this launch; the following launch returns false.
			AppPrefs.firstTimeUse = true; //launch the new features tour after update
		}

		return AppPrefs.firstTimeUse;

	}

	/**
	 * Must run before maybeShowRatingDialog, which reads the updated launchCount field.
	 */
	private void incrementLaunchCount() {
		launchCount = AppPrefs.getInt(this, "app_launch_count", 0);
		launchCount++;
		AppPrefs.putInt(this, "app_launch_count", launchCount);
	}

	private void maybeShowRatingDialog() {
		// The flag is raised only while the stored value is still 3, its default, and only on
		// every fifth launch: counts 5, 10 and 15 qualify, 4 or 6 do not. Only
		// AppPrefs.showRatingDialog is set; no dialog is shown here.
		boolean showDialog = AppPrefs.getInt(this, "show_rating_dialog", 3) == 3;

		if (showDialog && launchCount > 0 && launchCount % 5 == 0) {
			AppPrefs.showRatingDialog = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splashscreen);

		// The Runnable, and the activity starts inside it, run about 500 ms after the layout is
		// set.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean isFirstTimeUse = checkFirstRunOrUpdate();
				incrementLaunchCount();
				maybeShowRatingDialog();

				Boolean adsRemoved = Boolean.valueOf(AppPrefs.isPrefEnabled(SplashScreenActivity.this, "remove_ads_preference"));

				// Navigation below does not wait for billing setup or the purchase query to
				// finish.
				if (!adsRemoved) {
					// compute your public key and store it in base64EncodedPublicKey
					String base64EncodedPublicKey = PurchaseKeys.combineKey("", PurchaseKeys.getKeyPart());
					// Kept in a field so onDestroy can dispose it.
					billingHelper = new BillingHelper(SplashScreenActivity.this, base64EncodedPublicKey);

					// Start setup; the specified listener
					// will be called once setup completes.
					billingHelper.startSetup(new BillingHelper.OnBillingSetupListener() {
						public void onBillingSetupFinished(BillingResult result) {
							if (result.isFailure()) {
								// Oh noes, there was a problem.
								Log.e("SplashScreenActivity", "Problem setting up In-app Billing: " + result);
							} else if (result.isSuccess()) {

								billingHelper.queryPurchases(purchaseListener);
							}
						}
					});
				}

				// finish() in both branches removes the splash screen from the back stack, so
				// pressing back does not return here.
				if (isFirstTimeUse) {
					Intent intent = new Intent(SplashScreenActivity.this, TutorialActivity.class);
					startActivity(intent);
					finish();

				} else if (!isFirstTimeUse) {
					// move to main activity
					Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}

		}, 500);

	}

	/**
	 * Mirrors the remove_ads purchase into remove_ads_preference, so a later launch after a
	 * purchase skips billing setup in onCreate. A failed query leaves the preference as it was.
	 */
	private BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {

		@Override
		public void onPurchaseFinished(BillingResult result, BillingInventory inventory) {
			if (result.isFailure()) {
				Log.e("SplashScreenActivity", "Problem checking up purchased history: " + result);
			} else if (inventory.hasPurchase("remove_ads")) {
				AppPrefs.putBoolean(SplashScreenActivity.this, "remove_ads_preference", true);
			} else if (!inventory.hasPurchase("remove_ads")) {
				AppPrefs.putBoolean(SplashScreenActivity.this, "remove_ads_preference", false);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The null check covers launches where ads were already removed and no helper was created.
		if (billingHelper != null) {
			billingHelper.dispose();
		}
		billingHelper = null;
	}
}
