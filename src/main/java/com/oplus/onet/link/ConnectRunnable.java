/*
 * Runs one accessory P2P GO fetch for a device, passing its dvd string, the connect type and the
 * channel type from the request's option. It wires in a ConnectCallback built from itself, so the
 * outcome reaches this manager, device and link request. All fields are fixed at construction.
 */
package com.oplus.onet.link;

import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.manager.ONetAccessoryManager;

public final class ConnectRunnable implements Runnable {
    public final boolean enabled;
    public final ONetInternalDevice device;
    public final int mConnectType;
    public final LinkRequest linkRequest;
    public final ONetLinkManager manager;

    public ConnectRunnable(final ONetLinkManager manager, final boolean enabled,
                           final ONetInternalDevice dvd, final int connectType, final LinkRequest request) {
        this.manager = manager;
        this.enabled = enabled;
        this.device = dvd;
        mConnectType = connectType;
        linkRequest = request;
    }

    @Override
    public void run() {
        ONetAccessoryManager.getInstance().fetchP2pGoMessage(enabled, null, device.getDvdStr(), mConnectType,
        linkRequest.mConnectOption.getChannelType(), true,
            new ConnectCallback(this));
    }

}
