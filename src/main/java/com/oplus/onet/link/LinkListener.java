package com.oplus.onet.link;

import com.oplus.onet.device.ONetDevice;

/**
 * This interface receives peer connect and disconnect events of a P2P link and overall link
 * state changes.
 */
public interface LinkListener {
    void onDeviceDisconnected(ONetDevice peer, int connectionType);

    void onDeviceConnected(ONetDevice peer);

    void onLinkStateChanged(int state);
}
