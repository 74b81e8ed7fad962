/*
 * Holds a discovery state code that starts at 0, in a lazily created shared instance; 1 reads as
 * ready, 2 as scanning, and isActive also counts 3.
 */
package app.livedata;

import android.content.Context;

import app.codec.AppContext;

public final class DiscoveryStateLiveData extends BaseLiveData<Integer> {
  public static DiscoveryStateLiveData instance;

  public static DiscoveryStateLiveData getInstance() {
    if (instance == null) {
      instance = new DiscoveryStateLiveData(AppContext.getContext());
    }
    return instance;
  }

  public DiscoveryStateLiveData(Context context) {
    initValue2(0);
  }

  public final boolean isActive() {
    return isScanning() || getState() == 3;
  }

  public final int getState() {
    return getValue2();
  }

  public final boolean isReady() {
    return getState() == 1;
  }

  public final boolean isScanning() {
    return getState() == 2;
  }

  /**
   * Goes through setValue2, so every call is queued to observers even when it repeats the current
   * state.
   */
  public final void setState(int state) {
    setValue2(state);
  }
}
