/*
 * Bridges advertising, pairing and connect callbacks from the accessory discovery layer to the
 * senseless-advertising callback and to shared app state. Advertise success sets the shared
 * discovery state to 6, and failure or stop put it back to 0 only while it is still 6. Each
 * advertise event is then passed on to the wrapped callback when one was given. A pair success for
 * advertise type 20 is recorded with the connection manager by hex device id and time. A connect
 * request registers the peer as a nearby device and starts a passive connect.
 */
package com.oplus.onet.senseless;

import android.os.Bundle;

import com.heytap.accessory.bean.AuthenticateMessage;
import com.heytap.accessory.bean.ConnectMessage;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.Message;
import com.heytap.accessory.discovery.IPeplCallback;
import com.oplus.onet.device.ONetInternalDevice;

import app.codec.HexUtils2;
import app.debug.AppUtils;
import app.livedata.DiscoveryStateLiveData;
import app.nearby.DeviceManager;
import senselessadv.SenselessAdvCallback;
import app.util3.CommonUtils;

public class SenselessAdvOafCallback implements IPeplCallback{
    private static final String TAG = "SenselessAdvOafCallback";
    /**
     * May be null; every forwarding method checks it and then just skips the hand-off, while the
     * state update still happens.
     */
    private SenselessAdvCallback mSenselessAdvCallback;

    public SenselessAdvOafCallback(SenselessAdvCallback senselessAdvCallback){
        this.mSenselessAdvCallback = senselessAdvCallback;
    }

    @Override
    public void onAdvertiseFailure(Message message) {
        AppUtils.logInfo(TAG, "onAdvertiseFailure");
        // Resetting only from state 6 leaves any other state, set by a different flow, untouched
        // when advertising ends.
        boolean isAdvertiseState = DiscoveryStateLiveData.getInstance().getState() == 6;
        if (isAdvertiseState) {
            DiscoveryStateLiveData.getInstance().setState(0);
        }
        if (mSenselessAdvCallback != null) {
            Bundle bundle = new Bundle();
            mSenselessAdvCallback.onAdvertiseFailure();
        }
    }

    @Override
    public void onAdvertiseStopped(Message message) {
        AppUtils.logInfo(TAG, "onAdvertiseStopped");
        boolean isAdvertiseState = DiscoveryStateLiveData.getInstance().getState() == 6;
        if (isAdvertiseState) {
            DiscoveryStateLiveData.getInstance().setState(0);
        }
        if (mSenselessAdvCallback != null) {
            Bundle bundle = new Bundle();
            mSenselessAdvCallback.onAdvertiseStopped();
        }
    }

    @Override
    public void onAdvertiseSuccess(Message message) {
        AppUtils.logInfo(TAG, "onAdvertiseSuccess");
        // Set unconditionally, so a later failure or stop sees 6 and resets it to 0.
        DiscoveryStateLiveData.getInstance().setState(6);
        if (mSenselessAdvCallback != null) {
            Bundle bundle = new Bundle();
            mSenselessAdvCallback.onAdvertiseSuccess();
        }
    }

    @Override
    public void onPairSuccess(DeviceInfo deviceInfo) {
        AppUtils.logDebug(TAG, "onPairSuccess: deviceInfo=" + deviceInfo);
        // Other advertise types are only logged; for type 20 the raw id bytes are turned into a
        // hex string key with the current wall-clock time in milliseconds.
        if (deviceInfo.getAdvertiseType() == 20) {
            SenselessConnectionManager.getInstance().setPairSuccess(HexUtils2.bytesToHex(deviceInfo.getDeviceId()), System.currentTimeMillis());
        }
    }

    @Override
    public int onRequestAuthenticate(DeviceInfo deviceInfo, AuthenticateMessage authenticateMessage) {
        AppUtils.logDebug(TAG, "onRequestAuthenticate: deviceInfo=" + deviceInfo);
        // Every authentication request gets 0; neither the device nor the message is inspected.
        return 0;
    }

    @Override
    public int onRequestConnect(DeviceInfo deviceInfo, ConnectMessage connectMessage) {
        AppUtils.logDebug(TAG, "onRequestConnect: deviceInfo=" + deviceInfo);
        // The incoming device is wrapped and added to the nearby list before the passive connect
        // starts, with -2 and the peer's own connect message; the method then returns 0 without
        // waiting.
        ONetInternalDevice passiveRequestDevice = new ONetInternalDevice(deviceInfo);
        DeviceManager.InstanceHolder.instance.addNearbyDevice2(passiveRequestDevice);
        CommonUtils.doPassiveRequestConnect(passiveRequestDevice, -2, connectMessage);
        return 0;
    }

    @Override
    public void onPairFailure(DeviceInfo deviceInfo, int code) {
        AppUtils.logError(TAG, "onPairFailure: deviceInfo=" + deviceInfo + ", errorCode=" + code);
    }
}
