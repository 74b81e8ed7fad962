// Stand-in for the accessory framework's app start-state table
// (content://com.heytap.accessory.oafmanager/start_state), which the framework owns and reads to keep apps alive.
// It keeps one row per package (columns packageName, startState): a query with selection "packageName = ?" gives
// that package's row, no selection gives all rows; an insert replaces the package's row.
package com.heytap.accessory;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StartStateProviderStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.heytap.accessory.oafmanager";
    private static final String[] COLUMNS = {"packageName", "startState"};

    private final Map<String, Integer> states = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        String packageName = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : null;
        for (Map.Entry<String, Integer> row : states.entrySet()) {
            if (packageName == null || packageName.equals(row.getKey())) {
                cursor.addRow(new Object[] {row.getKey(), row.getValue()});
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String packageName = values == null ? null : values.getAsString("packageName");
        Integer startState = values == null ? null : values.getAsInteger("startState");
        if (packageName == null || startState == null) {
            return null;
        }
        states.put(packageName, startState);
        return Uri.withAppendedPath(uri, packageName);
    }

    @Override
    public String getType(Uri uri) {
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
