/*
 * Holds one process-wide instance of the Bluetooth state for a direct pairing. profileListener
 * keeps a2dp in step with the A2DP proxy as its service connects and disconnects, and
 * connectionReceiver only logs A2DP connection-state broadcasts. getInstance creates the instance
 * lazily with double-checked locking.
 */
package bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.bluetooth.pair.ScanConfig;
import app.debug.AppUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Bluetooth set-up for a direct BT pairing: the adapter, the A2DP profile proxy and the A2DP
 * connection-state receiver, plus the scan configuration per connect protocol.
 */
public final class BluetoothSetupManager {
    private static final String TAG = "BluetoothSetupManager";
    /**
     * volatile lets the unlocked first check in getInstance see only a fully built instance.
     */
    private static volatile BluetoothSetupManager instance;

    public Context context;
    public BluetoothAdapter adapter;
    public boolean registerBroadcast;
    /** The A2DP proxy, once the profile service is connected. */
    public volatile BluetoothA2dp a2dp;
    /** Scan configuration per connect protocol key, e.g. "onet_connect_protocol_key_oaf". */
    public final ConcurrentHashMap<String, ScanConfig> protocolConfigs = new ConcurrentHashMap<>();

    public final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // Other actions are ignored, so the receiver can be registered for more actions than
            // this one.
            if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                // A broadcast without the state extra reads as STATE_DISCONNECTED.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                AppUtils.logDebug(TAG, "A2DP connection state=" + state);
            }
        }
    };

    /**
     * Receives the callbacks of a BluetoothAdapter.getProfileProxy request; events for any profile
     * other than A2DP are ignored.
     */
    public final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                // Written on the listener's callback thread; because a2dp is volatile, other
                // threads see the new proxy at once.
                a2dp = (BluetoothA2dp) proxy;
                AppUtils.logDebug(TAG, "A2DP proxy connected");
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                // Cleared when the profile service goes away, so every reader of a2dp must allow
                // for null.
                a2dp = null;
                AppUtils.logDebug(TAG, "A2DP proxy disconnected");
            }
        }
    };

    public static BluetoothSetupManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothSetupManager.class) {
                // The second check under the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new BluetoothSetupManager();
                }
            }
        }
        return instance;
    }
}
