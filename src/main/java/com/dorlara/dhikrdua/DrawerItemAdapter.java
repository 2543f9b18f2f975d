package com.dorlara.dhikrdua;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One checkable row per drawer item.
 */
public class DrawerItemAdapter extends ArrayAdapter<String> {

	public DrawerItemAdapter(Context context, String[] drawerItems) {
		super(context, android.R.layout.simple_list_item_activated_1, android.R.id.text1, drawerItems);
	}
}
