package com.dorlara.dhikrdua.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the older database through DatabaseConfig; database is open from construction on.
 */
public class DataAdapter {

	public final Context context;
	public SQLiteDatabase database;
	private final DatabaseConfig databaseConfig;

	public DataAdapter(Context context) {
		this.context = context;
		databaseConfig = new DatabaseConfig(context);
		database = databaseConfig.getReadableDatabase();
	}

	/** Creates the database from its script when it is missing (DatabaseConfig.onCreate). */
	public void createDatabase() {
		database = databaseConfig.getWritableDatabase();
	}

	public void open() {
		database = databaseConfig.getReadableDatabase();
	}
}
