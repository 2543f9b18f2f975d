package com.dorlara.dhikrdua;

import android.content.Intent;
import android.os.Handler;

/**
 * Opens the screen that the splash's nextScreen names (2: its tutorial, 1: DuaActivity) and
 * closes the splash.
 */
public class SplashDelayRunnable implements Runnable {

	private final SplashScreenActivity activity;

	public SplashDelayRunnable(SplashScreenActivity activity, Handler handler) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.nextScreen == 2) {
			activity.startActivity(new Intent(activity, TutorialActivity.class));
		} else if (activity.nextScreen == 1) {
			activity.startActivity(new Intent(activity, DuaActivity.class));
		}
		activity.finish();
	}
}
