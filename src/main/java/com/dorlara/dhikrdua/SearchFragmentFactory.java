package com.dorlara.dhikrdua;

import android.support.v4.app.Fragment;

/**
 * Makes the results list of a search: duas whose heading contains the query.
 */
public class SearchFragmentFactory {

	public static Fragment newInstance(String query) {
		return QueryListFragment.newInstance("SELECT e.eachdua_id, e.dua_id AS _id, d.dua_heading_eng, e.dua_arabic, e.fav FROM each_dua e, dua d WHERE e.dua_id = d.dua_id AND d.dua_heading_eng LIKE ? GROUP BY e.dua_id", 2,
				"%" + query + "%");
	}
}
