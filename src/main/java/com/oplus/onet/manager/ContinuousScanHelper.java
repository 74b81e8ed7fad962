/*
 * Holds at most one registered continuous-scan client and decides, each time requestLiveScan2
 * runs, whether to scan again. A client whose first pending connect request matches its connect
 * type is checked again after 24 seconds on a private handler thread. A client already linked with
 * that type gets no scan. Otherwise a scan starts only while the screen is on. The registration
 * fields are guarded by the instance lock and are copied out before the link checks.
 */
package com.oplus.onet.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.oplus.onet.callback.IONetScanCallback;
import com.oplus.onet.link.LinkInfo;
import com.oplus.onet.link.ONetConnectOption;
import com.oplus.onet.link.ONetLinkManager;
import com.oplus.onet.wrapper.ONetScanOption;

import app.codec.IoUtils;
import app.debug.AppUtils;
import app.scan.ClientContext;
import logging.ErrorLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ContinuousScanHelper {
    private static final String TAG = "ContinuousScanHelper";
    /**
     * Together with the three fields below, counts as registered only when clientId is above 0 and
     * the option and callback are non-null.
     */
    public int clientId;
    public int connectType;
    public ONetScanOption scanOption;
    public IONetScanCallback callback;
    public ScanHandler handler;
    public HandlerThread scanThread;

    public final class ContinuousScanTask extends ClientContext {
        public ContinuousScanTask(ONetScanOption scanOption) {
            super(scanOption);
        }

        /**
         * While the helper is still registered the stop is not reported to the client; the stop
         * bundle, carrying the reason as scanType, is sent only once the registration has been
         * cleared.
         */
        @Override
        public final void stopScan(final IONetScanCallback callback, final int reason) {
            final boolean isRegistered = ContinuousScanHelper.this.isRegistered();
            AppUtils.logVerbose("c", "notifyClientScanStopped isContinuousSearchRegistered=" + isRegistered);
            if (!isRegistered) {
                try {
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("scanType", reason);
                    callback.onScanStop(bundle2);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public final boolean isRegistered() {
        synchronized (this) {
            return this.clientId > 0 && scanOption != null && callback != null;
        }
    }

    public ContinuousScanHelper() {
        boolean exist = false;
        HandlerThread scanThread = new HandlerThread("ContinuousScanHelper");
        this.scanThread = scanThread;
        scanThread.start();
        // getLooper waits until the started thread has its looper, and returns null only if the
        // thread is not alive, which leaves the handler null.
        Looper looper = scanThread.getLooper();
        this.handler = null;
        if (looper != null) {
            exist = true;
        }
        if (!exist) {
            this.handler = null;
        } else {
            this.handler = new ScanHandler(looper);
        }
    }

    public static final class HelperHolder {
        /**
         * Holder idiom: the single helper, and its thread, is created the first time INSTANCE is
         * read, and class initialization makes that creation happen once.
         */
        public static final ContinuousScanHelper INSTANCE = new ContinuousScanHelper();
    }

    public final class ScanHandler extends Handler {
        public ScanHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            int what = msg.what;
            // Message code 1 is the delayed retry posted by requestLiveScan2; it re-runs the whole
            // decision on the scan thread, and other codes are ignored.
            if (what == 1) {
                ContinuousScanHelper.this.requestLiveScan2();
            }
        }
    }

    public final void requestLiveScan2() {
        int clientId;
        int connectType;
        IONetScanCallback callback;
        ONetScanOption scanOption;
        int clientConnectState;
        // Fields are copied under the lock so the rest of the method works on one consistent
        // registration without holding the lock during link queries and scan start.
        synchronized (this) {
            clientId = this.clientId;
            connectType = this.connectType;
            scanOption = this.scanOption;
            callback = this.callback;
            boolean isRegistered = ContinuousScanHelper.this.isRegistered();
            AppUtils.logDebug(TAG, "requestContinuousScan() isRegistered=" + isRegistered);
            if (!isRegistered) {
                AppUtils.logDebug(TAG, "requestLiveScan() isLiveSearchRegistered=false!");
                return;
            }
        }
        ONetLinkManager linkManager = ONetLinkManager.InstanceHolder.INSTANCE;
        AppUtils.logDebug("LinkManager", "getConnectionStatus() clientId=" + clientId + ",connectType=" + connectType);
        // 1: a matching connect request is pending, 2: already connected, 3: neither
        boolean connecting = false;
        synchronized (linkManager.linkRequests) {
            // Only the first queued request is checked; connect types are bit masks, so for
            // example a request type of 6 against a client type of 4 gives 4 & 6 = 4, which counts
            // as connecting.
            if (!linkManager.linkRequests.isEmpty()) {
                ONetConnectOption option = linkManager.linkRequests.get(0).mConnectOption;
                if (option != null && (option.getConnectionType() & connectType) > 0) {
                    connecting = true;
                }
            }
        }
        if (connecting) {
            clientConnectState = 1;
        } else {
            boolean connected = false;
            ConcurrentHashMap<String, CopyOnWriteArrayList<LinkInfo>> links =
                    linkManager.linkInfoManager.getLinkInfoMapForClientId(clientId);
            if (links != null) {
                // The labeled break leaves both loops at the first link that overlaps the connect
                // type and has state 2; a null map for the client leaves connected false, so the
                // state becomes 3.
                search:
                for (Map.Entry<String, CopyOnWriteArrayList<LinkInfo>> entry : links.entrySet()) {
                    for (LinkInfo record : entry.getValue()) {
                        if ((record.connectionType & connectType) > 0 && record.linkState == 2) {
                            connected = true;
                            break search;
                        }
                    }
                }
            } else {
                AppUtils.logInfo("LinkManager", "No associated link for client " + clientId);
            }
            clientConnectState = connected ? 2 : 3;
        }
        logging.ErrorLogger.logValue("requestLiveScan() clientConnectState=", clientConnectState, TAG);
            if (clientConnectState == 1) {
                // Removing earlier retries first keeps at most one pending check; each pending
                // connect request pushes the next check out by another 24000 ms.
                this.handler.removeMessages(1);
                Message handlerMsg = Message.obtain();
                handlerMsg.what = 1;
                handlerMsg.obj = 1800000;
                this.handler.sendMessageDelayed(handlerMsg, 24000);
            } else if (clientConnectState == 2) {
                AppUtils.logDebug(TAG, "requestLiveScan() CLIENT_STATE_CONNECTED no livescan!");
            } else {
                // With the screen off no scan starts and no retry is scheduled, so the next check
                // depends on another call.
                boolean screenOn = IoUtils.isScreenOn();
                ErrorLogger.logValue("requestLiveScan() isScreenOn=", screenOn, TAG);
                if (screenOn) {
                    AppUtils.logDebug(TAG, logging.ErrorLogger.newBuilder("requestLiveScan() getScanDuration=")
                            .append(scanOption.getScanDuration()).toString());
                    // Wrapping the option in ContinuousScanTask routes scan-stop reports through
                    // the registered-state check above.
                    ONetScanManager.getInstance().startScan(clientId, new ContinuousScanTask(scanOption), callback);
                }
            }
    }
}
