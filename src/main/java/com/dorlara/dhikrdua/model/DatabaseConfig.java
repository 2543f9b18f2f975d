package com.dorlara.dhikrdua.model;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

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
		try (InputStream in = context.getAssets().open(DATABASE_SCRIPT);
				Scanner scanner = new Scanner(in, "UTF-8")) {
			for (String statement : scanner.useDelimiter("\\A").next().split(";")) {
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
		} catch (IOException e) {
			throw new SQLException("Cannot read " + DATABASE_SCRIPT, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS each_dua");
		db.execSQL("DROP TABLE IF EXISTS dua");
		onCreate(db);
	}
}
