/*
 * Content provider whose query, insert, delete and update only log and return null or zero, so
 * call carries all behavior. call first requires one of two connectivity permissions. It then
 * either clears every senseless-connection blacklist when the extras ask for it, or, for
 * getLocalTotalAbility, parses the local full ability JSON into an AbilityDetail. In that case it
 * returns the ability value together with the account version and hash and the three blacklists.
 * Failures come back as negative codes under onet_ability_error_code: -1 no permission, -2 unknown
 * method, -3 no local ability.
 */
package com.oplus.onet.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.oplus.onet.senseless.SenselessConnectionManager;

import java.util.ArrayList;

import app.ability.AbilityDetail;
import app.ability.AbilityHub;

import app.debug.AppUtils;

import app.onet.account.AccountManager;

public class LocalAbilityProvider extends ContentProvider {
    /**
     * Shares its log tag with AbilityProvider, so log lines from the two providers are tagged
     * alike.
     */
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
        AppUtils.logDebug(TAG, "LocalAbilityProvider: call method = " + method
                + ", arg = " + arg + ", extras = " + extras);
        Gson myGson = new Gson();
        Bundle result = new Bundle();
        if (getContext().checkCallingPermission("com.oplus.onet.permission.CONNECTIVITY")
                != PackageManager.PERMISSION_GRANTED
                && getContext().checkCallingPermission("com.oplus.permission.safe.CONNECTIVITY")
                != PackageManager.PERMISSION_GRANTED) {
            AppUtils.logWarn(TAG, "LocalAbilityProvider: no permission");
            result.putInt("onet_ability_error_code", -1);
            return result;
        }

        // A "removeBlackList" value of 5 clears every senseless-connection blacklist
        if (extras != null && extras.getInt("removeBlackList", 0) == 5) {
            // This check runs before the method name is looked at, so any method with this extra
            // clears the lists and gets back an empty Bundle with no error code.
            SenselessConnectionManager manager = SenselessConnectionManager.getInstance();
            AppUtils.logDebug("SenselessConnectionManager", "track_senseless removeAllBlacklist");
            manager.clearList(manager.getBlacklistIds());
            manager.clearList(manager.getBlacklistPrefixes());
            manager.clearList(manager.getBlacklistValues());
            manager.clearPreferences("senseless_blacklist_by_adv");
            manager.clearPreferences("senseless_blacklist_by_user");
            return result;
        }
        // Any other method name, including null, gets -2.
        if (!"getLocalTotalAbility".equals(method)) {
            AppUtils.logDebug(TAG, "LocalAbilityProvider: method = " + method);
            result.putInt("onet_ability_error_code", -2);
            return result;
        }
        String stringAbility = AbilityHub.instance.abilityManager.getLocalFullAbility();
        // An empty string counts as missing just like null, giving -3.
        if (stringAbility == null || stringAbility.isEmpty()) {
            AppUtils.logDebug(TAG, "LocalAbilityProvider: localFullAbility is null!");
            result.putInt("onet_ability_error_code", -3);
            return result;
        }
        AppUtils.logDebug(TAG, "LocalAbilityProvider: localFullAbility = " + stringAbility);
        // Gson throws JsonSyntaxException on malformed JSON, which leaves call uncaught; a literal
        // JSON null parses to null, and getAbility then throws NullPointerException.
        result.putInt("onet_ability_total_ability",
                myGson.fromJson(stringAbility, AbilityDetail.class).getAbility());
        AccountManager accountManager = AccountManager.InstanceHolder.INSTANCE;
        result.putByte("AccountVersion", accountManager.accountVersion);
        result.putByteArray("AccountHash", accountManager.accountHash);

        SenselessConnectionManager userManager = SenselessConnectionManager.getInstance();
        AppUtils.logDebug("SenselessConnectionManager", "track_senseless  getBlacklistAsUser");
        ArrayList<String> userBlacklist = new ArrayList<>();
        // The ids are copied into an ArrayList because putStringArrayList requires that type,
        // while getBlacklistIds only has to be iterable.
        for (String user : userManager.getBlacklistIds()) {
            userBlacklist.add(user);
        }
        result.putStringArrayList("getBlackListAsUser", userBlacklist);

        SenselessConnectionManager byteManager = SenselessConnectionManager.getInstance();
        AppUtils.logDebug("SenselessConnectionManager", "track_senseless  getBlacklistAsDvdByte");
        ArrayList<String> byteDvdBlacklist = new ArrayList<>();
        for (Byte index : byteManager.getBlacklistPrefixes()) {
            // Each prefix byte becomes its signed decimal text, for example byte 0xF0 becomes
            // "-16".
            byteDvdBlacklist.add(String.valueOf(index.byteValue()));
        }
        result.putStringArrayList("getBlackListAsByteDvd", byteDvdBlacklist);

        SenselessConnectionManager dvdManager = SenselessConnectionManager.getInstance();
        AppUtils.logDebug("SenselessConnectionManager", "track_senseless  getBlacklistAsDvd");
        // The values are put in directly as parcelables, so getBlacklistValues has to return an
        // ArrayList of Parcelable items.
        result.putParcelableArrayList("getBlackListAsDvd", dvdManager.getBlacklistValues());
        return result;
    }
}
