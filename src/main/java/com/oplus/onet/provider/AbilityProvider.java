/*
 * Content provider whose query, insert, delete and update only log a warning and return null or
 * zero, leaving call as the one working entry point. call answers "failed" under the key result
 * when the caller holds neither connectivity permission, and "success" otherwise. For the method
 * getLocalAbility it returns the Bundle built by getLocalAbility after requiring the ability hub's
 * service store to be non-null.
 */
package com.oplus.onet.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.Objects;

import app.ability.AbilityHub;

import app.debug.AppUtils;

public class AbilityProvider extends ContentProvider {
    private static final String TAG = "AbilityProvider";
    private static final String TYPE = "vnd.com.oplus.onet.provider";

    @Override
    public final boolean onCreate() {
        AppUtils.logInfo(TAG, "onCreate");
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        AppUtils.logWarn(TAG, "query not yet implemented");
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        return TYPE;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        AppUtils.logWarn(TAG, "insert not yet implemented");
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        AppUtils.logWarn(TAG, "delete not yet implemented");
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        AppUtils.logWarn(TAG, "update not yet implemented");
        return 0;
    }

    @Override
    public final Bundle call(String method, String arg, Bundle extras) {
        AppUtils.logDebug(TAG, "call method " + method);
        Bundle result = new Bundle();
        // checkCallingPermission returns 0 (PERMISSION_GRANTED) on success, so the denial branch
        // needs both checks to fail; holding either permission is enough.
        if (getContext().checkCallingPermission("com.oplus.onet.permission.CONNECTIVITY") != 0
                && getContext().checkCallingPermission("com.oplus.permission.safe.CONNECTIVITY") != 0) {
            result.putString("result", "failed");
        } else {
            result.putString("result", "success");
            if (!"getLocalAbility".equals(method)) {
                return result;
            }
            // This path returns a fresh Bundle, so the "success" entry set above is not in what
            // the caller receives.
            return this.getLocalAbility();
        }
        return result;
    }

    private Bundle getLocalAbility(){
        // Throws NullPointerException when the service store is null, so such a call ends in an
        // exception instead of a Bundle.
        Objects.requireNonNull(AbilityHub.instance.serviceStore);
        AppUtils.logDebug("PlatformAbilityAdapter", "getLocalAbility: do nothing in the platform!");
        return new Bundle();
    }
}
