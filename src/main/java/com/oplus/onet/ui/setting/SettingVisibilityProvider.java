/*
 * Content provider that answers only the "getVisibilityAttr" call, reporting item_visible as 0.
 * Every query, type lookup, insert, delete and update returns null or 0.
 */
package com.oplus.onet.ui.setting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class SettingVisibilityProvider extends ContentProvider {

    @Override
    public final boolean onCreate() {
        // There is nothing to set up, and returning true marks the provider as loaded.
        return true;
    }

    @Override
    public final Bundle call(String id, String v, Bundle extra) {
        Bundle result = new Bundle();
        // Any other method name gets back an empty bundle.
        if("getVisibilityAttr".equals(id)) {
            result.putInt("com.oplus.settings.item_visible", 0);
        }
        return result;
    }

    @Override
    public final Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
