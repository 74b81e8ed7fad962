/*
 * Reads this app's stored startState from the start-state table by package name, and inserts a
 * packageName/startState row only when the stored value differs from the requested one. A null
 * context, a failed query or a failed insert is logged and swallowed, so no exception reaches the
 * caller.
 */
package env;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.debug.AppUtils;

/** Sets this app's start state (1 keep alive, 0 not) in the accessory framework's start-state table. */
public final class OafStateUtils {
    private static final String TAG = "OafManagerProviderUtils";

    public static void setState(Context context, int startState) {
        if (context == null) {
            AppUtils.logError(TAG, "put: context is null ");
            return;
        }
        String packageName = context.getPackageName();
        AppUtils.logDebug(TAG, "try to setState package = " + packageName + " startState = " + startState);
        // -1 means nothing was read: with no row, no startState column or a failed query, any
        // other requested state goes on to the insert.
        int oldState = -1;
        try (Cursor cursor = context.getContentResolver().query(OafManagerProvider.CONTENT_URI, null, "packageName = ?",
                new String[]{packageName}, null)) {
            // Only the first matching row is read.
            if (cursor != null && cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("startState");
                if (columnIndex >= 0) {
                    oldState = cursor.getInt(columnIndex);
                }
            }
        } catch (Exception e) {
            AppUtils.logError(TAG, "getStartstate exception: " + e);
        }
        // For example, stored 1 and requested 1 returns without writing, while stored 0 and
        // requested 1 inserts.
        if (oldState == startState) {
            AppUtils.logDebug(TAG, "startState is same as oldState, nothing to do.");
            return;
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("packageName", packageName);
            contentValues.put("startState", startState);
            context.getContentResolver().insert(OafManagerProvider.CONTENT_URI, contentValues);
        } catch (Exception e) {
            AppUtils.logError(TAG, "put: error !! can not insert !!");
        }
    }
}
