package com.dorlara.dhikrdua.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import unnamed.DatabaseInstaller;

/**
 * The older database (tables dua and each_dua): created from the script in assets, dropped and
 * created again on an upgrade.
 */
public class DatabaseConfig extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "older_dua.db";
	static final int DATABASE_VERSION = 1;
	static final String DATABASE_SCRIPT = "older_dua.sql";

	private final Context context;

	public DatabaseConfig(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DatabaseInstaller.executeScript(context, db, DATABASE_SCRIPT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS each_dua");
		db.execSQL("DROP TABLE IF EXISTS dua");
		onCreate(db);
	}
}
