/*
 * Tracks the quick-connect secure setting as a Boolean. SettingsObserver, an inner
 * ContentObserver, reacts to changes on the setting's URI by re-reading the setting and publishing
 * the result to this object's observers.
 */
package app.livedata;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import app.codec.AppContext;
import app.debug.AppUtils;

public final class DeviceQuickConnectLiveData extends BaseLiveData<Boolean> {
  public static DeviceQuickConnectLiveData mDeviceQuickConnectLiveData;
  public Context context;
  public Uri switchUri=null;

  public DeviceQuickConnectLiveData(Context context) {
    this.context = context;
    switchUri = Settings.Secure.getUriFor("key_settings_service_oaf_switch");
  }

  public final boolean getDeviceQuickConnectSwitch() {
    // A missing setting defaults to 1 and so counts as on; any stored value other than 1 counts as
    // off.
    int deviceQuickConnectSwitch = Settings.Secure.getInt(AppContext.getContext().getContentResolver(), "key_settings_service_oaf_switch", 1);
    logging.ErrorLogger.logValue("getDeviceQuickConnectSwitch=", deviceQuickConnectSwitch, "DeviceQuickConnectLiveData");
    return deviceQuickConnectSwitch == 1;
  }

  public final class SettingsObserver extends ContentObserver {

    public SettingsObserver(Handler handler) {
      super(handler);
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
      AppUtils.logDebug("DeviceQuickConnectLiveData", "onChange, selfChange=" + selfChange + ", getDeviceQuickConnectSwitch=" + getDeviceQuickConnectSwitch());
      // A change with no URI, or with a URI other than switchUri, is dropped after the log line.
      if (uri == null) {
        return;
      }
      if (!uri.equals(switchUri)) {
        return;
      }
      setValue2(getDeviceQuickConnectSwitch());
    }
  }
}
