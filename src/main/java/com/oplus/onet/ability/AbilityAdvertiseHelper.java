/*
 * Starts an ability advertisement through the ONetAdvManager singleton and picks the watch
 * listener from the setting's query type. Type 3 gets a fresh AbilityQueryWatchListener whose
 * onDeath stops advertising, and types 1 and 2 pass the caller's IInterface through. Any other
 * type starts nothing and yields false. Account data is forwarded when present, or null otherwise,
 * and is logged as bytes after the attempt. pkgName is accepted but not read.
 */
package com.oplus.onet.ability;

import android.os.IBinder;
import android.os.IInterface;

import app.ability.AbilityQuerySetting;

import app.debug.AppUtils;

import app.debug.DebugFormatter;

import com.oplus.onet.manager.ONetAdvManager;
import com.oplus.onet.util.ONetDeviceWatchDog;

public final class AbilityAdvertiseHelper {
  /**
   * Shared default setting; sendAbilityAdv takes its setting as a parameter and does not read this
   * field.
   */
  public static final AbilityQuerySetting instance = new AbilityQuerySetting();

  public static boolean sendAbilityAdv(
      AbilityQuerySetting setting, IInterface iInterface, byte[] abilityData, byte[] accountData, String pkgName) {
    // Stays false for unsupported query types, so callers see them as a failed start.
    boolean isStartSuccess = false;
    // A missing account summary still advertises; only the account argument becomes null, and the
    // listener is chosen the same way as in the other branch.
    if (accountData == null) {
      AppUtils.logDebug("AbilityAdvertiseHelper",
          "sendAbilityAdv:bGenerateAccountTLV is false | account summary information is null!");
      int queryType = setting.mQueryType;
      // Example: mQueryType 3 with null account data calls startAbilityAdvertise2(setting,
      // abilityData, null, new AbilityQueryWatchListener()).
      if (3 == queryType) {
        isStartSuccess = ONetAdvManager.getInstance().startAbilityAdvertise2(setting,
            abilityData, null, new AbilityQueryWatchListener());
      } else if (1 == queryType || 2 == queryType) {
        isStartSuccess = ONetAdvManager.getInstance().startAbilityAdvertise2(setting,
            abilityData, null, iInterface);
      } else {
        AppUtils.logDebug("AbilityAdvertiseHelper",
            "sendAbilityAdv:Not currently supported QueryType=" + setting.mQueryType);
      }
    } else {
      AppUtils.logDebug("AbilityAdvertiseHelper",
          "sendAbilityAdv:QueryType=" + setting.mQueryType);
      int queryType = setting.mQueryType;
      if (3 == queryType) {
        isStartSuccess = ONetAdvManager.getInstance().startAbilityAdvertise2(setting,
            abilityData, accountData, new AbilityQueryWatchListener());
      } else if (1 == queryType || 2 == queryType) {
        isStartSuccess = ONetAdvManager.getInstance().startAbilityAdvertise2(setting,
            abilityData, accountData, iInterface);
      } else {
        AppUtils.logDebug("AbilityAdvertiseHelper",
            "sendAbilityAdv:Not currently supported QueryType=" + setting.mQueryType);
      }

      // Logged after the start attempt, including when the query type was unsupported.
      AppUtils.logDebug("AbilityAdvertiseHelper",
          "sendAbilityAdv: accountData=" + DebugFormatter.formatBytes(accountData));
    }

    return isStartSuccess;
  }

  /**
   * Created fresh for each type-3 advertisement; stopAbilityAdvertise2 is called with no argument
   * identifying this listener.
   */
  public static class AbilityQueryWatchListener implements ONetDeviceWatchDog.WatchListener {
    @Override
    public void onDeath() {
      AppUtils.logDebug("AbilityAdvertiseHelper", "AbilityQueryWatchListener.onDeath()");
      ONetAdvManager.getInstance().stopAbilityAdvertise2();
    }

    @Override
    public IBinder asBinder() {
      // Returns no binder; the listener is a plain local object.
      return null;
    }
  }
}
