/*
 * Stand-in for Google services' settings provider, content://com.google.android.gsf.gservices,
 * which a device has and Robolectric does not. It answers the keys asked for in the selection
 * arguments; android_id is this device's id, a decimal number made once per provider. Tests and
 * the start runner register it as the host would.
 */
package com.google.android.gsf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.security.SecureRandom;

public class GservicesProvider extends ContentProvider {
    private final String androidId = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"});
        for (String key : selectionArgs)
            cursor.addRow(new Object[] {key, "android_id".equals(key) ? androidId : null});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
