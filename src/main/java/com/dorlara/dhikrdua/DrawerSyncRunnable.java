package com.dorlara.dhikrdua;

/**
 * Syncs the drawer toggle's indicator with the drawer's state once the drawer is laid out.
 */
public class DrawerSyncRunnable implements Runnable {

	private final NavigationDrawerFragment fragment;

	public DrawerSyncRunnable(NavigationDrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.drawerToggle.syncState();
	}
}
