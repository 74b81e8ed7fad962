/*
 * Holds a scan state code in a lazily created shared instance; it starts at 0, setScanStop2
 * publishes 0 again, and isScanning is true only for 2.
 */
package app.livedata;

import android.content.Context;
import android.util.Log;

import app.codec.AppContext;

public final class ScanStateMachineLiveData extends BaseLiveData<Integer> {
  public static ScanStateMachineLiveData instance;

  public static ScanStateMachineLiveData getInstance() {
    if (instance == null) {
      instance = new ScanStateMachineLiveData(AppContext.getContext());
    }
    return instance;
  }

  public ScanStateMachineLiveData(Context context) {
    initValue2(0);
  }

  public final void setScanStop2() {
    Log.d("ScanStateMachineLiveData", "setScanStop() +++");
    setValue2(0);
  }

  public final boolean isScanning() {
    return getValue2() == 2;
  }
}
