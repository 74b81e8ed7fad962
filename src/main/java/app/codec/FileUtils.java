package app.codec;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/** File helpers for content URIs. */
public final class FileUtils {
    /** The display name of a content URI, else the URI's last path segment; null for a null URI. */
    public static String getFileName(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String name = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return name != null ? name : uri.getLastPathSegment();
    }
}
