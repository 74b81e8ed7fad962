// Stand-in for the ROM update provider (content://com.oplus.romupdate.provider.db/update_list),
// another program on the device. It serves the configs given to it: each row is a filter name with
// a version and an xml text, put in with insert() (values filtername, version, xml); a later insert
// of the same filter name replaces the row. query() answers selections of the form
// filtername="NAME" or filtername=? with the name as argument.
package com.oplus.romupdate;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RomUpdateProviderStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.oplus.romupdate.provider.db";
    private static final Pattern FILTER = Pattern.compile("\\s*filtername\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|(\\?))\\s*");

    private final Map<String, Object[]> rows = new ConcurrentHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] {"filtername", "version", "xml"};
        MatrixCursor cursor = new MatrixCursor(columns);
        String name = filterName(selection, selectionArgs);
        for (Map.Entry<String, Object[]> row : rows.entrySet()) {
            if (name != null && !name.equals(row.getKey())) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case "filtername":
                        values[i] = row.getKey();
                        break;
                    case "version":
                        values[i] = row.getValue()[0];
                        break;
                    case "xml":
                        values[i] = row.getValue()[1];
                        break;
                    default:
                        throw new IllegalArgumentException("no column " + columns[i]);
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Null selects every row; a selection that is not a filter name selects none. */
    private static String filterName(String selection, String[] args) {
        if (selection == null) {
            return null;
        }
        Matcher m = FILTER.matcher(selection);
        if (!m.matches()) {
            return "";
        }
        if (m.group(3) != null) {
            return args != null && args.length > 0 ? args[0] : "";
        }
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString("filtername");
        Integer version = values.getAsInteger("version");
        if (name == null || version == null) {
            throw new IllegalArgumentException("filtername and version are needed");
        }
        rows.put(name, new Object[] {version, values.getAsString("xml")});
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, name);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String name = filterName(selection, selectionArgs);
        if (name == null || !rows.containsKey(name)) {
            return 0;
        }
        ContentValues merged = new ContentValues(values);
        merged.put("filtername", name);
        if (!merged.containsKey("version")) {
            merged.put("version", (Integer) rows.get(name)[0]);
        }
        insert(uri, merged);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String name = filterName(selection, selectionArgs);
        if (name == null) {
            int n = rows.size();
            rows.clear();
            return n;
        }
        return rows.remove(name) != null ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/update_list";
    }
}
