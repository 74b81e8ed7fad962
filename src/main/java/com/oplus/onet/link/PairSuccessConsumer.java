/*
 * Receives a client id paired with its ILinkManager and sends an "onPairSuccess" event for the
 * stored device to that client id through ONetAdvManager's callback dispatcher.
 */
package com.oplus.onet.link;

import android.os.Bundle;

import app.debug.AppUtils;
import com.heytap.accessory.bean.DeviceInfo;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.manager.ONetAdvManager;

import java.util.function.BiConsumer;

public final class PairSuccessConsumer implements BiConsumer {
    public final DeviceInfo deviceInfo;

    public PairSuccessConsumer(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override // java.util.function.BiConsumer
    public void accept(Object obj, Object obj2) {
        Integer num = (Integer) obj;
        ILinkManager iLinkManager = (ILinkManager) obj2;
        AppUtils.logDebug("LinkManager", "clientId=" + num + ", iLinkManager=" + iLinkManager);
        ONetAdvManager advManager = ONetAdvManager.getInstance();
        // Delivery goes by client id; the ILinkManager is only logged. Each call builds a new
        // device from the DeviceInfo and sends an empty Bundle.
        advManager.callbackDispatcher.dispatchCallbacks(advManager.notifyResultProcessor, num.intValue(), "onPairSuccess", false, new ONetInternalDevice(this.deviceInfo).convertToParent(), new Bundle());
    }
}
