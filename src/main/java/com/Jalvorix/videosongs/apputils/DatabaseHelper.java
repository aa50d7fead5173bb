/*
 * Keeps favourite videos in one SQLite table: insertFavourite writes a row from a LatestModel,
 * deleteFavourite removes rows by songId, isAvalable tests for one, and getFavouriteList reads
 * them all back as models marked "1". Every method names the columns as strings, so a column
 * change must be made in onCreate and in each of them. songId is not unique, so inserting one song
 * twice gives two rows; deleteFavourite removes both and isAvalable returns the first id.
 */
package com.Jalvorix.videosongs.apputils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Jalvorix.videosongs.model.LatestModel;

import java.util.ArrayList;

/**
 * The favourite videos, kept in SQLite.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "videosongs.db";
    /**
     * Raising this runs onUpgrade, which drops the table and with it every saved favourite.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVOURITE = "favourite";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only rise, so ordering by id returns rows in the order they were
        // added.
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, songId TEXT,"
                + " title TEXT, path TEXT, image TEXT, description TEXT, short_desc TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE);
        onCreate(db);
    }

    public void insertFavourite(LatestModel model) {
        ContentValues values = new ContentValues();
        // imageurl and isFavourite are not stored; getFavouriteList leaves imageurl unset and sets
        // isFavourite itself.
        values.put("songId", model.songId);
        values.put("title", model.title);
        values.put("path", model.path);
        values.put("image", model.image);
        values.put("description", model.description);
        values.put("short_desc", model.short_desc);
        getWritableDatabase().insert(TABLE_FAVOURITE, null, values);
    }

    public void deleteFavourite(String songId) {
        getWritableDatabase().delete(TABLE_FAVOURITE, "songId = ?", new String[]{songId});
    }

    /** The stored row's id, or "" when the song isn't a favourite. */
    public String isAvalable(String songId) {
        Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITE, new String[]{"id"}, "songId = ?",
                new String[]{songId}, null, null, null);
        try {
            // Returns "" when no row matches; callers test for an empty string.
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /** Adds every stored favourite to the list given. */
    public void getFavouriteList(ArrayList<LatestModel> list) {
        // Rows are appended without clearing the list, so a caller that reloads must empty it
        // first or get repeats.
        Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITE, null, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                LatestModel model = new LatestModel();
                model.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                model.songId = cursor.getString(cursor.getColumnIndexOrThrow("songId"));
                model.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                model.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
                model.image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
                model.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                model.short_desc = cursor.getString(cursor.getColumnIndexOrThrow("short_desc"));
                // A row exists only for favourites, so each one read back is marked as such.
                model.isFavourite = "1";
                list.add(model);
            }
        } finally {
            cursor.close();
        }
    }
}
