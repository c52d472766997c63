/*
 * Stores viewed markers in an SQLite table, one row per pair of title string and type string;
 * callers check, add and remove rows by that pair.
 */
package com.qualador.peliculasyserieshd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the content the user has viewed, one row per title and type.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "premium.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_VIEWED = "viewed_content";
    /**
     * Lookup and delete share this selection, so both match on exactly the same title and type.
     */
    private static final String WHERE_VIEWED = "content_title = ? AND content_type = ?";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_VIEWED
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, content_title TEXT, content_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every viewed row is lost before the table is
        // recreated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIEWED);
        onCreate(db);
    }

    public boolean getViewedContent(String title, String type) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_VIEWED, null, WHERE_VIEWED,
                new String[]{title, type}, null, null, null)) {
            // Returns true when at least one row matches; try-with-resources closes the cursor.
            return cursor.moveToFirst();
        }
    }

    public void addViewedContent(ContentValues values, String nullColumnHack) {
        // The values are inserted as given with no uniqueness check, so the same pair can be
        // stored twice; removeViewedContent then deletes every matching row.
        getWritableDatabase().insert(TABLE_VIEWED, nullColumnHack, values);
    }

    public void removeViewedContent(String title, String type) {
        getWritableDatabase().delete(TABLE_VIEWED, WHERE_VIEWED, new String[]{title, type});
    }
}
