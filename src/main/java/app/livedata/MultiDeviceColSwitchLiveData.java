/*
 * Mirrors the RusConstants.featureBackgroundScan flag as a Boolean. The constructor seeds the
 * value from the flag and registers updateReceiver for the update broadcast. On each broadcast the
 * receiver compares the stored value with the flag; when they differ, it publishes the new value
 * and records a tracking event with the switch as 1 or 0. observe adds an observer and re-seeds
 * the value without notifying anyone.
 */
package app.livedata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.ability2.RusConstants;
import app.codec.AppContext;
import app.debug.AppUtils;
import stats.ConnectStats;
import app.track.EventTracker;

import java.util.HashMap;
import java.util.Observer;

public final class MultiDeviceColSwitchLiveData extends BaseLiveData<Boolean> {
  public static MultiDeviceColSwitchLiveData instance;

  public static MultiDeviceColSwitchLiveData getInstance() {
    if (instance == null) {
      instance = new MultiDeviceColSwitchLiveData(AppContext.getContext());
    }
    return instance;
  }

  public MultiDeviceColSwitchLiveData(Context context) {
    initValue2(Boolean.valueOf(RusConstants.featureBackgroundScan));
    AppUtils.logVerbose("MultiDeviceColSwitchLiveData", "registerUpdateBroadcastReceiver()");
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("oplus.intent.action.RUS_UPDATE");
    // updateReceiver is a field initializer, which Java runs before the constructor body, so it is
    // already set when it is registered here.
    AppContext.getContext().registerReceiver(updateReceiver, intentFilter);
  }

  public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context context, Intent intent) {
      AppUtils.logVerbose("MultiDeviceColSwitchLiveData", "mRUSUProfileUpdateReceiver.onReceive() intent=" + intent.getAction());
      if (intent.getAction().equals("oplus.intent.action.RUS_UPDATE")) {
        AppUtils.logVerbose("MultiDeviceColSwitchLiveData", "RUSDataManager.isFeatureBackgroundScan()= " + RusConstants.featureBackgroundScan);
        // Equal values stop here, so a repeated broadcast with no change neither notifies
        // observers nor tracks an event.
        if (getValue2().booleanValue() != RusConstants.featureBackgroundScan) {
          getInstance().setSwitch2(RusConstants.featureBackgroundScan);
          Context appContext = AppContext.getContext();
          int switchValue = RusConstants.featureBackgroundScan ? 1 : 0;
          // The event is sent only when ConnectStats does not report it disabled; for example, a
          // flag that turned on gives setting_switch "1".
          if (!ConnectStats.isEventDisabled("onet_setting_discovery_switch")) {
            HashMap map = new HashMap<>();
            map.put("setting_switch", String.valueOf(switchValue));
            EventTracker.trackEvent(appContext, "onet_setting_discovery_switch", map);
          }
        }
      }
    }
  };

  public final void observe(Observer observer) {
    addObserver(observer);
    boolean isON = RusConstants.featureBackgroundScan;
    AppUtils.logDebug("MultiDeviceColSwitchLiveData", "init() isON=" + isON);
    initValue2(Boolean.valueOf(isON));
  }

  private void setSwitch2(boolean isOpen) {
    AppUtils.logDebug("MultiDeviceColSwitchLiveData", "setSwitch() isOpen=" + isOpen + ",getValue()=" + getValue2());
    // Repeats the caller's check, so only a real change reaches setValue2.
    if (isOpen != getValue2().booleanValue()) {
      setValue2(Boolean.valueOf(isOpen));
      AppUtils.logDebug("TestUtils", "setSwitch() mONetSwitchReceiver=null");
    }
  }
}
