/*
 * Holds the details of one link attempt and turns an error for it into a report to the client.
 */
package com.oplus.onet.link;

import android.content.Context;

import app.debug.AppUtils;
import app.util3.CommonUtils;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.ONetInternalDevice;

public final class LinkErrorCallback implements LinkMarker {
    public final int connectionType;
    public final ILinkManager callback;
    public final Context context;
    public final ONetInternalDevice device;
    public final ONetLinkManager linkManager;
    public final int requestType;

    public LinkErrorCallback(ONetLinkManager manager, int connectionType, int requestType, ONetInternalDevice device, Context context, ILinkManager callback) {
        this.linkManager = manager;
        this.connectionType = connectionType;
        this.requestType = requestType;
        this.device = device;
        this.context = context;
        this.callback = callback;
    }

    // LinkMarker declares no methods; this one is called on LinkErrorCallback itself.
    public void reportError(ONetInternalDevice device, int errorCode) {
        // The device is converted to its parent type and reported with tag 26 through the stored
        // callback. The queue then advances so that the next request can run.
        String errorMessage = "error=" + CommonUtils.getErrorName(errorCode);
        AppUtils.logWarn("LinkManager", errorMessage);
        this.linkManager.reportConnectError(device.convertToParent(), this.callback, errorCode, 26);
        this.linkManager.pollLinkRequestSynced();
    }
}
