/*
 * Manages the app's SQLite file through SQLiteOpenHelper. onCreate builds the database by running
 * the SQL script from assets. onUpgrade and recreate both go through reinstall, which drops every
 * user table and runs onCreate again. install only forces the helper to open the file, which
 * creates or upgrades it, and then closes it again.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The app's database: created from the shipped script assets/database/dhikrdua.sql.
 */
public class DatabaseInstaller extends SQLiteOpenHelper {

    public static final String TAG = "DatabaseInstaller";
    private static final String DATABASE_NAME = "dhikrdua.db";
    private static final String DATABASE_SCRIPT = "database/dhikrdua.sql";
    /**
     * Raising this number makes the next open call onUpgrade, which throws away all stored rows
     * and runs the script again.
     */
    private static final int DATABASE_VERSION = 1;
    private final Context context;

    public DatabaseInstaller(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /** Opens the database, installing the shipped one on a fresh install or a new version. */
    public void install() {
        getWritableDatabase();
        close();
    }

    /** Drops every table and installs the shipped database again. */
    public void recreate() {
        SQLiteDatabase db = getWritableDatabase();
        // Dropping and rebuilding run in one transaction. If the script throws,
        // setTransactionSuccessful is skipped, and endTransaction rolls back to the old tables.
        db.beginTransaction();
        try {
            reinstall(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void reinstall(SQLiteDatabase db) {
        ArrayList<String> tables = new ArrayList<String>();
        // Lists only user tables, leaving out SQLite's own tables and Android's metadata table.
        // Virtual tables sort first, and IF EXISTS below skips any table already removed together
        // with one of them.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' "
                + "AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata' ORDER BY sql LIKE 'CREATE VIRTUAL%' DESC", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        // All names are read and the cursor is closed before any DROP runs, so the schema never
        // changes under an open query.
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeScript(context, db, DATABASE_SCRIPT);
    }

    /** Runs the statements of a script in assets, each ending with a semicolon at a line's end. */
    public static void executeScript(Context context, SQLiteDatabase db, String script) {
        try (InputStream in = context.getAssets().open(script);
             Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";\\s*\n")) {
            while (statements.hasNext()) {
                String statement = statements.next().trim();
                // Pieces that are only whitespace are skipped instead of being passed to execSQL.
                if (!statement.isEmpty()) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            // An unreadable script becomes an unchecked exception, which aborts onCreate and so
            // the open or recreate that triggered it.
            throw new IllegalStateException("cannot read " + script, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        reinstall(db);
    }
}
