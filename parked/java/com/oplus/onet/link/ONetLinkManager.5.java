package com.oplus.onet.link;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import app.codec.BackgroundExecutor;
import codec.CallingInfo;
import app.codec.HexUtils2;
import app.codec.IoUtils;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.manager.InitListener;
import com.oplus.onet.senseless.SenselessConnectionManager;
import app.debug.AppUtils;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import app.nearby.DeviceManager;
import app.nearby.P2pController;
import onet.p2p.ONetP2pManager;
import onet.p2p.WifiSetupManager;
import stats.ConnectStats;

/**
 * ONetLinkManager handles connect requests from applications and queues them as link requests
 * per calling process.
 */
public final class ONetLinkManager implements Observer {

    private static final int LINK = 0;

    // clientId (calling pid) -> link callback
    public final ConcurrentHashMap<Integer, ILinkManager> linkManagers = new ConcurrentHashMap<>();
    public final LinkInfoManager linkInfoManager = new LinkInfoManager();
    public final LinkedList<LinkRequest> linkRequests = new LinkedList<>();
    public final LinkedList<LinkRequest> pendingLinkRequests = new LinkedList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final ConnectionHelper eventDispatcher;
    public CentralListener managerCallback;
    public P2pController connectionCallback = null;
    public AccessoryCallback accessoryCallback;
    public ConnectionCallback connectCallback;
    public WifiSetupManager connectionMonitor;

    /**
     * Looks up the dvd's list by its hex string and removes the first LinkInfo of the given type,
     * marking it with linkState 4. Returns null for a null or empty dvd or when no entry matches.
     */
    public final LinkInfo removeLinkInfoByType(byte[] dv, int availableConnectionType) {
        LinkInfoManager infoManager = linkInfoManager;
        LinkInfo matchedLinkInfo = null;
        if (dv != null && dv.length != 0) {
            CopyOnWriteArrayList<LinkInfo> linkInfos = infoManager.getLinkInfoList(HexUtils2.bytesToHex(dv));
            AppUtils.logDebug("LinkInfoManager", "removeLinkInfo, type=" + availableConnectionType);
            for (LinkInfo linkInfo : linkInfos) {
                if (linkInfo.connectionType == availableConnectionType) {
                    AppUtils.logDebug("LinkInfoManager", "found item with specified connectionType:" + linkInfo);
                    // Removing inside the for-each is allowed because a CopyOnWriteArrayList
                    // iterator walks a snapshot; the break limits removal to the first entry of
                    // that type, so duplicates of the same type stay in the list.
                    linkInfos.remove(linkInfo);
                    matchedLinkInfo = linkInfo;
                    break;
                }
            }
        } else {
            AppUtils.logInfo("LinkInfoManager", "remove: dvd is empty");
        }
        if (matchedLinkInfo == null) {
            AppUtils.logInfo("LinkManager", "dvd has no linkInfo, nothing to be removed!");
            return null;
        } else {
            matchedLinkInfo.linkState = 4;
            return matchedLinkInfo;
        }
    }

    public final boolean isFirstLinkRequestMatch(byte[] dv) {
        if (!linkRequests.isEmpty()) {
            LinkRequest firstRequest = linkRequests.peekFirst();
            if (firstRequest == null) {
                AppUtils.logDebug("LinkManager", "checkFirstLinkRequest() linkRequest is null!");
                return false;
            }
            ONetDevice linkRequestDevice = firstRequest.device;
            if (linkRequestDevice == null) {
                AppUtils.logDebug("LinkManager", "checkFirstLinkRequest() dv in linkRequest is null!");
                return false;
            }
            // Arrays.equals compares content, so a different array instance with the same bytes
            // still matches the head request.
            if ((linkRequestDevice.getDvd() != null) && (Arrays.equals(linkRequestDevice.getDvd(), dv))) {
                AppUtils.logInfo("LinkManager", "First link request matches by dvd");
                return true;
            }
        }
        return false;
    }

    public final void resetLinkState() {
        clearPendingState();
        // connectionMonitor must already exist here, since it is only created in startQrCodeLink.
        connectionMonitor.removeGroup();
    }

    public final void startQrCodeLink(Context context, ONetInternalDevice interDv, ILinkManager connectCallback) {
        WifiSetupManager monitor = connectionMonitor;
        if (monitor == null) {
            connectionMonitor = new WifiSetupManager();
            // The first call only creates and initializes the setup manager. On init failure it
            // reports -20 and moves on to the next queued request.
            connectionMonitor.init(new ONetP2pManager.StateCallback() {
                @Override
                public final void onStateChanged(int reason) {
                    reportConnectError(interDv, connectCallback, -20, 35);
                    AppUtils.logError("LinkManager", "QrCode init error reason : " + reason);
                    pollLinkRequestSynced();
                }
            });
        } else {
            // reset the QR tracking state of the existing setup manager
            synchronized (monitor) {
                AppUtils.logDebug("WifiSetupManager", "QRTrack clear WifiSetupManager");
                monitor.qrState = Boolean.FALSE;
                monitor.qrStarted = false;
                monitor.qrPending = false;
                Handler handler = monitor.handler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                ONetP2pManager p2pManager = monitor.p2pManager;
                if (p2pManager != null) {
                    p2pManager.clear();
                }
            }
        }
    }

    public final void removeLinkRequestsByPid(int clientId) {
        // Iteration and removal share the lock on linkRequests itself, so other writers must lock
        // the same list.
        synchronized (linkRequests) {
            if (linkRequests.isEmpty()) {
                AppUtils.logWarn("LinkManager", "mLinkReqs.isEmpty()");
                return;
            }

            // The head of the queue is skipped even when its clientId matches, so only the queued
            // requests behind it are dropped for that pid. An empty or single-entry queue is left
            // unchanged.
            Iterator<LinkRequest> iterator = linkRequests.iterator();
            // the first link request is kept
            if (iterator.hasNext()) {
                iterator.next();
            }

            while (iterator.hasNext()) {
                LinkRequest linkRequest = iterator.next();
                // remove the other link requests with the same clientId
                if (linkRequest.clientId == clientId) {
                    iterator.remove();
                }
            }
        }

    }

    /**
     * Connect to a device.
     *
     * @param connectOption connect option
     * @param dev           device to be connected.
     */
    public final void connect(Context context, ONetDevice dev, ONetConnectOption connectOption) {
        // The calling pid is both the request's clientId and the key into linkManagers, so it must
        // be read on the binder thread of the incoming call.
        int clientId = Binder.getCallingPid();
        String clientName = CallingInfo.getCallingPackage(context, Binder.getCallingUid(), Binder.getCallingPid());
        AppUtils.logDebug("LinkManager", "ONET_TRACK, connect, connectOption=" + connectOption + ", pid=" + clientId
                + ", uid=" + Binder.getCallingUid() + ", callingPackage = " + clientName + ", device=" + dev);
        if (dev == null) {
            AppUtils.logDebug("LinkManager", "ONET_TRACK, connect device is null! ");
            return;
        }
        // An explicit connect takes the device off the senseless-connection blacklist.
        if (!IoUtils.isDisabled() && dev.getDvd() != null) {
            AppUtils.logDebug("LinkManager", "ONET_TRACK, connect removeBlacklist ");
            SenselessConnectionManager.getInstance2().removeBlacklist(dev.getDvd());
        }

        // The callback is null when the client registered none; errors are still routed through
        // reportConnectError with that null.
        ILinkManager connectCallback = linkManagers.get(clientId);
        int checkRes = checkLinkRequest(clientId, connectOption, dev.getDeviceType());
        // A nonzero check result is itself the error code reported to the client.
        if (checkRes != 0) {
            reportConnectError(dev, connectCallback, checkRes, 5);
            return;
        }

        // A creationType of 1 marks a virtual device. The same flag is carried into the request as
        // enabled.
        boolean isVirtualDevice = (dev.getCreationType() == 1);
        ONetInternalDevice interDv;
        DeviceManager deviceManager = DeviceManager.Holder.INSTANCE;
        deviceManager.dumpDeviceMaps();

        if (isVirtualDevice) {
            interDv = getArtificialDevice(dev);

            // A virtual device must resolve to a non-empty dvd, otherwise the connect fails with
            // -15.
            if ((interDv == null) || (interDv.getDvd() == null) || (interDv.getDvd().length == 0)) {
                AppUtils.logInfo("LinkManager", "getArtificialDv return, dv identity is not set, notifyErrorOccurred");
                reportConnectError(dev, connectCallback, -15, 6);
                return;
            }
        } else {
            interDv = deviceManager.getOrCreateInternalDevice(dev);
            deviceManager.clearArtificialState(interDv);
        }
        interDv.setConnectType(connectOption.getConnectionType());
        AppUtils.logDebug("LinkManager", "LinkRequest interDv=" + interDv);
        // Connect stats are saved at most once per counted day, off the calling thread.
        if (!ConnectStats.isRecordedToday("onet_daily_connect_count")) {
            BackgroundExecutor.execute(() -> ConnectStats.saveConnectStatsInfo(dev));
        }

        LinkRequest.LinkRequestBuilder linkRequestBuilder = new LinkRequest.LinkRequestBuilder();
        linkRequestBuilder.requestType = LINK;
        linkRequestBuilder.device = interDv;
        linkRequestBuilder.connectOption = connectOption;
        linkRequestBuilder.clientId = clientId;
        linkRequestBuilder.clientName = clientName;
        linkRequestBuilder.connectCallback = connectCallback;
        linkRequestBuilder.enabled = isVirtualDevice;
        linkRequestBuilder.context = context;
        produceLinkRequest2(linkRequestBuilder.build());
    }

    /**
     * Removes the P2P group if P2P is connected.
     *
     * @return true if a group was removed
     */
    public final boolean removePadGo() {
        clearPendingState();
        ONetP2pManager p2pManager = connectionMonitor.p2pManager;
        // With no p2p manager, nothing is removed and false is returned.
        if (p2pManager == null ? false : p2pManager.p2pInfo.connected) {
            AppUtils.logDebug("LinkManager", "ONET_TRACK, removePadGO: p2p connected, remove go first");
            connectionMonitor.removeGroup();
            return true;
        }
        return false;
    }

    public final class CentralListener implements InitListener {
        public Context context;
        public ILinkManager linkCallback;


        public CentralListener(Context context, ILinkManager connectCallback) {
            this.context = context;
            this.linkCallback = connectCallback;
        }

        @Override
        public final void onReleased2() {
            mainHandler.postDelayed(() -> {
            }, 2000L);
        }

        @Override
        public final void onInitialized() {
            AppUtils.logDebug("LinkManager", "CentralManager initialized");
        }
    }


}
