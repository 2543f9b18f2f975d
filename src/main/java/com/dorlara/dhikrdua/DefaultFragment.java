package com.dorlara.dhikrdua;

/**
 * The home list: every dua of the older database.
 */
public class DefaultFragment extends QueryListFragment {

	public DefaultFragment() {
		setArguments(arguments("SELECT e.eachdua_id, e.dua_id AS _id, d.dua_heading_eng, e.dua_arabic, e.fav FROM each_dua e, dua d WHERE e.dua_id = d.dua_id GROUP BY e.dua_id", 0));
	}
}
