package scanstate;

import android.util.Log;

import com.oplus.onet.statemachine.scan.ScanStateMachine;

import app.livedata.BluetoothStatusLiveData;
import app.livedata.MultiDeviceColSwitchLiveData;
import app.livedata.ScanStateMachineLiveData;

import java.util.Observable;
import java.util.Observer;

/**
 * Observes the bluetooth, multi-device switch and scan-state sources and turns their changes into
 * ScanStateMachine messages: 1/2 bluetooth off/on; 3/4 switch on with the app scan stopped/started;
 * 5/6 switch off with the app scan started/stopped. Scan state 1 is the app scan; 2 only marks the
 * background scan the machine itself started, so it sends nothing.
 */
public final class ScanStateSource implements Observer {
    private static final String TAG = "ScanStateSource";

    public BluetoothStatusLiveData bluetoothLiveData;

    public MultiDeviceColSwitchLiveData synergyLiveData;

    public ScanStateMachineLiveData scanStateLiveData;

    /**
     * Registers with the three sources and resets the scan state to 0 without notifying. Runs
     * again on each resetScanState().
     */
    public final void init() {
        bluetoothLiveData = BluetoothStatusLiveData.getInstance();
        synergyLiveData = MultiDeviceColSwitchLiveData.getInstance();
        scanStateLiveData = ScanStateMachineLiveData.getInstance();

        bluetoothLiveData.observe(this);
        synergyLiveData.observe(this);
        scanStateLiveData.addObserver(this);
        scanStateLiveData.initValue2(0);
        Log.d(TAG, "init() bluetooth=" + bluetoothLiveData.getValue2() + ",synergy=" + synergyLiveData.getValue2());
    }

    public final void processScanState(boolean isSynergyOn, boolean isAppScanning) {
        Log.d(TAG, "processScanState() isSynergyOn=" + isSynergyOn + ",isAppScanning=" + isAppScanning);
        if (isSynergyOn) {
            ScanStateMachine.getInstance().sendMessage(isAppScanning ? 4 : 3);
        } else {
            ScanStateMachine.getInstance().sendMessage(isAppScanning ? 5 : 6);
        }
    }

    @Override
    public final void update(Observable observable, Object arg) {
        Log.d(TAG, "update() o= " + observable + ",arg=" + arg);
        if (observable instanceof BluetoothStatusLiveData && arg instanceof Boolean) {
            ScanStateMachine.getInstance().sendMessage((Boolean) arg ? 2 : 1);
        } else if (observable instanceof MultiDeviceColSwitchLiveData && arg instanceof Boolean) {
            Integer scanState = scanStateLiveData.getValue2();
            processScanState((Boolean) arg, scanState != null && scanState == 1);
        } else if (observable instanceof ScanStateMachineLiveData && arg instanceof Integer) {
            int scanState = (Integer) arg;
            if (scanState == 2) {
                return;
            }
            processScanState(Boolean.TRUE.equals(synergyLiveData.getValue2()), scanState == 1);
        }
    }

    public static final class Holder {
        public static final ScanStateSource INSTANCE = new ScanStateSource();
    }
}
