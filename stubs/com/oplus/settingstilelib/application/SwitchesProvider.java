// Stand-in for the vendor settings-tile library (com.oplus.settingstilelib): a ContentProvider through which
// the Settings app lists a package's switch entries, reads their state and flips them.
// Only what this app uses: subclasses return their entries from a(); the provider's authority is given to each entry.
package com.oplus.settingstilelib.application;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.settings.meta.SettingsEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class SwitchesProvider extends ContentProvider {
    /** Lists every entry's meta data under EXTRA_SWITCH_DATA. */
    public static final String METHOD_GET_SWITCH_DATA = "getSwitchData";
    /** arg = switch key; answers EXTRA_SWITCH_CHECKED_STATE. */
    public static final String METHOD_IS_CHECKED = "isChecked";
    /** arg = switch key, extras carry EXTRA_SWITCH_CHECKED_STATE: the new state. */
    public static final String METHOD_ON_CHECKED_CHANGED = "onCheckedChanged";
    public static final String EXTRA_SWITCH_DATA = "switch_data";
    public static final String EXTRA_SWITCH_CHECKED_STATE = "checked_state";

    private final Map<String, SettingsEntry> entries = new LinkedHashMap<>();
    private String authority;

    /** The entries this provider offers. */
    public abstract List<SettingsEntry> a();

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        authority = info.authority;
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private Map<String, SettingsEntry> entries() {
        if (entries.isEmpty()) {
            for (SettingsEntry entry : a()) {
                entry.authority = authority;
                entries.put(entry.getSwitchKey(), entry);
            }
        }
        return entries;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if (METHOD_GET_SWITCH_DATA.equals(method)) {
            ArrayList<Bundle> data = new ArrayList<>();
            for (SettingsEntry entry : entries().values()) {
                data.add(entry.getMetaData());
            }
            result.putParcelableArrayList(EXTRA_SWITCH_DATA, data);
            return result;
        }
        SettingsEntry entry = entries().get(arg);
        if (entry == null) {
            throw new IllegalArgumentException("Unknown switch key: " + arg);
        }
        if (METHOD_IS_CHECKED.equals(method)) {
            result.putBoolean(EXTRA_SWITCH_CHECKED_STATE, entry.isChecked());
        } else if (METHOD_ON_CHECKED_CHANGED.equals(method)) {
            if (extras == null || !extras.containsKey(EXTRA_SWITCH_CHECKED_STATE)) {
                throw new IllegalArgumentException("No " + EXTRA_SWITCH_CHECKED_STATE + " for " + arg);
            }
            entry.setChecked(extras.getBoolean(EXTRA_SWITCH_CHECKED_STATE));
            result.putBoolean(EXTRA_SWITCH_CHECKED_STATE, entry.isChecked());
        } else {
            throw new IllegalArgumentException("Unknown method: " + method);
        }
        return result;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
