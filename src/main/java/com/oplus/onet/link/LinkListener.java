package com.oplus.onet.link;

import com.oplus.onet.device.ONetDevice;

/**
 * This interface receives peer link and unlink events and overall link state changes.
 */
public interface LinkListener {
    void onDeviceLinked(ONetDevice peer, int connectionType);

    void onDeviceUnlinked(ONetDevice peer);

    void onLinkStateChanged(int state);
}
