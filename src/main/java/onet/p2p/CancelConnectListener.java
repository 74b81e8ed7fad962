/*
 * Receives the result of a Wi-Fi Direct cancel-connect request and only logs it. The manager's
 * shared logger records a failure, and success is logged under two tags. Both paths cast the tag
 * to WifiSetupCallback and require it to be non-null, so a null tag throws.
 */
package onet.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import app.debug.AppUtils;

import java.util.Objects;

public final class CancelConnectListener implements WifiP2pManager.ActionListener {
    public final ONetP2pManager where;
    public final ONetP2pManager.ListenerTag callback;

    @Override
    public final void onFailure(int i) {
        ONetP2pManager.logFailure(this.where, i, "cancelConnect onFailure ");
        Objects.requireNonNull((WifiSetupCallback) this.callback);
        // The framework reason is logged with 5000 added, so reason 2 shows as 5002.
        AppUtils.logDebug("WifiSetupManager", "cancelConnect onFailure : " + (i + 5000));
    }

    @Override
    public final void onSuccess() {
        AppUtils.logDebug("ONetP2pManager", "cancelConnect onSuccess ");
        Objects.requireNonNull((WifiSetupCallback) this.callback);
        AppUtils.logDebug("WifiSetupManager", "cancelConnect onSuccess: ");
    }

    public CancelConnectListener(ONetP2pManager oNetP2pManager, ONetP2pManager.ListenerTag listenerTag) {
        this.where = oNetP2pManager;
        this.callback = listenerTag;
    }
}
