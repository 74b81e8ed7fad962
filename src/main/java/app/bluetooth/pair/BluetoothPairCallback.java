/*
 * Handles the pairing callbacks for one device, reporting every failure to the listener cast to
 * LinkErrorCallback with a negative code. onPairTypeReceived writes the negotiated type into the
 * shared ScanConfig, and onPairSuccess later reads that field, so the type callback must come
 * first for the value to reflect this pairing; otherwise ScanConfig's default of 16384 applies.
 * Only with type 16384 does a success continue: the MAC from the bundle is normalized, matched
 * against the adapter's bonded devices and checked for an active connection. A connected match
 * moves the device to DeviceManager's online list, builds a LinkInfo for it and notifies the link
 * manager.
 */
package app.bluetooth.pair;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import logging.ErrorLogger;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.discovery.IPairCallback;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.link.LinkMarker;
import com.oplus.onet.link.LinkInfo;
import com.oplus.onet.link.LinkErrorCallback;

import java.util.Iterator;
import java.util.Set;

import app.debug.AppUtils;
import app.debug.DebugFormatter;
import app.nearby.DeviceManager;
import bluetooth.BluetoothDeviceUtils;

public final class BluetoothPairCallback implements IPairCallback {
    public final LinkMarker linkListener;
    public final ONetInternalDevice device;
    public final ScanConfig scanner;

    public BluetoothPairCallback(ScanConfig scanner, LinkMarker callback, ONetInternalDevice device) {
        this.scanner = scanner;
        this.linkListener = callback;
        this.device = device;
    }

    @Override
    public final void onPairFailure(DeviceInfo deviceInfo, Bundle bundle) {
        // Logs and reports the device given at construction, not the DeviceInfo from the callback,
        // with code -5.
        StringBuilder j = ErrorLogger.newBuilder("Paired failure. BT dv:");
        j.append((Object) device);
        AppUtils.logError("BluetoothLinkWrapper", j.toString());
        ((LinkErrorCallback) linkListener).reportError(device, -5);
    }

    @Override
    public final void onPairSuccess(DeviceInfo deviceInfo, Bundle bundle) {
        BluetoothDevice dv;
        AppUtils.logDebug("BluetoothLinkWrapper", "Paired success = " + deviceInfo);
        // Either argument being null ends the success path with code -14, wrapping deviceInfo even
        // when that is the null one.
        if (deviceInfo == null || bundle == null) {
            AppUtils.logError("BluetoothLinkWrapper", "some param is null , deviceInfo is " + deviceInfo + " bundle is " + bundle);
            LinkErrorCallback linkErrorCallback = (LinkErrorCallback) linkListener;
            ONetInternalDevice<DeviceInfo> unifiedDevice = new ONetInternalDevice<DeviceInfo>(deviceInfo);
            linkErrorCallback.reportError(unifiedDevice, -14);
            return;
        }
        // With any other pair type, for example 8192, nothing follows the debug log.
        if (scanner.pairType == 16384) {
            String macAddress = bundle.getString("extra_provider_mac");
            ErrorLogger.appendAndLog(macAddress, ErrorLogger.newBuilder("onPairSuccess, BT Addr is "), "BluetoothLinkWrapper");
            Context context = scanner.context;
            if (!macAddress.contains(":")) {
                // Insert ':' after every two hex digits
                StringBuilder macBuilder = new StringBuilder(macAddress);
                // The length is re-read on each pass because each insert grows the string:
                // "A1B2C3D4E5F6" gets colons at 2, 5, 8, 11 and 14, giving "A1:B2:C3:D4:E5:F6" of
                // length 17, so i = 17 ends the loop.
                for (int i2 = 2; i2 < macBuilder.toString().length(); i2 += 3) {
                    macBuilder.insert(i2, ":");
                }
                macAddress = macBuilder.toString();
            }
            // The lookup below leaves dv null when there is no context, no BluetoothManager or no
            // bonded device with this address, and all of these lead to the same -1 report.
            if (context == null) {
                AppUtils.logInfo("CastServiceUtil", "queryBondedBluetoothDv: context==null");
                dv = null;
            } else {
                BluetoothManager bluetoothManager = context.getSystemService(BluetoothManager.class);
                if (bluetoothManager == null) {
                    AppUtils.logError("CastServiceUtil", "queryBondedBluetoothDevice can not get bluetoothManager");
                    dv = null;
                } else {
                    Set<BluetoothDevice> devices = bluetoothManager.getAdapter().getBondedDevices();
                    AppUtils.logInfo("CastServiceUtil", ErrorLogger.newBuilder("queryBondedBluetoothDv: ").append(DebugFormatter.formatString(macAddress)).append(" from ").append(devices).toString());
                    dv = null;
                    if (devices != null && devices.size() > 0) {
                        Iterator<BluetoothDevice> it = devices.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                BluetoothDevice b2 = it.next();
                                // The comparison is exact and case-sensitive, so the normalized
                                // string must use the same letter case as the bonded device's
                                // address; the first match wins.
                                if (b2.getAddress().equals(macAddress)) {
                                    dv = b2;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    if (dv == null) {
                        AppUtils.logInfo("CastServiceUtil", "This address doesn't match any bonded devices.");
                    }
                }
            }
            // A bonded device that is not currently connected is treated like no match and
            // reported with -1.
            if (dv == null || !BluetoothDeviceUtils.isDeviceConnected(dv)) {
                AppUtils.logError("BluetoothLinkWrapper", "pair success but no bonded interDv!");
                ((LinkErrorCallback) linkListener).reportError(new ONetInternalDevice<DeviceInfo>(deviceInfo), -1);
                return;
            }
            AppUtils.logDebug("BluetoothLinkWrapper", "Bluetooth connect success! BT dv: " + dv);
            // The online entry is built from the constructor's device plus the paired DeviceInfo;
            // a null result is reported with -16.
            ONetInternalDevice<?> onlineDevice = DeviceManager.InstanceHolder.instance.moveToOnlineListWithPairInfo(device, deviceInfo);
            if (onlineDevice != null) {
                LinkErrorCallback linkErrorCallback2 = (LinkErrorCallback) linkListener;
                // The new link is marked with state 2 and tagged with the callback's request type
                // before the device is published.
                LinkInfo linkInfo = linkErrorCallback2.linkManager.createLinkInfo(onlineDevice.getDvd(), 1, linkErrorCallback2.connectionType, null);
                linkInfo.linkState = 2;
                linkInfo.addClient(linkErrorCallback2.requestType);
                // Only when the online device carries a DeviceInfo is the link info filled from it
                // and its network info copied to the callback's device.
                if (onlineDevice.getDeviceInfo() instanceof DeviceInfo) {
                    DeviceInfo pairedInfo = (DeviceInfo) onlineDevice.getDeviceInfo();
                    AppUtils.logInfo("LinkManager", ErrorLogger.newBuilder("Direct BT, onDeviceConnected, BleAddr=").append(DebugFormatter.formatString(pairedInfo.getBleMac())).toString());
                    linkInfo.updateFromDeviceInfo(pairedInfo);
                    linkErrorCallback2.device.setNetworkInfo(linkInfo.networkInfo);
                }
                // The peer is set before the connection state update and the notification, so both
                // see the device with its link attached; the queued link requests are polled only
                // afterward.
                onlineDevice.setPeer(linkInfo.toPeer());
                linkErrorCallback2.linkManager.updateDeviceConnectionState2(onlineDevice);
                AppUtils.logDebug("LinkManager", "ONET_TRACK, APP callback. directConnectBluetoothDeviceWithOaf.onDeviceConnected;time=" + System.currentTimeMillis());
                linkErrorCallback2.linkManager.notifyDeviceConnected(onlineDevice.convertToParent(), linkErrorCallback2.callback);
                linkErrorCallback2.linkManager.pollLinkRequestSynced();
            } else {
                ((LinkErrorCallback) linkListener).reportError(new ONetInternalDevice<DeviceInfo>(deviceInfo), -16);
            }
        }
    }

    @Override
    public final int onPairTypeReceived(DeviceInfo deviceInfo, Bundle bundle) {
        // A missing key yields 0 and so 8192; 24576 (16384 | 8192) has the 16384 bit set and
        // selects 16384.
        int type = bundle.getInt("key_msg_type_pair_type_received", 0);
        ErrorLogger.logValue("onPairTypeReceived: ", type, "BluetoothLinkWrapper");
        if ((type & 16384) != 0) {
            scanner.pairType = 16384;
        } else {
            scanner.pairType = 8192;
        }
        // Returns the value just stored, so the caller and later onPairSuccess agree on the type.
        return scanner.pairType;
    }

    @Override
    public final byte[] onPairData(DeviceInfo deviceInfo, Bundle bundle) {
        // Answers the pairing data request with the model id bytes of the supplied DeviceInfo.
        return deviceInfo.getModelId();
    }
}
