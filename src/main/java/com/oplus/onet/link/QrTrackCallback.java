/*
 * Works like QrCallback for a QR-code connection, but sets the bound device's connect type to 2
 * before handling each event. It also logs the disconnect reason and reports errors with tag 31
 * instead of 33. Disconnect and error handling use the bound device, not the device passed to the
 * listener.
 */
package com.oplus.onet.link;

import android.content.Context;

import app.debug.AppUtils;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.DirectConnectOption;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import metrics.MetricsTracker;

public final class QrTrackCallback implements LinkListener {
    public final ILinkManager callback;
    public final int clientId;
    public final int connectFlag;
    public final Context context;
    public final ONetInternalDevice device;
    public final DirectConnectOption option;
    public final ONetLinkManager linkManager;
    public final int retryFlag;

    public QrTrackCallback(ONetLinkManager manager, ONetInternalDevice dv, DirectConnectOption opt, int connectFlag, int retryFlag, Context context, ILinkManager callback, int clientId) {
        this.linkManager = manager;
        this.device = dv;
        this.option = opt;
        this.connectFlag = connectFlag;
        this.retryFlag = retryFlag;
        this.context = context;
        this.callback = callback;
        this.clientId = clientId;
    }

    @Override // com.oplus.onet.link.LinkListener
    public void onDeviceDisconnected(ONetDevice device, int reason) {
        AppUtils.logInfo("LinkManager", "onDisconnected: " + reason);
        // The connect type is set before handleDisconnected runs, so the handler sees type 2.
        this.device.setConnectType(2);
        ONetLinkManager.handleDisconnected(this.linkManager, this.device, this.callback);
    }

    @Override // com.oplus.onet.link.LinkListener
    public void onDeviceConnected(ONetDevice device) {
        MetricsTracker.track("QRTrack Connect QR");
        // A connect event that arrives when there is no current link request is ignored, and the
        // device's connect type is left unchanged.
        if (this.linkManager.getCurrentLinkRequest() == null) {
            AppUtils.logDebug("LinkManager", "linkRequest null,no process");
            return;
        }
        AppUtils.logDebug("LinkManager", "QRTrack, QrCase onDeviceConnected, intev : " + this.device);
        // The type is set before handleConnectedResult so that the result is handled with connect
        // type 2.
        this.device.setConnectType(2);
        ONetLinkManager.handleConnectedResult(this.linkManager, this.device, this.option, this.connectFlag, this.retryFlag, this.context, this.callback);
        // Only connectFlag 0 goes on to open the logical channel, using the client id and the
        // bound device's type.
        if (this.connectFlag == 0) {
            this.linkManager.connectLogicalChannel(this.option, this.clientId, this.device.getDeviceType());
        }
    }

    @Override // com.oplus.onet.link.LinkListener
    public void onLinkStateChanged(int error) {
        // The type is set before the report, which goes out with tag 31; the queue then advances.
        this.device.setConnectType(2);
        AppUtils.logDebug("LinkManager", "onError: " + error);
        this.linkManager.reportConnectError(this.device, this.callback, error, 31);
        this.linkManager.pollLinkRequestSynced();
    }
}
