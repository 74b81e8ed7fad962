/*
 * Drives one Wi-Fi P2P link session: it discovers peers, picks the one whose address matches
 * targetMac exactly or within two differing hex digits, and connects to it with push-button WPS.
 * Platform work goes to ONetP2pManager, through its task queue or its handler. Retries and the
 * follow-ups to a connect or disconnect run as messages on this class's own HandlerThread through
 * handleMessage. On a connect, the listeners record the peer IP and notify linkHelper, then post a
 * message so the session ends once, on the handler thread. init must run first, because every
 * other call goes through manager.
 */
package onet.p2p;

import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;


import app.debug.AppUtils;
import app.debug.DebugFormatter;
import app.ui.util.DispatchRunnable;

import com.heytap.accessory.stream.StreamDispatchTask;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.link.LinkListener;
import com.oplus.onet.link.ONetLinkManager;

import util.P2pUtils;

import metrics.MetricsTracker;

import p2p.task.ConnectTask;
import p2p.task.DiscoverPeersTask;
import p2p.task.RemoveGroupTask;

import java.net.InetAddress;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class encapsulates WifiP2pManager related operations. It includes functions such as setup, discovering peers
 * and connecting to peer by SSID / device address.
 */
public final class WifiSetupManager implements Handler.Callback {

    /**
     * Message codes handled by handleMessage, each naming the follow-up it triggers on the handler
     * thread.
     */
    private static final int WHAT_CANCEL_CONNECT = 1;
    private static final int WHAT_DISCOVER_PEER_RETRY = 2;
    private static final int WHAT_CONNECT_GROUP_SUCCESS = 3;
    private static final int WHAT_DISCOVER_BY_MC_RETRY = 4;
    private static final int WHAT_CONNECT_SSID_SUCCESS = 5;
    private static final int WHAT_DISCONNECT_SSID_SUCCESS = 6;
    private static final int WHAT_DISCONNECT_MC_SUCCESS = 7;

    private static final String TAG = "WifiSetupManager";

    /**
     * Runs handleMessage and posted tasks in order; endSession wipes everything still queued on
     * it.
     */
    public Handler handler;

    public HandlerThread handlerThread;

    /**
     * Address sought during discovery and checked against the SSID of a connected group; case and
     * ASCII or full-width colons are ignored when matching.
     */
    public String targetMac;

    public String peerName;

    public String groupName;

    /**
     * Passed unchanged as the state of discovery's progress updates, whereas endSession and
     * removeGroupImpl pass 0.
     */
    public int groupState = 0;

    /**
     * Retries left in the current session; starting at 1 allows one retry, and endSession sets it
     * back to 1.
     */
    public int discoverRetries = 1;

    /**
     * Set false by init and true once a peer is chosen, so later peer lists cannot start a second
     * connect; it also gates the cancel-connect message.
     */
    public Boolean connecting;
    public ONetP2pManager manager;

    public ONetInternalDevice device;

    public LinkListener linkHelper;

    /**
     * While false, endSession only resets discoverRetries and returns; init sets it false.
     */
    public volatile boolean sessionActive;

    /**
     * Written in connect callbacks and read on the handler thread, so it is volatile; the first
     * success or disconnect message that finds it set clears it and ends the session, and later
     * ones do nothing.
     */
    public volatile boolean mcConnectPending;

    public volatile boolean ssidConnectPending;

    /**
     * Listener for a connect by device address started from discovery; it accepts the result only
     * when the joined SSID is within two characters of targetMac.
     */
    public final ONetP2pManager.ConnectCallback mcConnectListener = new ONetP2pManager.ConnectCallback() {

        @Override
        public void onConnected(String ssid, InetAddress hostAddress) {
            AppUtils.logInfo(TAG, "QRTrack " + ssid + " created group and my device connected it " + DebugFormatter.formatString(
                    hostAddress.toString()));
            // The SSID is compared position by position over its own length after colons are
            // stripped, so it must be at least as long as targetMac without colons, or charAt
            // throws.
            if (targetMac != null && countMismatchedChars(ssid.toLowerCase(Locale.getDefault()),
                    targetMac.toLowerCase(Locale.getDefault())) <= 2) {
                AppUtils.logInfo(TAG, "QRTrack setP2pIpAddress  " + hostAddress);
                if (hostAddress.toString().contains("/")) {
                    String ipAddress = hostAddress.toString().substring(1);
                    if (device.getPeer() != null) {
                        AppUtils.logInfo(TAG, "QRTrack setP2pIpAddress  ");
                        device.getPeer().setP2pIpAddress(ipAddress);
                    }
                } else {
                    if (device.getPeer() != null) {
                        AppUtils.logInfo(TAG, "QRTrack setP2pIpAddress  ");
                        device.getPeer().setP2pIpAddress(hostAddress.toString());
                    }
                }
                linkHelper.onDeviceConnected(device);
                // The flag is set before the message is sent, so handleMessage sees it and calls
                // endSession(1).
                mcConnectPending = true;
                handler.sendEmptyMessage(WHAT_CONNECT_GROUP_SUCCESS);
            } else {
                AppUtils.logDebug(TAG, " onConnected but Mac not match");
            }
        }

        @Override
        public void onStatus(int status) {
            AppUtils.logInfo(TAG, " QRTrack mac onDisConnected : " + status);
            // A disconnect ends the session with code 7 only if the success message has not
            // already cleared mcConnectPending.
            linkHelper.onDeviceDisconnected(device, status);
            handler.sendEmptyMessage(WHAT_DISCONNECT_MC_SUCCESS);
        }

        @Override
        public void onFailure(int reason) {
            AppUtils.logError(TAG, "QRTrack connect failed, code: " + reason);
            linkHelper.onLinkStateChanged(reason);
            // A failure ends the session at once on the callback's thread, without going through
            // the handler.
            endSession(reason);
        }
    };

    /**
     * Listener for a connect made through connectWithConfig; unlike mcConnectListener it accepts
     * any SSID, ends with code 2 on success and code 6 on disconnect.
     */
    public final ONetP2pManager.ConnectCallback ssidConnectListener = new ONetP2pManager.ConnectCallback() {

        @Override
        public void onConnected(String ssid, InetAddress hostAddress) {
            AppUtils.logDebug(TAG, "connectSsd onSuccess : " + DebugFormatter.formatString(ssid));
            AppUtils.logInfo(TAG, "QRTrack setP2pIpAddress  " + hostAddress);
            if (hostAddress.toString().contains("/")) {
                String ipAddress = hostAddress.toString().substring(1);
                if (device.getPeer() != null) {
                    AppUtils.logInfo(TAG, "QRTrack setP2pIpAddress  ");
                    device.getPeer().setP2pIpAddress(ipAddress);
                }
            } else {
                if (device.getPeer() != null) {
                    AppUtils.logInfo(TAG, "QRTrack setP2pIpAddress  ");
                    device.getPeer().setP2pIpAddress(hostAddress.toString());
                }
            }
            linkHelper.onDeviceConnected(device);
            ssidConnectPending = true;
            handler.sendEmptyMessage(WHAT_CONNECT_SSID_SUCCESS);
        }

        @Override
        public void onFailure(int reason) {
            AppUtils.logError(TAG, "connectSsd onFailure reason : " + reason + ", device=" + device);
            // The failed connect leaves no group of ONet's own; this is recorded before the
            // session is ended.
            P2pUtils.setConnected(false);
            linkHelper.onLinkStateChanged(reason);
            endSession(reason);
        }

        @Override
        public void onStatus(int status) {
            AppUtils.logDebug(TAG, " connectSsid onDisConnected : " + status + ", device=" + device);
            linkHelper.onDeviceDisconnected(device, status);
            handler.sendEmptyMessage(WHAT_DISCONNECT_SSID_SUCCESS);
        }
    };

    /**
     * Creates the handler thread that every message and posted task of this class runs on.
     */
    public WifiSetupManager() {
        // The lock is created but not kept.
        new ReentrantReadWriteLock();
        // Start a new thread to handle incoming messages.
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // Get handlerThread's Looper to construct the handler.
        Looper looper = handlerThread.getLooper();
        // getLooper returns null if the thread has died, and then handler falls back to the main
        // looper.
        if (looper != null) {
            handler = new Handler(looper, this);
        } else {
            handler = new Handler(Looper.getMainLooper(), this);
        }
    }

    /**
     * Handle different messages.
     *
     * @param message incoming message
     * @return always true
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case WHAT_CANCEL_CONNECT:
                // Asks manager to cancel the connect, but only while a connect started from
                // discovery is under way.
                if (connecting) {
                    AppUtils.logDebug(TAG, "cancelConnect");
                    ONetP2pManager p2pManager = manager;
                    final EmptyActionCallback callback = new EmptyActionCallback();
                    p2pManager.handler.post(new DispatchRunnable(p2pManager, callback, 7));
                }
                break;
            case WHAT_DISCOVER_PEER_RETRY:
                AppUtils.logDebug(TAG, "discover but with error busy , retry in 3s later");
                // Reached about 2.1 s after a BUSY or ERROR discovery failure (2000 ms delay plus
                // 100 ms); with discoverRetries at 1, only one retry runs per session.
                if (discoverRetries > 0) {
                    AppUtils.logDebug(TAG, "discoverPeer second time");
                    handler.postDelayed(new PeerDiscoveryTask(this, 0), 100L);
                    discoverRetries = discoverRetries - 1;
                }
                break;
            case WHAT_CONNECT_GROUP_SUCCESS:
                AppUtils.logDebug(TAG, "Connect Mc success! ");
                // The guard makes a repeated success message a no-op, since the first one cleared
                // the flag.
                if (mcConnectPending) {
                    mcConnectPending = false;
                    endSession(1);
                }
                break;
            case WHAT_DISCOVER_BY_MC_RETRY:
                if (discoverRetries > 0) {
                    AppUtils.logDebug(TAG, "discoverPeer second time");
                    // Discovery is stopped before it is rerun; a successful peer selection removes
                    // any pending message of this kind first.
                    stopPeerDiscovery();
                    handler.postDelayed(new PeerDiscoveryTask(this, 0), 100L);
                    discoverRetries = discoverRetries - 1;
                }
                break;
            case WHAT_CONNECT_SSID_SUCCESS:
                AppUtils.logDebug(TAG, "Connect Ssd success!");
                if (ssidConnectPending) {
                    ssidConnectPending = false;
                    endSession(2);
                }
                break;
            case WHAT_DISCONNECT_SSID_SUCCESS:
                AppUtils.logDebug(TAG, "disconnect Ssid success!");
                // Ends with code 6 only if the SSID connect had not already ended the session
                // through its success message.
                if (ssidConnectPending) {
                    ssidConnectPending = false;
                    endSession(6);
                }
                break;
            case WHAT_DISCONNECT_MC_SUCCESS:
                AppUtils.logDebug(TAG, "disconnect Mc success!");
                if (mcConnectPending) {
                    mcConnectPending = false;
                    endSession(7);
                }
                break;
            default:
                AppUtils.logError(TAG, "end up with unknown case!");
                break;
        }
        // Returning true tells the Handler that the message has been handled.
        return true;
    }

    /**
     * Stop discovering peers.
     */
    public void stopPeerDiscovery() {
        ONetP2pManager p2pManager = manager;
        StopPeerDiscoveryCallback callback = new StopPeerDiscoveryCallback();
        // Runs on manager's handler, so it is ordered with the other work endSession posts there.
        p2pManager.handler.post(new StreamDispatchTask(p2pManager, callback, 4));
    }

    /**
     * Initialize the P2p manager.
     * @param callback callback
     */
    public void init(ONetP2pManager.StateCallback callback) {
        AppUtils.logDebug(TAG, "WifiSetupManager init");
        connecting = false;
        mcConnectPending = false;
        sessionActive = false;

        try {
            // The manager is created only once and reused by later init calls, which only
            // reinitialise it.
            if (manager == null) {
                manager = new ONetP2pManager();
            }
            manager.init(callback);
        } catch (Exception exception) {
            AppUtils.logError(TAG, "start failed, exception: " + exception);
        }
    }

    public void connectWithConfig(WifiP2pConfig config, ONetP2pManager.ConnectCallback callback) {
        AppUtils.logDebug(TAG, "connectSsid start");
        // Queues a connect with the caller's config and callback; manager must already exist.
        manager.taskQueue.addTask(new ConnectTask(config, callback, 3));
    }

    /**
     * Startup discovery.
     */
    public static void startDiscovery(WifiSetupManager wifiSetupManager) {
        // Any running discovery is stopped first, the "discovery" metric is started (it stops when
        // a peer is chosen), and the discovery task is posted 100 ms later on this handler.
        wifiSetupManager.stopPeerDiscovery();
        MetricsTracker.start("discovery");
        wifiSetupManager.handler.postDelayed(new PeerDiscoveryTask(wifiSetupManager, 1),
                100L);
    }

    /**
     * Counts the positions at which two addresses differ after lowercasing and removing colons,
     * e.g. "aa:bb:cc:dd:ee:ff" against "AA:BB:CC:DD:EE:FE" gives 1.
     */
    public int countMismatchedChars(String targetMacAddr, String mcAddr) {
        int mismatchCount = 0;
        String lowerDeviceMac = targetMacAddr.toLowerCase(Locale.getDefault());
        String lowerVirtualMac = mcAddr.toLowerCase(Locale.getDefault());
        // Both the ASCII colon and the full-width colon are stripped, so either separator lines up
        // the same hex digits.
        lowerDeviceMac = lowerDeviceMac.replace(":", "");
        lowerDeviceMac = lowerDeviceMac.replace("：", "");
        lowerVirtualMac = lowerVirtualMac.replace(":", "");
        lowerVirtualMac = lowerVirtualMac.replace("：", "");
        AppUtils.logDebug(TAG, " lowerVirtualMac  " + lowerDeviceMac + " lowerDeviceMac  " + lowerVirtualMac);
        // The loop runs over the first string's length, so the second must be at least that long
        // or charAt throws.
        for (int i = 0; i < lowerDeviceMac.length(); i++) {
            // Compare each character of the two strings
            if (lowerDeviceMac.charAt(i) != lowerVirtualMac.charAt(i)) {
                mismatchCount++;
            }
        }
        return mismatchCount;
    }

    public void discoverPeersImpl(boolean isRetry) {
        AppUtils.logDebug(TAG, "QrCase discoveryPeersImpl retry ? " + isRetry);
        // Marks group work as in progress; onSuccess or onFailure clears it again.
        updateGroupState(true, groupState);
        manager.taskQueue.addTask(new DiscoverPeersTask(new ONetP2pManager.DiscoveryCallback() {
            @Override
            public void onPeersFound(WifiP2pDeviceList peers) {
                AppUtils.logDebug(TAG, "QrCase onPeerListChanged");
                // Peer lists are used only before a connect has started, with a target set and a
                // list present; otherwise the reason is logged.
                if (!connecting && !TextUtils.isEmpty(targetMac) && peers != null) {
                    WifiP2pDeviceList deviceList = new WifiP2pDeviceList(peers);
                    AppUtils.logDebug(
                            TAG,
                            "target Mc : "
                                    + DebugFormatter.formatString(targetMac));
                    // A stripped MAC address has 12 hex digits, so any count of 2 or less beats
                    // this start value.
                    int minDifferent = 12;
                    String targetGroupMcAddress = "";
                    for (WifiP2pDevice peer : deviceList.getDeviceList()) {
                        AppUtils.logInfo(TAG, "connectP2pByMc found dev : " + DebugFormatter.formatString(peer.deviceAddress));
                        String mcAddr;
                        mcAddr = targetMac.replace(":", "");
                        mcAddr = mcAddr.replace("：", "");
                        String deviceAddr;
                        deviceAddr = peer.deviceAddress.replace(":", "");
                        deviceAddr = deviceAddr.replace("：", "");
                        // An exact match, ignoring colons and case, overrides any near match found
                        // earlier and ends the search.
                        if (mcAddr.equalsIgnoreCase(deviceAddr)) {
                            targetGroupMcAddress = peer.deviceAddress;
                            break;
                        }
                        int different = countMismatchedChars(mcAddr, deviceAddr);
                        // Otherwise the peer with the fewest mismatches, at most two, is kept;
                        // strict less-than keeps the first of tied peers.
                        if (different <= 2) {
                            if (different < minDifferent) {
                                minDifferent = different;
                                targetGroupMcAddress = peer.deviceAddress;
                            }
                        }
                    }
                    // With no match the session carries on and connecting stays false, so the next
                    // peer list is examined again.
                    if (TextUtils.isEmpty(targetGroupMcAddress)) {
                        AppUtils.logError(TAG, "correctTargetMacAddr empty");
                        return;
                    }
                    AppUtils.logInfo(
                            TAG,
                            "QRTrack onDeviceFound  targetGroupMcAddress: "
                                    + DebugFormatter.formatString(targetGroupMcAddress));
                    ONetLinkManager onetLinkManager = ONetLinkManager.InstanceHolder.INSTANCE;
                    if (onetLinkManager.getCurrentLinkRequest() != null) {
                        onetLinkManager.getCurrentLinkRequest().mStage = 4;
                    }
                    MetricsTracker.stop("discovery");
                    // Remove any previous WHAT_DISCOVER_BY_MC_RETRY message from the queue because
                    // the discovery now is success.
                    handler.removeMessages(WHAT_DISCOVER_BY_MC_RETRY);
                    updateGroupState(true, groupState);
                    // Set before the connect is queued, so a peer list arriving meanwhile is
                    // refused by the guard above.
                    connecting = true;
                    targetGroupMcAddress = targetGroupMcAddress.toLowerCase(Locale.getDefault());

                    WifiP2pConfig config = new WifiP2pConfig();
                    config.deviceAddress = targetGroupMcAddress;
                    // Push-button WPS, so no PIN is exchanged during the connect.
                    config.wps.setup = WpsInfo.PBC;
                    AppUtils.logDebug("ONetP2pManager", "QrCase connectMac");
                    manager.taskQueue.addTask(new ConnectTask(config, mcConnectListener, 4));
                } else {

                    String tipText = "mConnecting ? " +
                            connecting +
                            " targetMcAddr : " +
                            TextUtils.isEmpty(targetMac) +
                            " DeviceList ? " +
                            (peers == null);
                    AppUtils.logError(
                            TAG,
                            tipText);
                }
            }

            @Override
            public void onFailure(int reason) {
                AppUtils.logInfo(
                        TAG,
                        "discoveryPeersImpl reason " + reason);
                updateGroupState(false, groupState);
                // BUSY and ERROR are treated as passing conditions and retried after 2 s through
                // WHAT_DISCOVER_PEER_RETRY; other reasons end the session.
                if (reason == WifiP2pManager.BUSY ||
                        reason == WifiP2pManager.ERROR) {
                    handler.sendEmptyMessageDelayed(WHAT_DISCOVER_PEER_RETRY,
                            2000L);
                } else {
                    // Any other failure ends the session.
                    endSession(reason);
                }
            }

            @Override
            public void onSuccess() {
                AppUtils.logDebug(TAG, "discoveryPeersImpl onSuccess");
                // Success only means that discovery started; peers arrive later through
                // onPeersFound.
                updateGroupState(false, groupState);
            }

            @Override
            public void onGroupState(boolean success) {
                AppUtils.logDebug(TAG, "discoveryPeersImpl onEnabled");
            }
        }));
    }

    /**
     * Ends the current session. Code 1 or 2 follows a connect, 6 or 7 a disconnect, and other
     * values are failure reasons passed through.
     */
    public void endSession(int errorCode) {
        // The retry budget is reset even when no session is active.
        discoverRetries = 1;
        AppUtils.logInfo(TAG, "QRTrack end for " + errorCode);
        if (!sessionActive) {
            AppUtils.logInfo(TAG, "end for " + errorCode);
            return;
        }
        // Drops every pending message and runnable on this handler, including queued retries,
        // success messages and earlier group-state updates.
        handler.removeCallbacksAndMessages(null);
        if (errorCode != 0) {
            AppUtils.logDebug(TAG, "QrCode end and clear");
            // Stop and clear are both posted to manager's handler, so discovery is stopped before
            // the manager is cleared.
            stopPeerDiscovery(); // No action success here nor fail.
            ONetP2pManager p2pManager = manager;
            p2pManager.handler.post(p2pManager::clear);
            // Posted after the wipe above, so this final state update is not removed.
            updateGroupState(false, 0);
        }

        if (errorCode == 1) {
            AppUtils.logDebug(TAG, "end with connect success");
        }
    }

    public void removeGroup() {
        AppUtils.logDebug(TAG, "QRTrack removeGroup isPassive " + false);
        removeGroupImpl();
    }

    /**
     * Marks group removal as in progress, then clears the progress on success, on failure, or when
     * queuing the task throws.
     */
    public void removeGroupImpl() {
        AppUtils.logDebug(TAG, "removeGroupImpl");
        updateGroupState(true, 0);
        try {
            manager.taskQueue.addTask(new RemoveGroupTask(new ONetP2pManager.ActionCallback() {
                @Override
                public void onFailure(int reason) {
                    AppUtils.logError(TAG, "QRTrack removeGroup failed, code: " + reason);
                    updateGroupState(false, 0);
                }

                @Override
                public void onSuccess() {
                    AppUtils.logDebug(TAG, "QRTrack removeGroup success");
                    updateGroupState(false, 0);
                }
            }));
        } catch (Exception exception) {
            AppUtils.logError(TAG, "QRTrack removeGroup failed, exception: " + exception);
            updateGroupState(false, 0);
        }
    }

    /**
     * Posts the state change to this handler's thread, so it runs after work already queued there
     * unless endSession wipes it first.
     */
    public void updateGroupState(boolean progress, int state) {
        handler.post(new PcAutonomousGoTask(progress, state));
    }
}
