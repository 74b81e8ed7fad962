package com.oplus.onet.link;

import onet.p2p.ONetP2pManager;

/**
 * initWifiSetupManager的错误回调
 */
public final class WifiSetupErrorListener implements ONetP2pManager.StateCallback {

    @Override
    public void onStateChanged(int reason) {
        android.support.v4.media.a_2.v("initWifiSetupManager onError reason ", reason, "LinkManager");
    }

}
