/*
 * Stand-in for the device's media store, whose index the media scanner fills on a device and which
 * Robolectric leaves empty. It answers MediaStore.Files queries from the files that are really on
 * the emulated storage: an in-memory SQLite table filled from a walk of the storage folder when the
 * provider is created, queried with the caller's selection, arguments and order, and deleted from.
 * The start and the tests register it for the media authority; the app's manifest does not name it.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class MediaProvider extends ContentProvider {
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER)");
        add(Environment.getExternalStorageDirectory());
        return true;
    }

    private void add(File file) {
        if (file.isFile()) {
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            values.put("_size", file.length());
            database.insert("files", null, values);
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                add(child);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored, so every collection reads the one files table, unlike the device's
        // provider, which picks rows by the uri.
        return database.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete("files", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored and null comes back, unlike the device's provider, which adds a row
        // and returns its uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
