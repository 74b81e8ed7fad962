/*
 * Publishes whether the Bluetooth adapter is enabled, as a Boolean that starts false. observe
 * reads the adapter into the value without notifying anyone and registers a receiver for adapter
 * state broadcasts. That receiver pushes on and off changes into the shared getInstance object,
 * and startMonitoring can also refresh that value on demand.
 */
package app.livedata;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.codec.AppContext;
import app.debug.AppUtils;
import app.nearby.DeviceManager;

import java.util.Observer;

public final class BluetoothStatusLiveData extends BaseLiveData<Boolean> {
  public static BluetoothStatusLiveData instance;

  public final Context context;
  public final IntentFilter filter;
  public final BluetoothStateReceiver receiver;

  /**
   * Created lazily from AppContext on first call; the receiver sends its updates here, so an
   * object built directly with the constructor gets no broadcast updates.
   */
  public static BluetoothStatusLiveData getInstance() {
    if (instance == null) {
      instance = new BluetoothStatusLiveData(AppContext.getContext());
    }
    return instance;
  }

  public BluetoothStatusLiveData(Context context) {
    this.context = context;
    this.receiver = new BluetoothStateReceiver();
    this.filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    initValue2(Boolean.FALSE);
  }

  public final void observe(Observer observer) {
    addObserver(observer);
    // initValue2 does not mark the value changed, so the observer just added is not notified of
    // this first reading.
    initValue2(isBluetoothOpen2());
    AppUtils.logVerbose("BluetoothStatusLiveData", "init() value=" + getValue2());
    context.registerReceiver(receiver, filter);
  }

  /**
   * Re-reads the adapter and publishes the value to every observer, so they see the current
   * state once the accessory service has (re)initialised.
   */
  public final void startMonitoring() {
    boolean isOpen = isBluetoothOpen2();
    AppUtils.logVerbose("BluetoothStatusLiveData", "startMonitoring() value=" + isOpen);
    setValue2(isOpen);
  }

  /**
   * Returns false when either the BluetoothManager service or its adapter is missing, and logs
   * which one.
   */
  public final boolean isBluetoothOpen2() {
    BluetoothManager bluetoothManager = context.getSystemService(BluetoothManager.class);
    if (bluetoothManager == null) {
      AppUtils.logError("BluetoothStatusLiveData", "isBluetoothOpen() can not get bluetoothManager");
      return false;
    }
    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
    if (bluetoothAdapter == null) {
      AppUtils.logError("BluetoothStatusLiveData", "isBluetoothOpen() BluetoothAdapter is null");
      return false;
    }
    return bluetoothAdapter.isEnabled();
  }

  public static final class BluetoothStateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
        // A missing extra reads as 0 and matches neither case; intermediate states such as turning
        // on or turning off are ignored too.
        switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
          case BluetoothAdapter.STATE_ON:
            AppUtils.logVerbose("BluetoothStatusLiveData", "BluetoothAdapter STATE_ON ");
            getInstance().setValue2(Boolean.TRUE);
            break;
          case BluetoothAdapter.STATE_OFF:
            AppUtils.logVerbose("BluetoothStatusLiveData", "BluetoothAdapter STATE_OFF ");
            getInstance().setValue2(Boolean.FALSE);
            // Runs after the false value has been queued to observers.
            DeviceManager.InstanceHolder.instance.removeAllNearbyDevices();
            break;
        }
      }
    }
  }
}
