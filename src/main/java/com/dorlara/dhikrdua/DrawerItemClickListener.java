package com.dorlara.dhikrdua;

import android.view.View;
import android.widget.AdapterView;

/**
 * Selects the clicked drawer item.
 */
public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

	private final NavigationDrawerFragment fragment;

	public DrawerItemClickListener(NavigationDrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.selectItem(position);
	}
}
