// Stand-in for the statistics provider (content://com.oplus.onet.track/events), a
// program of the device that uploads OplusTrack events. It keeps the events inserted into it, in
// order (values appId, logTag, eventID, params); query() lists them, optionally only those whose
// eventID equals the selection argument (selection "eventID=?").
package com.oplus.statistics;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class StatisticsProviderStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.oplus.onet.track";
    private static final String[] COLUMNS = {"_id", "appId", "logTag", "eventID", "params"};

    private final List<Object[]> events = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (!"events".equals(uri.getLastPathSegment()) || values == null) {
            return null;
        }
        long id = events.size() + 1;
        events.add(new Object[] {id, values.getAsString("appId"), values.getAsString("logTag"),
                values.getAsString("eventID"), values.getAsString("params")});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        String eventId = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : null;
        for (Object[] event : events) {
            if (eventId == null || eventId.equals(event[3])) {
                cursor.addRow(event);
            }
        }
        return cursor;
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
