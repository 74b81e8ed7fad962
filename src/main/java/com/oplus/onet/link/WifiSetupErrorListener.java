/*
 * State callback for Wi-Fi setup manager initialization that only logs the reason code under
 * LinkManager.
 */
package com.oplus.onet.link;

import onet.p2p.ONetP2pManager;

/**
 * initWifiSetupManager的错误回调
 */
public final class WifiSetupErrorListener implements ONetP2pManager.StateCallback {

    @Override
    public void onStateChanged(int reason) {
        logging.ErrorLogger.logWarn("initWifiSetupManager onError reason ", reason, "LinkManager");
    }

}
