package com.dorlara.dhikrdua;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;

import com.dorlara.dhikrdua.model.DataAdapter;

/**
 * Lists the duas that a query on the older database returns (columns _id, dua_heading_eng,
 * dua_arabic). Type 1 is the favourites list.
 */
public class QueryListFragment extends ListFragment {

	private DataAdapter dataAdapter;
	private Cursor cursor;

	public static QueryListFragment newInstance(String sql, int type, String... selectionArgs) {
		QueryListFragment fragment = new QueryListFragment();
		fragment.setArguments(arguments(sql, type, selectionArgs));
		return fragment;
	}

	static Bundle arguments(String sql, int type, String... selectionArgs) {
		Bundle args = new Bundle();
		args.putString("sql", sql);
		args.putInt("type", type);
		args.putStringArray("selection_args", selectionArgs);
		return args;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		setEmptyText(getString(args.getInt("type") == 1 ? R.string.no_favourites : R.string.no_duas_found));

		dataAdapter = new DataAdapter(getActivity());
		dataAdapter.open();
		cursor = dataAdapter.database.rawQuery(args.getString("sql"), args.getStringArray("selection_args"));
		setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, cursor,
				new String[] { "dua_heading_eng", "dua_arabic" },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0));
	}

	@Override
	public void onDestroyView() {
		// The list is made again from a new cursor when the fragment comes back from the back stack.
		setListAdapter(null);
		cursor.close();
		dataAdapter.database.close();
		super.onDestroyView();
	}
}
