/*
 * Walks setScreenOffScanEnable through its conditions and checks both its result and the
 * screenOffSenselessScan flag on the fake accessory host. The conditions are added one at a time:
 * Bluetooth on, account status 130 rather than 131, and a senseless connection time stored an hour
 * ago. The device map must then hold the pc entry alone rather than both pc and pad. Last comes
 * the tablet feature, which refuses on its own.
 */
package com.oplus.onet.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.bean.DeviceInfo;
import com.oplus.onet.device.ONetInternalDevice;

import app.codec.PermissionPreferences;
import app.nearby.DeviceManager;
import app.onet.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** When the scan manager lets the framework keep scanning for senseless peers with the screen off. */
@RunWith(RobolectricTestRunner.class)
public class ScreenOffScanPolicyTest {
    /**
     * Puts a device into DeviceManager's online-and-offline map, keyed by its tag and with the
     * tag's bytes as its id; entries stay until the map is cleared.
     */
    private static void bonded(String tag, int deviceType) {
        DeviceInfo info = new DeviceInfo();
        info.setTag(tag);
        info.setDeviceId(tag.getBytes());
        info.setMajor(deviceType);
        ONetInternalDevice device = new ONetInternalDevice<>(info);
        device.setConnectType(1);
        device.setCurrentState(3);
        DeviceManager.InstanceHolder.instance.onlineAndOfflineDeviceMap.put(tag, device);
    }

    private static boolean enable() {
        boolean result = ONetScanManager.getInstance().setScreenOffScanEnable();
        // The host flag changes only after the main looper runs, so the flag asserts follow this
        // idle.
        ShadowLooper.idleMainLooper();
        return result;
    }

    @Test
    public void screenOffScanNeedsBluetoothAnAccountAndNoPcAndPadPairTogether() {
        AccessoryHost host = AccessoryHost.reset();
        AccountManager.InstanceHolder.INSTANCE.accountStatus = 130;

        assertFalse("Bluetooth off", enable());
        assertFalse(host.screenOffSenselessScan);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AccountManager.InstanceHolder.INSTANCE.accountStatus = 131;
        assertFalse("signed out", enable());

        AccountManager.InstanceHolder.INSTANCE.accountStatus = 130;
        assertFalse("no senseless connection this week", enable());

        // a senseless connection an hour ago
        PermissionPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("sp_key_senseless_connected_time", System.currentTimeMillis() - 3_600_000).commit();
        bonded("pc", 6);
        assertTrue(enable());
        assertTrue(host.screenOffSenselessScan);
        ONetScanManager.getInstance().setScreenOffScanDisable();
        ShadowLooper.idleMainLooper();
        assertFalse(host.screenOffSenselessScan);

        // a PC and a pad both paired over BT: the limit is reached
        bonded("pad", 10);
        assertFalse(enable());
        assertFalse(host.screenOffSenselessScan);

        // tablets never change it
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("oplus.hardware.type.tablet", true);
        // The map is emptied so that only the tablet feature is left to refuse the enable.
        DeviceManager.InstanceHolder.instance.onlineAndOfflineDeviceMap.clear();
        assertFalse(enable());
    }
}
