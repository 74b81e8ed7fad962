/*
 * Holds a Wi-Fi P2P connect request as a queued task: the WifiP2pConfig, the caller's
 * ConnectCallback and a ConnectForwarder meant to be passed on as the callback instead. Each
 * forwarded event goes to the caller first. Then, if the task manager has attached a
 * TaskFinishListener, the event ends the task so the next queued task can run.
 */
package p2p.task;

import android.net.wifi.p2p.WifiP2pConfig;

import java.net.InetAddress;

import app.debug.AppUtils;
import onet.p2p.ONetP2pManager;

public final class ConnectTask extends Task {

    public WifiP2pConfig config;
    // copy reference for later use
    public ONetP2pManager.ConnectCallback listener2;
    // forwards the callbacks to listener2 and finishes the task
    public ConnectForwarder connectForwarder;

    /**
     * Any of the three events ends the task. onFinished clears listener, so a later event from the
     * same task is only relayed.
     */
    public final class ConnectForwarder implements ONetP2pManager.ConnectCallback {
        @Override
        public void onConnected(String ip, InetAddress serverAddress) {
            listener2.onConnected(ip, serverAddress);
            // The cast relies on listener being the TaskFinishListener that
            // TaskManager.executeNext assigns.
            if (listener != null) {
                AppUtils.logDebug("ConnectTask", "onConnected onStatus channeged!");
                ((TaskFinishListener) listener).onFinished();
            }
        }

        @Override
        public void onStatus(int status) {
            listener2.onStatus(status);
            if (listener != null) {
                AppUtils.logDebug("ConnectTask", "onDisConnected onStatus channeged!");
                ((TaskFinishListener) listener).onFinished();
            }
        }

        @Override
        public void onFailure(int reason) {
            listener2.onFailure(reason);
            if (listener != null) {
                ((TaskFinishListener) listener).onFinished();
            }
        }
    }

    /**
     * The type is not checked; taskName logs unknown values as "UNKNOWN TASK".
     */
    public ConnectTask(WifiP2pConfig config, ONetP2pManager.ConnectCallback listener, int type) {
        this.config = config;
        this.type = type;
        this.listener2 = listener;
        connectForwarder = new ConnectForwarder();
    }
}
