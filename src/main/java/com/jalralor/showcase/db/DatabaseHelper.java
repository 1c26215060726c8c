/*
 * Opens one shared connection to showcase.db, attaches show.db under the name SHOW_DB and makes
 * sure its sup_mast table exists, so callers can query SHOW_DB.sup_mast through the public db
 * field at once.
 */
package com.jalralor.showcase.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's database, with the show's data attached as SHOW_DB. Its rows come from the sync.
 */
public class DatabaseHelper {
    private static DatabaseHelper instance;
    public SQLiteDatabase db;

    private DatabaseHelper(Context context) {
        db = context.openOrCreateDatabase("showcase.db", Context.MODE_PRIVATE, null);
        db.execSQL("ATTACH DATABASE ? AS SHOW_DB", new Object[]{context.getDatabasePath("show.db").getPath()});
        db.execSQL("CREATE TABLE IF NOT EXISTS SHOW_DB.sup_mast (key_id TEXT, title TEXT, custom_text3 TEXT, updated TEXT, " +
                "show_id TEXT, active INTEGER, type INTEGER, status INTEGER, sub_type INTEGER, display_order INTEGER)");
    }

    /**
     * Synchronized so two threads cannot build two connections; the application context is kept,
     * never the caller's activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }
}
