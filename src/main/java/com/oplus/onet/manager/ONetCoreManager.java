/*
 * Implements the binder service that client processes call, as a single process-wide object
 * created lazily by getInstance. Binder methods learn their caller through Binder.getCallingPid
 * and hand the work to other singletons: ONetLinkManager for links, DeviceManager for device
 * caches, ONetScanManager and ONetAdvManager for discovery, AbilityHub for abilities, DbsManager
 * for publish/subscribe and files, and DbrClientManager for the test_ DBR methods. init records a
 * session, a death recipient and a link callback for the calling pid, and deInit removes them for
 * that same pid. The two listener fields relay DBR events to single remote callbacks that
 * test_registerDbrEventCallback and test_sendFile store, so each new registration redirects all
 * later events.
 */
package com.oplus.onet.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.discovery.PeripheralManager;
import com.heytap.accessory.stream.StreamDispatchTask;
import com.oplus.ndsf.client.AccountProxy;
import com.oplus.onet.IONetService;
import com.oplus.onet.callback.IAbilityCallback;
import com.oplus.onet.callback.IAccountStateCallback;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.callback.INearbyDevicesCallback;
import com.oplus.onet.callback.IONetAdvertiseCallback;
import com.oplus.onet.callback.IONetScanCallback;
import com.oplus.onet.callback.IPermissionCallback;
import com.oplus.onet.callback.IQrCodeMessageCallback;
import com.oplus.onet.callback.ISenselessConnectionCallback;
import com.oplus.onet.dbr.DbrClientManager;
import com.oplus.onet.dbr.DbrEventCallback;
import com.oplus.onet.dbr.DbrProtocolManager;
import com.oplus.onet.dbr.DbrValueFunction;
import com.oplus.onet.dbr.IDbrEventCallback;
import com.oplus.onet.dbr.IFileTransferResultCallback;
import com.oplus.onet.dbr.IResultCallback;
import com.oplus.onet.dbr.ProtocolListener;
import com.oplus.onet.dbs.DbsManager;
import com.oplus.onet.dbs.DbsMessage;
import com.oplus.onet.dbs.IDbsEventCallback;
import com.oplus.onet.dbs.ONetTopic;
import com.oplus.onet.device.GenericDeviceInfo;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.link.LinkInfo;
import com.oplus.onet.link.LinkInfoManager;
import com.oplus.onet.link.LinkRequest;
import com.oplus.onet.link.ONetConnectOption;
import com.oplus.onet.link.ONetLinkManager;
import com.oplus.onet.senseless.SenselessConnectionManager;
import com.oplus.onet.ui.permission.GrantPermissionActivity;
import com.oplus.onet.wrapper.ONetAdvertiseSetting;
import com.oplus.onet.wrapper.ONetScanOption;
import com.oplus.onet.wrapper.QrCodeRequestOption;

import app.ability.AbilityHub;
import app.ability.AppServicesBean;
import app.ability.DeviceServicesBean;
import app.ability.LocalAbilityManager;
import app.ability.RemoteAbilityManager;
import app.ability.ServiceProfile;
import app.onet.account.AccountManager;
import app.onet.account.AccountUtil;
import app.datachannel.SendCallback;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import org.greenrobot.eventbus.EventBus;
import app.util.WorkExecutor;
import fileinfo.FileInfo;
import fileinfo.FileRequestInfo;
import fileinfo.FileSenderInfo;
import logging.ErrorLogger;
import app.nearby.DeviceManager;
import permission.PermissionGrantHelper;
import proto.ConnectionProto;
import app.scan.ClientContext;
import onet.session.SessionManager;
import topology2.NeighborBase;
import topology2.RouterTable;
import topology2.TopologyBase;
import app.codec.AppContext;
import app.codec.BackgroundExecutor;
import util.CallingPackageResolver;
import app.codec.GsonProvider;
import app.codec.HexUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.stream.Collectors;

/**
 * Binder methods here run on binder threads of the calling client, which is why
 * Binder.getCallingPid inside them gives that client's pid and serves as the key for sessions,
 * callbacks and requests.
 */
public class ONetCoreManager extends IONetService.Stub {
    /**
     * Volatile so the unlocked first read in getInstance never sees a reference to an object whose
     * constructor has not finished on another thread.
     */
    public static volatile ONetCoreManager instance = null;
    /**
     * Monitor used only by getInstance for its creation step; no other state in this class is
     * guarded by it.
     */
    public final static Object instanceLock = new Object();
    public boolean initialized = false;
    /**
     * Application context taken from AppContext by the constructor and passed on to the link
     * manager, QR code and caller-package lookups.
     */
    public Context context = null;
    /**
     * Built lazily by getLocalDevice and refilled there on each call while its device id is still
     * missing or empty.
     */
    public ONetInternalDevice localDevice = null;
    /**
     * The same singleton the other methods fetch directly from ONetLinkManager.InstanceHolder;
     * request reads link info through this field.
     */
    public ONetLinkManager linkManager = ONetLinkManager.InstanceHolder.INSTANCE;

    /**
     * Single slot for the client registered by test_registerDbrEventCallback; a later registration
     * replaces it, and dbrEventListener reads it at the moment each event fires.
     */
    public IDbrEventCallback dbrEventCallback;
    /**
     * Single slot set by test_sendFile; each send replaces it, so results of every transfer still
     * running go to the callback of the most recent send.
     */
    public IFileTransferResultCallback fileTransferCallback;

    /**
     * Handed to DbrClientManager by test_registerDbrEventCallback; each event method calls one
     * method of dbrEventCallback, and a RemoteException from the client is logged and swallowed so
     * it never returns into the DBR code that raised the event.
     */
    public final DbrEventCallback dbrEventListener = new DbrEventCallback() {
        // Neighbor updates reach the client as onFilesListed with the same id list.
        @Override
        public void onNeighborsUpdated(final List<String> neighborsList) {
            AppUtils.logDebug("CoreManager", "onDeviceDisconnected " + neighborsList.toString());

            try {
                dbrEventCallback.onFilesListed(neighborsList);
            } catch (RemoteException e) {
                AppUtils.logError("CoreManager", "onDeviceDisconnected  list: " + neighborsList.toString() + "  err : " + e.getMessage());
            }
        }

        // Reachability updates reach the client as onItemsUpdated with the same list.
        @Override
        public void onDeviceReachable(final List<String> updatedList) {
            AppUtils.logDebug("CoreManager", "onDeviceConnected " + updatedList.toString());
            try {
                dbrEventCallback.onItemsUpdated(updatedList);
            } catch (RemoteException e) {
                AppUtils.logError("CoreManager", "onDeviceConnected  lists: " + updatedList.toString() + "  err : " + e.getMessage());
            }
        }

        // The Uri crosses the binder as its string form; a null filePath throws
        // NullPointerException here before the client is called.
        @Override
        public void onFileReceived(final String onetId, final Uri filePath, final int errCode) {
            AppUtils.logDebug("CoreManager", "onFileTransferCompleted ,   fileId : " + onetId +
                    " Uri : " + filePath + "  errorCode " + errCode);

            try {
                dbrEventCallback.onConnectionEvent(onetId, filePath.toString(), errCode);
            } catch (RemoteException e) {
                AppUtils.logError("CoreManager", "onFileTransferCompleted err : " + e.getMessage());
            }
        }

        // A removed id reaches the client as onNameChanged.
        @Override
        public void onOnetIdRemoved(final String onetId) {
            AppUtils.logDebug("CoreManager", "onStreamTransferRequested ,   streamId : " + onetId);
            try {
                dbrEventCallback.onNameChanged(onetId);
            } catch (RemoteException e) {
                AppUtils.logError("CoreManager", "onStreamTransferRequested err : " + e.getMessage());
            }
        }

        // Status changes reach the client as onErrorCode with the id and status unchanged.
        @Override
        public void onStatusChanged(final String onetId, final int status) {
            AppUtils.logDebug("CoreManager", "onStreamTransferCompleted ,   streamId : " + onetId + " errorCode" + status);
            try {
                dbrEventCallback.onErrorCode(onetId, status);
            } catch (RemoteException e) {
                AppUtils.logError("CoreManager", "onStreamTransferCompleted err : " + e.getMessage());
            }
        }

        // The id and destination reach the client as onPropertyChanged.
        @Override
        public void onFileIdReceived(final String onetId, final String destination) {
            AppUtils.logDebug("CoreManager", "onFileTransferRequested ,  fileId  " + onetId + " fileName " + destination);
            try {
                dbrEventCallback.onPropertyChanged(onetId, destination);
            } catch (RemoteException e) {
                AppUtils.logError("CoreManager", "onFileTransferRequested err : " + e.getMessage());
            }
        }

        // msgType is not passed on; the client receives only the source id and the payload bytes
        // through onDataReceived.
        @Override
        public void onMessageReceived(final String scrOnetId,
                                      final int msgType, final byte[] msg) {
            try {
                dbrEventCallback.onDataReceived(scrOnetId, msg);
            } catch (RemoteException e) {
                AppUtils.logError("CoreManager", "onMessageReceived  deviceId: " + scrOnetId + "  err : " + e.getMessage());
            }
        }

        // The stream descriptor goes to the client through onFileOpened, keyed by the same id.
        @Override
        public void onStreamReceived(final String onetId, final ParcelFileDescriptor streamFd) {
            AppUtils.logDebug("CoreManager", "onStreamReceived ,   streamId : " + onetId);
            try {
                dbrEventCallback.onFileOpened(onetId, streamFd);
            } catch (RemoteException e) {
                AppUtils.logError("CoreManager", "onStreamReceived err : " + e.getMessage());
            }
        }

        // The id and number reach the client as onStateChanged.
        @Override
        public void onMessageError(final String onetId, final int progress) {
            AppUtils.logDebug("CoreManager", "onFileProgressChanged ,  fileId  " + onetId + "  progress  " + progress);
            try {
                dbrEventCallback.onStateChanged(onetId, progress);
            } catch (RemoteException e) {
                AppUtils.logError("CoreManager", "onFileProgressChanged err : " + e.getMessage());
            }
        }

        // Errors reach the client as onProgress with the id and error code.
        @Override
        public void onError(final String onetId, final int errCode) {
            try {
                dbrEventCallback.onProgress(onetId, errCode);
            } catch (RemoteException e) {
                AppUtils.logError("CoreManager", "onError  dvd: " + onetId + " errcode : " + errCode + "  err : " + e.getMessage());
            }
        }

        // Topology changes reach the client as onListChanged with the new id list.
        @Override
        public void onTopologyChanged(final List<String> onetIds) {
            try {
                dbrEventCallback.onListChanged(onetIds);
            } catch (RemoteException e) {
                AppUtils.logError("CoreManager", "onUnReachable  list: " + onetIds.toString() + "  err : " + e.getMessage());
            }
        }
    };

    /**
     * One shared listener for every test_sendFile call; it forwards to whatever
     * fileTransferCallback holds when the event fires and logs instead of throwing on
     * RemoteException.
     */
    public final ProtocolListener fileTransferListener = new ProtocolListener() {
        @Override
        public void onError(final String onetId, final int errCode) {
            try {
                fileTransferCallback.onFileTransferred(onetId, errCode);
            } catch (RemoteException e) {
                AppUtils.logError("CoreManager", "onFileProgressChanged err " + e.getMessage());
            }
        }

        // Only the id and error code reach the client through onFileTransferFailed; filePath is
        // dropped.
        @Override
        public void onData(final String onetId, final Uri filePath, final int errCode) {

            try {
                fileTransferCallback.onFileTransferFailed(onetId, errCode);
            } catch (RemoteException e) {
                AppUtils.logError("CoreManager", "onFileTransferCompleted err " + e.getMessage());
            }
        }
    };

    // ------------------------------------- For Dbr (Begin) -------------------------------------

    @Override
    public void test_sendMsg(List<String> peerOnetIdList,
                             int linkType,
                             byte[] msg,
                             IResultCallback callback) {
        // Sends one message to every listed peer over the chosen link type; the outcome comes back
        // through callback, wrapped in SendMsgResultCallback.
        AppUtils.logDebug("DBR_CoreManager", "Dbr sendData");

        // Bad input returns at once without calling callback, so the client hears neither
        // onSuccess nor onFailure for that request.
        if (peerOnetIdList == null || peerOnetIdList.size() <= 0 || callback == null) {
            AppUtils.logError("CoreManager", "sendData, but the parameter is no right !");
            return;
        }
        // The wrapper logs a RemoteException from the client instead of letting it reach the DBR
        // sender.
        SendCallback dbrCallback = new SendMsgResultCallback(callback);
        // linkType picks the link; the message goes as type 81, the first of the unicast band
        // (81..120), as test_broadCastMsg sends type 41, the first of the broadcast band.
        DbrClientManager.InstanceHolder.instance.sendMsgWithLinkType(peerOnetIdList, msg, 81, dbrCallback, linkType);
    }

    @Override
    public void test_registerDbrEventCallback(IDbrEventCallback callback) {
        // Stores the client callback, then registers dbrEventListener with the DBR client manager.
        AppUtils.logDebug("DBR_CoreManager", "registerDbrEventCallback ");

        if (callback == null) {
            AppUtils.logError("DBR_CoreManager", "EventCallback is null !");
            return;
        }
        // Stored before the listener is registered, so an event delivered right after registration
        // already finds this callback rather than null or an older one.
        dbrEventCallback = callback;
        DbrClientManager.InstanceHolder.instance.registerDbrEventCallback(dbrEventListener);
    }


    @Override
    public void test_sendFile(String dstOnetId,
                              String fileId,
                              Uri fileUri,
                              IFileTransferResultCallback callback) {
        // All four arguments are required; a failed check only logs and callback is never told.
        if (TextUtils.isEmpty(dstOnetId) || TextUtils.isEmpty(fileId)
                || fileUri == null || callback == null) {
            AppUtils.logError("CoreManager", "sendFile, but the parameter is no right !");
            return;
        }

        // Set before the send starts, for the same reason as in test_registerDbrEventCallback:
        // results arriving early must find this callback.
        fileTransferCallback = callback;
        DbrClientManager.InstanceHolder.instance.sendFile(dstOnetId, fileId, fileUri, fileTransferListener);

    }

    @Override
    public void test_receiveFile(String fileTransferId,
                                 Uri fileUri) {
        // Both the transfer id and the target Uri are required; a failed check only logs.
        if (TextUtils.isEmpty(fileTransferId) || fileUri == null) {
            AppUtils.logError("CoreManager", "receiveFile, but  fileId " + fileTransferId + " Uri " + fileUri);
            return;
        }

        DbrClientManager.InstanceHolder.instance.receiveFile(fileTransferId, fileUri);
    }

    @Override
    public List<String> test_getAttachedDevices() {
        AppUtils.logDebug("DBR_CoreManager", "getAttachedDevices");
        return DbrClientManager.InstanceHolder.instance.getAllPeerOnetIds();
    }

    @Override
    public List<String> test_getNeighborDevices() {
        // Unlike test_getAttachedDevices, this reads the protocol manager's id list rather than
        // the client manager's peer list.
        AppUtils.logDebug("DBR_CoreManager", "getNeighborDevices");
        return DbrClientManager.InstanceHolder.instance.protocolManager.getAllOnetIds();
    }

    @Override
    public void test_release() {
        // Marks the DBR client stopped and empties its protocol state in place; the topology,
        // neighbor and router objects survive, so later DBR calls find empty tables rather than
        // null references.
        AppUtils.logDebug("DBR_CoreManager", " release");
        DbrClientManager clientManager = DbrClientManager.InstanceHolder.instance;
        AppUtils.logDebug("DBR_DbrClientManager", "DbrClientManager release");
        clientManager.started = false;
        DbrProtocolManager protocolManager = clientManager.protocolManager;
        AppUtils.logDebug("DBR_DbrProtocolManager", "release, clear DbrProtocolManager");

        // Unregister the protocol manager from the event bus StreamDispatchTask registered it on
        // (EventBus logs a warning when it was not registered before).
        EventBus.getDefault().unregister(protocolManager);

        // All eight maps below are cleared, three each in topology and neighbor base and two in
        // the router table, so no route, neighbor or id mapping survives a release.
        TopologyBase topologyBase = protocolManager.topology;
        AppUtils.logDebug("DBR_TopologyBase", "release, clear TopologyBase");
        topologyBase.mTopologyTable.clear();
        topologyBase.mMultiProtocolTable.clear();
        topologyBase.mReverseMap.clear();
        NeighborBase neighborBase = protocolManager.neighborBase;
        AppUtils.logDebug("DBR_NeighborBase", "release, clear NeighborBase");
        neighborBase.neighborTable.clear();
        neighborBase.idMappingTable.clear();
        neighborBase.reverseMap.clear();
        RouterTable routerBase = protocolManager.router;
        AppUtils.logDebug("DBR_RouterBase", "release, clear RouterBase");
        routerBase.routerSetDataByName.clear();
        routerBase.routerSetDataByLinkType.clear();
    }

    @Override
    public void test_cancelFile(String dstOnetId, String fileId) {
        // Both ids are required; a failed check only logs.
        if (TextUtils.isEmpty(dstOnetId) || TextUtils.isEmpty(fileId)) {
            AppUtils.logError("CoreManager", "cancelFile, but deviceId : " + dstOnetId + " fileId " + fileId);
            return;
        }
        DbrClientManager.InstanceHolder.instance.cancelFile(dstOnetId, fileId);
    }

    @Override
    public void test_rejectFile(String dstOnetId, String fileId) {
        if (TextUtils.isEmpty(dstOnetId) || TextUtils.isEmpty(fileId)) {
            AppUtils.logError("CoreManager", "rejectFile, but deviceId : " + dstOnetId + " fileId " + fileId);
            return;
        }
    }

    @Override
    public void test_broadCastMsg(byte[] msg, IResultCallback callback) {
        AppUtils.logDebug("DBR_CoreManager", "Dbr broadCastMsg");

        // Only callback is checked here; msg goes to broadcastMsg as given.
        if (callback == null) {
            AppUtils.logError("CoreManager", "broadCastMsg, but the parameter is no right !");
            return;
        }
        // BroadcastResultCallback forwards onFailure's message and code to the client unchanged.
        SendCallback dbrCallback = new BroadcastResultCallback(callback);
        DbrClientManager.InstanceHolder.instance.broadcastMsg(msg, 41, dbrCallback);
    }
    // ------------------------------------- For Dbr (End) ---------------------------------------

    private ONetCoreManager() {
        // Private so instances come only from getInstance; the context comes from AppContext since
        // getInstance takes no arguments.
        Context context = AppContext.getContext();

        if (initialized) {
            AppUtils.logInfo("CoreManager", "Core Mgr is already initialized");
            return;
        }

        initialized = true;
        this.context = context;
        // Makes sure the device manager singleton is created
        DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
    }

    /**
     * Double-checked locking: the unlocked first test keeps later calls free of the lock, and the
     * second test inside the lock stops two racing threads from both constructing an instance.
     */
    public static ONetCoreManager getInstance() {
        if (null == instance) {
            synchronized (instanceLock) {
                if (null == instance) {
                    instance = new ONetCoreManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(final ILinkManager callback) {
        // The caller's pid keys the session, the death recipient and the link callback
        // registration.
        Integer clientId = Binder.getCallingPid();
        AppUtils.logDebug("CoreManager", "ONetCoreManager.init() getCallingPid=" + clientId);
        SessionManager sessionManager = SessionManager.getInstance();
        int pid = clientId;
        // Locking the SessionManager object makes the recipient swap and session insert one step
        // for other code holding that monitor, such as deInit.
        synchronized (sessionManager) {
            AppUtils.logVerbose("SessionManager", "addSession() clientId=" + pid + ",iInterface=" + callback);
            SparseArray<SessionManager.ClientDeathRecipient> recipients = SessionManager.deathRecipients;
            // A repeated init from the same pid first unlinks and drops its old death recipient,
            // so only one recipient per pid stays linked.
            SessionManager.ClientDeathRecipient oldRecipient = recipients.get(pid);
            if (oldRecipient != null) {
                oldRecipient.unlinkFromDeath();
                recipients.remove(pid);
            }
            // Any earlier session of this pid is replaced by a fresh SessionData.
            SessionManager.SessionData session = new SessionManager.SessionData();
            sessionManager.sessions.put(pid, session);
            // callback must not be null: asBinder is called on it here.
            IBinder binder = callback.asBinder();
            SessionManager.ClientDeathRecipient recipient = sessionManager.new ClientDeathRecipient(pid, binder);
            try {
                // linkToDeath throws when the client has already died; that is only logged and the
                // recipient is still stored below.
                binder.linkToDeath(recipient, 0);
            } catch (Exception e) {
                AppUtils.logVerbose("SessionManager", "linkToDeath() exception=" + e.toString());
            }
            SessionManager.deathRecipients.put(pid, recipient);
        }
        // Runs after the session lock is released; deInit later removes this pid from the link
        // manager's linkManagers and callbackEnabled maps.
        ONetLinkManager.InstanceHolder.INSTANCE.registerCallback(context, clientId, callback);
    }

    @Override
    public void deInit() {
        AppUtils.logDebug("CoreManager", "deInit");
        // Undoes init for the calling pid: finishes its link work, drops its senseless-connection
        // callback and unlinks its death recipient under the session lock, then removes its link
        // manager entries.
        Integer clientId = Binder.getCallingPid();
        SessionManager sessionManager = SessionManager.getInstance();
        int pid = clientId;
        ONetLinkManager linkMgr;
        synchronized (sessionManager) {
            AppUtils.logVerbose("SessionManager", "removeSessionForDeinit() clientId=" + pid);
            linkMgr = ONetLinkManager.InstanceHolder.INSTANCE;
            linkMgr.finishClient(AppContext.getContext(), pid);
            SenselessConnectionManager.getInstance().removeCallback(pid);
            SparseArray<SessionManager.ClientDeathRecipient> recipients = SessionManager.deathRecipients;
            SessionManager.ClientDeathRecipient recipient = recipients.get(pid);
            if (recipient != null) {
                recipient.unlinkFromDeath();
                recipients.remove(pid);
            }
        }
        AppUtils.logDebug("LinkManager", "deInit: " + clientId);
        // These removals run after the lock is released.
        linkMgr.linkManagers.remove(clientId);
        linkMgr.callbackEnabled.remove(clientId);
    }

    @Override
    public void connect(final ONetDevice device, final ONetConnectOption connectOption) throws RemoteException {
        // A null device only logs; nothing is reported to the client's link callback.
        if (Objects.isNull(device)) {
            AppUtils.logError("CoreManager", "[Connect]Invalid device");
            return;
        }

        AppUtils.logDebug("CoreManager", "[13.1.112]connect:" + device.toString() + ", connectOption=" + connectOption);
        ONetLinkManager.InstanceHolder.INSTANCE.connect(context, device, connectOption);
    }

    /**
     * Turns a disconnect call into a type-1 LinkRequest for the online copy of the device and
     * queues it; every failure goes to the caller's link callback.
     */
    @Override
    public void disconnect(final ONetDevice device, final ONetConnectOption connectOption) {
        if (Objects.isNull(device)) {
            AppUtils.logError("CoreManager", "[Disconnect]Invalid device");
            return;
        }

        // connectOption must not be null, as toString is called on it for this log.
        AppUtils.logDebug("CoreManager", "[13.1.112]disconnect:" + device.toString()
                + ", connectOption=" + connectOption.toString());
        ONetLinkManager linkMgr = ONetLinkManager.InstanceHolder.INSTANCE;
        Context ctx = context;
        int callingPid = Binder.getCallingPid();
        Bundle customizedData = device.getCustomizedData();
        // A direct-connect device id and KSC alias, when both present, are copied onto the online
        // device below.
        String deviceId = customizedData.getString("onet_direct_connect_key_device_id");
        String kscAlias = customizedData.getString("onet_direct_connect_key_ksc_alias");
        String callingPackage = CallingPackageResolver.getCallingPackage(ctx, Binder.getCallingUid(), Binder.getCallingPid());
        AppUtils.logDebug("LinkManager", "ONET_TRACK, disconnect, pid=" + callingPid + ", uid="
                + Binder.getCallingUid() + ", callingPackage = " + callingPackage);
        // The link callback registered for this pid, or null if there is none; the error reports
        // below receive it either way.
        ILinkManager linkCallback = linkMgr.linkManagers.get(callingPid);
        // A nonzero check result rejects the request with code 10 before any device lookup.
        int checkResult = linkMgr.checkLinkRequest(callingPid, connectOption, device.getDeviceType());
        if (checkResult != 0) {
            linkMgr.reportConnectError(device, linkCallback, checkResult, 10);
        } else {
            DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
            ONetInternalDevice onlineDevice = null;
            // The tag is tried first, in its online form from getOnlineTag; the dvd is used only
            // when the tag is empty or finds nothing.
            if (!TextUtils.isEmpty(device.getTag())) {
                onlineDevice = deviceManager.onlineAndOfflineDeviceMap.get(deviceManager.getOnlineTag(device.getTag()));
            }
            if (onlineDevice == null) {
                onlineDevice = deviceManager.findOnlineDeviceByDvd(device.getDvd());
            }
            if (onlineDevice == null) {
                AppUtils.logWarn("LinkManager", "None online device found for disconnect request");
                // Error -1 with code 11 marks that no online device matched.
                linkMgr.reportConnectError(device, linkCallback, -1, 11);
            } else {
                // The customized data is set on the online device only when both keys are
                // non-empty.
                if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(kscAlias)) {
                    AppUtils.logDebug("LinkManager", "setCustomizedData !");
                    onlineDevice.setCustomizedData(customizedData);
                }
                LinkRequest.LinkRequestBuilder builder = new LinkRequest.LinkRequestBuilder();
                builder.mContext = ctx;
                // Request type 1; getConnectionStatus counts only type-0 requests at the head of
                // the queue as connecting.
                builder.mRequestType = 1;
                builder.mDevice = onlineDevice;
                builder.mConnectOption = connectOption;
                builder.mClientId = callingPid;
                builder.mClientName = callingPackage;
                builder.mConnectCallback = linkCallback;
                linkMgr.produceLinkRequest2(builder.build());
            }
        }
    }

    /**
     * Cancels the caller's queued connect request that matches the device's tag, dvd and
     * connection type; success is only logged, while failure calls onError on the caller's link
     * callback.
     */
    @Override
    public void cancelConnect(final ONetDevice device, final ONetConnectOption connectOption) throws RemoteException {
        if (Objects.isNull(device)) {
            AppUtils.logError("CoreManager", "[CancelConnect]Invalid device");
            return;
        }

        // connectOption must not be null: it is used in this log and again for the connection
        // type.
        AppUtils.logDebug("CoreManager", "[13.1.112]cancelConnect:" + device.toString()
                + ", connectOption=" + connectOption.toString());
        ONetLinkManager linkMgr = ONetLinkManager.InstanceHolder.INSTANCE;
        Context ctx = context;
        int callingPid = Binder.getCallingPid();
        String callingPackage = CallingPackageResolver.getCallingPackage(ctx, Binder.getCallingUid(), Binder.getCallingPid());
        AppUtils.logDebug("LinkManager", "ONET_TRACK, cancelConnect, pid=" + callingPid + ", uid="
                + Binder.getCallingUid() + ", callingPackage = " + callingPackage);
        DeviceManager.InstanceHolder.instance.dumpDeviceMaps();
        String tag = device.getTag();
        int creationType = device.getCreationType();
        boolean cancelled = true;
        byte[] dvd;
        // Creation type 1 is what createDefaultDevice and createDefaultDeviceWithType set; such
        // devices carry their id as a hex string in the customized data instead of a discovered
        // dvd.
        if (creationType == 1) {
            String deviceId = device.getCustomizedData().getString("onet_direct_connect_key_device_id");
            dvd = HexUtils2.hexToBytes(deviceId);
            AppUtils.logDebug("LinkManager", "Artificial dvd=" + deviceId);
            // A missing or undecodable id ends the call with -17 on the caller's link callback,
            // without touching the queue.
            if (dvd == null || dvd.length <= 0) {
                AppUtils.logError("LinkManager", "Invalid dvd");
                ILinkManager linkCallback = linkMgr.linkManagers.get(callingPid);
                if (linkCallback != null) {
                    linkCallback.onError(device, -17, new Bundle());
                }
                return;
            }
        } else {
            dvd = device.getDvd();
            AppUtils.logDebug("LinkManager", "Discovered dvd=" + DebugFormatter.formatBytes(dvd));
        }
        int connectionType = connectOption.getConnectionType();
        LinkedList<LinkRequest> linkRequests = linkMgr.linkRequests;
        // cancelled starts true and is set false at the end of the synchronized block; only break
        // search jumps past that, so an empty queue, no match, or a head match owned by another
        // client all count as failure.
        search:
        {
            synchronized (linkRequests) {
                if (!linkMgr.linkRequests.isEmpty()) {
                    if (tag == null) {
                        AppUtils.logInfo("LinkManager", "cancelLinkRequestLocked: tag==null");
                        // matches always gets a non-null tag; a null tag is compared as the empty
                        // string.
                        tag = "";
                    }
                    Iterator<LinkRequest> iterator = linkMgr.linkRequests.iterator();
                    AppUtils.logDebug("LinkManager", "cancelConnect target tg=" + tag + ", dvd="
                            + DebugFormatter.formatBytes(dvd) + ", connType=" + connectionType + ", client=" + callingPid);
                    // pos counts every request, skipped ones too, so pos 1 is always the head of
                    // the queue.
                    int pos = 0;
                    while (true) {
                        if (iterator.hasNext()) {
                            LinkRequest request = iterator.next();
                            pos++;
                            if (!request.isDiscovered()) {
                                AppUtils.logDebug("LinkManager", "pos=" + pos + " not connect request, next");
                                continue;
                            }
                            AppUtils.logDebug("LinkManager", "LR=" + request);
                            // Only the first matching request is handled. Trace: queue [X, Y] with
                            // only Y matching gives pos 2, Y is removed, success; queue [Y] with Y
                            // owned by another pid breaks out and the caller gets -12.
                            if (!request.matches(tag, dvd, connectionType)) {
                                continue;
                            }
                            // The head request is flagged with bit 1 of mFlags instead of being
                            // removed, and only its own client may flag it; requests further back
                            // are removed whoever owns them.
                            if (pos == 1) {
                                if (request.mClientId != callingPid) {
                                    AppUtils.logDebug("LinkManager", "Matched but not same client, pos=" + pos);
                                    break;
                                }
                                AppUtils.logDebug("LinkManager", "Matched, addCancelledFlag, pos=" + pos);
                                request.mFlags |= 1;
                            } else {
                                AppUtils.logDebug("LinkManager", "Matched, remove linkRequest, pos=" + pos);
                                iterator.remove();
                            }
                        } else {
                            break;
                        }
                        // Reached after a handled match
                        break search;
                    }
                } else {
                    AppUtils.logInfo("LinkManager", "Empty link request, nothing to be cancelled");
                }
                cancelled = false;
            }
        }
        // Success produces no callback to the client, only a log.
        if (cancelled) {
            AppUtils.logDebug("LinkManager", "cancelLinkRequestLocked success");
        } else {
            AppUtils.logError("LinkManager", "cancelLinkRequestLocked failed");
            ILinkManager linkCallback = linkMgr.linkManagers.get(callingPid);
            if (linkCallback != null) {
                linkCallback.onError(device, -12, new Bundle());
            }
        }
    }

    @Override
    public void registerNearbyDevicesChanged(INearbyDevicesCallback iNearbyDevicesCallback) {
        // Registered under the caller's pid, which unregisterNearbyDevicesChanged uses to remove
        // it.
        DeviceManager.InstanceHolder.instance.registerNearbyDevicesChangedCallback(Binder.getCallingPid(),
                iNearbyDevicesCallback);
    }

    @Override
    public void unregisterNearbyDevicesChanged() {
        DeviceManager.InstanceHolder.instance.removeCallbackByPid(Binder.getCallingPid());
    }

    @Override
    public void syncData(String dev) {
        AppUtils.logError("CoreManager", "syncData is deprecated!");
    }

    @Override
    public void sendCmd(int cmd, String dvd, ResultReceiver receiver) {
        AppUtils.logVerbose("CoreManager", "sendCmd()");
    }

    @Override
    @Deprecated
    public void enableDiscoverability(int majorDeviceType, boolean enable) {
        // The single type is wrapped in a one-element list for the same list-based setter that
        // setDevicesDiscoverable uses.
        ArrayList<Integer> majorDeviceTypeList = new ArrayList<>();
        majorDeviceTypeList.add(majorDeviceType);
        ONetScanManager.getInstance().setDevicesDiscoverable(majorDeviceTypeList, enable);
    }

    @Override
    @Deprecated
    public boolean checkDiscoverability(int majorDeviceType) {
        return ONetScanManager.getInstance().isDeviceTypeDiscoverable(majorDeviceType);
    }

    @Override
    public void setDevicesDiscoverable(int[] major, boolean enable, Bundle reserved) {
        // A null or empty array only logs; boxing turns, for example, {1, 4} into the list [1, 4].
        if (major != null && major.length > 0) {
            List<Integer> majorDeviceTypeList = Arrays.stream(major).boxed().collect(Collectors.toList());
            ONetScanManager.getInstance().setDevicesDiscoverable(majorDeviceTypeList, enable);
            return;
        }
        AppUtils.logError("CoreManager", "enableDiscoverability() major is null!");
    }

    @Override
    public boolean isDeviceDiscoverable(int majorDeviceType) {
        return ONetScanManager.getInstance().isDeviceTypeDiscoverable(majorDeviceType);
    }

    @Override
    public boolean startAdvertise(final ONetAdvertiseSetting settings, final IONetAdvertiseCallback callback) {
        // Advertising is owned by the calling pid; stopAdvertise and stopCertainAdvertise stop by
        // that same pid.
        int clientId = Binder.getCallingPid();
        // callback must not be null: asBinder is called on it for this log.
        AppUtils.logDebug("CoreManager", "startAdvertise() clientId:" + clientId + ",callback is " + callback.asBinder());
        // A non-positive pid returns false without starting anything; otherwise settings is
        // stamped with the pid before it is handed over.
        if (clientId > 0) {
            settings.setClientId(clientId);
            return ONetAdvManager.getInstance().startAppAdvertise2(clientId, settings, callback);
        }
        return false;
    }

    @Override
    public boolean stopAdvertise() {
        int clientId = Binder.getCallingPid();
        AppUtils.logDebug("CoreManager", "stopAdvertise() clientId:" + clientId);
        if (clientId > 0) {
            return ONetAdvManager.getInstance().stopAppAdvertise2(Binder.getCallingPid());
        }
        return false;
    }

    @Override
    public void startScan(final ONetScanOption scanOption, final IONetScanCallback callback) {
        int clientId = Binder.getCallingPid();
        // callback must not be null: asBinder is called on it here.
        AppUtils.logDebug("CoreManager", "startScan() clientId:" + clientId + ",callback is " + callback.asBinder());
        if (clientId > 0) {
            scanOption.setClientId(clientId);
            // The option is stamped with the pid and wrapped in a new ClientContext for each call.
            ONetScanManager.getInstance().startScan(clientId, new ClientContext(scanOption), callback);
        }
    }

    @Override
    public void stopScan() {
        int clientId = Binder.getCallingPid();
        AppUtils.logDebug("CoreManager", "stopScan() clientId:" + clientId);
        if (clientId > 0) {
            ONetScanManager.getInstance().stopScan(clientId, 5, true);
        }
    }

    @Override
    public void stopCertainScan(IONetScanCallback callback) {
        AppUtils.logDebug("CoreManager", "stopCertainScan() callback=" + callback);
        // The callback is only logged; every scan of the calling pid stops, as in stopScan.
        stopScan();
    }

    @Override
    public boolean stopCertainAdvertise(IONetAdvertiseCallback callback) {
        int clientId = Binder.getCallingPid();
        AppUtils.logDebug("CoreManager", "stopCertainAdvertise() clientId:" + clientId + " callback=" + callback);
        // Every advertisement of the calling pid stops, whichever callback is passed.
        if (clientId > 0) {
            return ONetAdvManager.getInstance().stopAppAdvertise2(Binder.getCallingPid());
        }
        return false;
    }

    @Override
    public void setAbilityCallback(IAbilityCallback callback) {
        AppUtils.logDebug("CoreManager", "setAbilityCallback: abilityCallback=" + callback);
        // A null callback is ignored.
        if (callback == null) {
            return;
        }

        int pid = Binder.getCallingPid();
        LocalAbilityManager localAbilityManager = AbilityHub.instance.abilityManager;
        AppUtils.logDebug("LocalAbilityManager", "setAbilityCallback: mAbilityInitialized="
                + localAbilityManager.ready);
        // When abilities are already initialized the callback is told at once and not stored;
        // otherwise it waits in callbacks under the caller's pid, replacing an earlier one from
        // that pid.
        if (localAbilityManager.ready) {
            try {
                callback.onInitialized();
            } catch (RemoteException e) {
                AppUtils.logError("LocalAbilityManager", "setAbilityCallback: exception, e=" + e.getLocalizedMessage());
            }
        } else {
            localAbilityManager.callbacks.put(pid, callback);
        }
    }

    @Override
    public ONetDevice createDefaultDevice() {
        // The returned object is the ONetInternalDevice itself, marked creation type 1 and
        // registered with DeviceManager, so cancelConnect later reads its id from the customized
        // data.
        ONetDevice defaultDevice = new ONetDevice();
        GenericDeviceInfo devInfo = new GenericDeviceInfo(defaultDevice);
        ONetInternalDevice internalDev = new ONetInternalDevice(devInfo);

        internalDev.setCreationType(1); // CREATED_ARTIFICIALLY
        DeviceManager.InstanceHolder.instance.addArtificialDevice(internalDev);

        return internalDev;
    }

    @Override
    public ONetDevice getDeviceById(byte[] dvd) {
        return null;
    }

    @Override
    public ONetDevice createDefaultDeviceWithType(int type) throws RemoteException {
        // Same as createDefaultDevice, with the device type set before the device is registered.
        ONetDevice defaultDevice = new ONetDevice();
        GenericDeviceInfo devInfo = new GenericDeviceInfo(defaultDevice);
        ONetInternalDevice internalDev = new ONetInternalDevice(devInfo);

        internalDev.setCreationType(1); // CREATED_ARTIFICIALLY
        internalDev.setDeviceType(type);
        DeviceManager.InstanceHolder.instance.addArtificialDevice(internalDev);

        return internalDev;
    }

    @Override
    public int getConnectionStatus(ONetDevice device, int connectionType) {
        // Returns 0 for a null device, 1 while a matching connect request heads the queue, 2 when
        // a link of the requested type exists, and 3 otherwise.
        ONetLinkManager linkMgr = ONetLinkManager.InstanceHolder.INSTANCE;
        AppUtils.logDebug("LinkManager", "getDeviceConnectState() device=" + device + ",connectType=" + connectionType);
        int state = 0;
        if (device != null) {
            // A matching connect request at the head of the queue means "connecting"
            boolean connecting = false;
            // An empty tag skips the queue check, so such a device can only be 2 or 3.
            if (!TextUtils.isEmpty(device.getTag())) {
                synchronized (linkMgr.linkRequests) {
                    if (!linkMgr.linkRequests.isEmpty()) {
                        LinkRequest request = linkMgr.linkRequests.get(0);
                        ONetConnectOption option = request.mConnectOption;
                        // Connection types are bit masks and any shared bit counts: an option of 6
                        // and a query of 2 give 6 & 2 = 2, which is above 0.
                        if (option != null && (option.getConnectionType() & connectionType) > 0) {
                            ONetDevice requestDevice = request.mDevice;
                            if (requestDevice != null && !TextUtils.isEmpty(requestDevice.getTag())
                                    && request.mDevice.getTag().equals(device.getTag()) && request.mRequestType == 0) {
                                connecting = true;
                            }
                        }
                    }
                }
            }
            if (connecting) {
                state = 1;
            } else {
                boolean connected = false;
                // Link info is read while holding the link manager's monitor.
                synchronized (linkMgr) {
                    // A null dvd leaves connected false, giving state 3.
                    if (device.getDvd() != null) {
                        CopyOnWriteArrayList<LinkInfo> links = linkMgr.linkInfoManager.getLinkInfoListByBytes(device.getDvd());
                        if (links != null && links.size() != 0) {
                            for (LinkInfo link : links) {
                                // Same bit test per link: a link of type 4 against a query of 3
                                // gives 0, so it does not count.
                                if ((link.connectionType & connectionType) > 0) {
                                    connected = true;
                                    break;
                                }
                            }
                        } else {
                            AppUtils.logDebug("LinkManager", "No associated link for dv " + device.getPeerDeviceName());
                        }
                    }
                }
                if (connected) {
                    state = 2;
                } else {
                    state = 3;
                }
            }
        }
        return state;
    }

    @Override
    public void registerContinuousSearch(ONetScanOption scanOption, IONetScanCallback callback) {
        int clientId = Binder.getCallingPid();
        // callback must not be null: asBinder is called on it here.
        AppUtils.logDebug("CoreManager", "registerLiveSearch() clientId:" + clientId + ", scanCallback is " + callback.asBinder());
        // A non-positive pid or a null option leaves the current registration unchanged.
        if (clientId > 0 && scanOption != null) {
            scanOption.setClientId(clientId);
            ContinuousScanHelper helper = ContinuousScanHelper.HelperHolder.INSTANCE;
            AppUtils.logDebug("ContinuousScanHelper", "registerContinuousSearch() callback=" + callback);
            synchronized (helper) {
                helper.clientId = clientId;
                helper.scanOption = scanOption;
                helper.callback = callback;
                helper.connectType = scanOption.getConnectionType();
            }
        }
    }

    @Override
    public void unregisterContinuousSearch() {
        // Clears the single registration whichever pid made it; the caller's pid is only logged.
        int clientId = Binder.getCallingPid();
        AppUtils.logDebug("CoreManager", "unRegisterLiveSearch() clientId:" + clientId);
        ContinuousScanHelper helper = ContinuousScanHelper.HelperHolder.INSTANCE;
        AppUtils.logDebug("ContinuousScanHelper", "unregisterContinuousSearch() +++");
        synchronized (helper) {
            helper.clientId = 0;
            helper.scanOption = null;
            helper.callback = null;
            helper.connectType = 0;
        }
    }

    @Override
    public List<ONetDevice> getCachedDevices(ONetScanOption scanOption) {
        return DeviceManager.InstanceHolder.instance.getCachedDevices(scanOption);
    }

    @Override
    public List<ONetDevice> getCachedDevicesByAbilityEx(int ability, Bundle reserved) {
        return null;
    }

    @Override
    public List<ONetDevice> getCachedDevicesByAbility(final int localAbility,
                                                      final List<String> remoteAbilityList, final Bundle reserved) {

        List<ONetDevice> oNetDeviceList = new ArrayList<>();
        // A non-positive ability returns an empty list, not null.
        if (localAbility <= 0) {
            AppUtils.logDebug("CoreManager", "getCachedDevicesByAbility: ability argument is illegal! ability=" + localAbility);
            return oNetDeviceList;
        }

        // reserved must not be null; without key_scan_type the scan-type mask is 1.
        int scanType = reserved.getInt("key_scan_type", 1);
        AppUtils.logDebug("CoreManager", "getCachedDevicesByAbility: scanType=" + scanType);

        // The raw-list cast only changes the static element type; no elements are copied.
        List<ONetInternalDevice> onOfflineDeviceList = (List<ONetInternalDevice>) (List) DeviceManager.InstanceHolder.instance.getOnlineAndOfflineList();
        for (ONetInternalDevice dv : onOfflineDeviceList) {
            AppUtils.logDebug("CoreManager", "getCacheddvByAbility from onoffline: dv=" + dv);
            HexUtils2.bytesToHex(dv.getDvd());
            // A device passes only if it shares a scan-type bit and its ability holds every bit of
            // localAbility: ability 7 with localAbility 5 gives 7 & 5 = 5 and matches, ability 4
            // gives 4 and fails.
            if ((dv.getScanType() & scanType) != 0) {
                // Cached devices must also be online or discovered to be returned.
                if (dv.isOnline() && dv.getAbility() > 0 && (dv.getAbility() & localAbility) == localAbility) {
                    // convertToParent gives the ONetDevice form that goes back to the client.
                    oNetDeviceList.add(dv.convertToParent());
                } else if (dv.isDiscovered() && dv.getAbility() > 0 && (dv.getAbility() & localAbility) == localAbility) {
                    oNetDeviceList.add(dv.convertToParent());
                }
            }
        }
        AppUtils.logDebug("CoreManager", "getCachedDevicesByAbility: after handled onlineOfflineList oNetDeviceList=" + oNetDeviceList);

        List<ONetInternalDevice> nearbyDevicesList = DeviceManager.InstanceHolder.instance.getNearbyDeviceList();
        // Nearby devices are appended after the cached ones and need no online or discovered
        // state.
        for (ONetInternalDevice dv : nearbyDevicesList) {
            AppUtils.logDebug("CoreManager", "getCacheddvByAbility from nearby: dv=" + dv);
            if ((dv.getScanType() & scanType) != 0) {
                if (dv.getAbility() > 0 && (dv.getAbility() & localAbility) == localAbility
                        && (dv.getScanType() & scanType) != 0) {
                    oNetDeviceList.add(dv.convertToParent());
                }
            }
        }
        AppUtils.logDebug("CoreManager", "getCachedDevicesByAbility: after handled nearbyList oNetDeviceList=" + oNetDeviceList);

        return oNetDeviceList;
    }

    /**
     * Answers one query chosen by which bundle key is set, in this order: client id, online state,
     * connection type, model; the first key present decides and the rest are ignored. Returns null
     * when no key is set or the chosen branch assigns nothing.
     */
    @Override
    public List<ONetDevice> getCachedDevicesWithBundle(final Bundle cachedDevicesBundle) {
        AppUtils.logDebug("CoreManager", "getCachedDevicesWithBundle:");

        List<ONetDevice> deviceList = null;

        int client = cachedDevicesBundle.getInt("cached_dev_bundle_key_client_id", -1);
        int onlineState = cachedDevicesBundle.getInt("cached_dev_bundle_key_online_state", -1);
        int connectionType = cachedDevicesBundle.getInt("cached_dev_bundle_key_connection_type", -1);
        String model = cachedDevicesBundle.getString("cached_dev_bundle_key_model_id", "");
        int accountCondition = cachedDevicesBundle.getInt("cached_dev_bundle_key_account_level", -1);
        AppUtils.logDebug("CoreManager", "getCachedDevicesWithBundle:accountLevel="
                + accountCondition + ", onlineState=" + onlineState);

        // -1 is the absent default, so any other value of 0 or less throws
        // IllegalArgumentException; client 0 throws, client 1234 takes this branch.
        if (client != -1) { //getDevicesByClientId
            if (client <= 0) {
                AppUtils.logDebug("CoreManager", "IllegalArgumentException: client must > 0");
                throw new IllegalArgumentException();
            }
            AppUtils.logDebug("CoreManager", "getDevicesByClientId, client=" + client);

            List<String> dvdList;
            if (client <= 0) {
                AppUtils.logDebug("LinkManager", "client must > 0. return empty list");
                dvdList = new ArrayList<>();
            } else {
                LinkInfoManager linkInfoManager = ONetLinkManager.InstanceHolder.INSTANCE.linkInfoManager;
                AppUtils.logDebug("LinkInfoManager", "getOnlineDvdListByClient client: " + client);
                CopyOnWriteArrayList<String> onlineDvds = new CopyOnWriteArrayList<>();
                // A dvd is added once, as soon as any of its links lists the client; the inner
                // break skips that dvd's remaining links.
                for (Map.Entry<String, CopyOnWriteArrayList<LinkInfo>> entry : linkInfoManager.linkInfoMap.entrySet()) {
                    String dvdHex = entry.getKey();
                    for (LinkInfo linkInfo : entry.getValue()) {
                        if (linkInfo.hasClient(client)) {
                            AppUtils.logDebug("LinkInfoManager", "found: " + DebugFormatter.formatString(dvdHex) + linkInfo);
                            onlineDvds.add(dvdHex);
                            break;
                        }
                    }
                }
                AppUtils.logDebug("LinkManager", "getOnlineDvdsByClient online dvd size: " + onlineDvds.size());
                dvdList = onlineDvds;
            }
            // Only devices DeviceManager still finds and reports online are returned.
            return (List<ONetDevice>) getOnlineDevicesByDvds(dvdList);
        } else if (onlineState != -1) {//getDevicesByOnlineState
            // State 4 lists nearby discovered devices: accountCondition -1 returns them all, 1
            // keeps only those whose account match rank is 2 and needs a logged-in account, and
            // any other value leaves the result null.
            if (onlineState == 4) {
                DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
                if (accountCondition == -1) {
                    deviceList = (List<ONetDevice>) (List) deviceManager.getNearbyDiscoveredDevices();
                } else if (accountCondition == 1) {
                    if (!AccountManager.InstanceHolder.INSTANCE.isAccountLogin()) {
                        AppUtils.logDebug("DeviceManager", "getNearbyUnconnectedDevices:not login");
                    } else {
                        List nearbyDevices = deviceManager.getNearbyDiscoveredDevices();
                        AppUtils.logDebug("DeviceManager", "getNearbyUnconnectedDevices:nearbyDiscoveredDevicesList =" + nearbyDevices);
                        if (nearbyDevices != null) {
                            List<ONetDevice> sameAccountDevices = new ArrayList<>(nearbyDevices.size());
                            deviceList = sameAccountDevices;
                            for (ONetInternalDevice device : (List<ONetInternalDevice>) nearbyDevices) {
                                byte[] accountHash = device.getAccountHash();
                                if (AccountManager.InstanceHolder.INSTANCE.getAccountMatchRank(accountHash) == 2) {
                                    sameAccountDevices.add(device);
                                }
                            }
                        } else {
                            AppUtils.logDebug("DeviceManager", "getNearbyUnconnectedDevices:nearbyDevicesList = null");
                        }
                    }
                } else {
                    AppUtils.logDebug("DeviceManager", "getNearbyUnconnectedDevices:Unsupported query conditions = " + accountCondition);
                }
            } else if (onlineState == 1 && accountCondition == 1) {
                DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
                if (1 == accountCondition) {
                    List<ONetInternalDevice> onlineDevices = deviceManager.getOnlineDeviceList();
                    List<ONetDevice> sameAccountDevices = new ArrayList<>(onlineDevices.size());
                    if (onlineDevices.size() == 0) {
                        AppUtils.logDebug("DeviceManager", "getOnlineDevicesByAccountCondition:online devices are null.");
                    } else {
                        for (ONetDevice device : onlineDevices) {
                            if (device.getSameAccountFlag() == 1 && !sameAccountDevices.contains(device)) {
                                sameAccountDevices.add(device);
                            }
                        }
                        AppUtils.logDebug("DeviceManager", "getOnlineDevicesByAccountCondition:sameAccountDevices=" + sameAccountDevices);
                        deviceList = sameAccountDevices;
                    }
                } else {
                    AppUtils.logDebug("DeviceManager", "getOnlineDevicesByAccountCondition:unknown condition=" + accountCondition);
                }
            } else {
                // Every other state, including state 1 without accountCondition 1, is resolved by
                // getDevices.
                deviceList = getDevices(onlineState);
            }
        } else if (connectionType != -1) {//getDevicesByConnectionType
            // As with the client id, -1 means absent and any other value of 0 or less throws.
            if (connectionType <= 0) {
                AppUtils.logDebug("CoreManager", "IllegalArgumentException: connectionType must > 0");
                throw new IllegalArgumentException();
            }
            AppUtils.logDebug("CoreManager", "getDeviceByConnectionType, connectionType=" + connectionType);

            return (List<ONetDevice>) getOnlineDevicesByDvds(ONetLinkManager.InstanceHolder.INSTANCE.getOnlineDvdsByConnectionType(connectionType));
        } else if (!TextUtils.isEmpty(model)) {//getDevicesByModel
            if (TextUtils.isEmpty(model)) {
                AppUtils.logDebug("CoreManager", "IllegalArgumentException: model must not be empty");
                throw new IllegalArgumentException();
            }
            ErrorLogger.logWarn("getDevicesByModel, model=", model, "CoreManager");
            DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
            AppUtils.logDebug("DeviceManager", "findDvByModel: model=" + model);
            List<ONetInternalDevice> modelDevices = new ArrayList<>();
            // Nearby matches are collected first, then online-and-offline ones, into one list.
            deviceManager.collectMatchingModelDevices(deviceManager.nearbyDeviceMap, model, modelDevices);
            deviceManager.collectMatchingModelDevices(deviceManager.onlineAndOfflineDeviceMap, model, modelDevices);
            return (List<ONetDevice>) (List) modelDevices;
        }

        return deviceList;
    }

    /**
     * Maps the client's online state to DeviceManager state filters: 1 to state 2, 2 to states 3
     * and 1, 3 to the whole online-and-offline list; other values give null.
     */
    @Override
    public List<ONetDevice> getDevices(int onlineState) {
        if (onlineState == 1) {
            return (List<ONetDevice>) (List) DeviceManager.InstanceHolder.instance.getOnlineAndOfflineListByState(2);
        } else if (onlineState == 2) {
            return (List<ONetDevice>) (List) DeviceManager.InstanceHolder.instance.getOnlineAndOfflineListByState(3, 1);
        } else if (onlineState == 3) {
            return (List<ONetDevice>) (List) DeviceManager.InstanceHolder.instance.getOnlineAndOfflineList();
        }
        return null;
    }

    @Override
    public Intent getAccountLoginIntent() {
        AppUtils.logDebug("CoreManager", "getAccountLoginIntent");
        AccountProxy accountProxy = AccountUtil.getAccountProxy(AppContext.getContext());
        // Null is returned when the account proxy is missing, when it supplies no intent, or when
        // any exception is thrown.
        Intent intent = null;
        try {
            if (accountProxy == null) {
                AppUtils.logError("ONetAccountUtil", "getAccountLoginIntent, accountProxy is null");
            } else {
                AppUtils.logDebug("AccountProxy", "getAccountLoginIntent");
                intent = accountProxy.getAccountUtil().getAccountLoginIntent();
                if (intent == null) {
                    AppUtils.logError("ONetAccountUtil", "getAccountLoginIntent, accountIntent is null");
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException("getAccountLoginIntent:Exception = ", e, "ONetAccountUtil");
        }
        return intent;
    }

    @Override
    public void queryAccountLoginStatusOnline(IAccountStateCallback callback) {
        AppUtils.logInfo("CoreManager", "queryAccountLoginStatusOnline:callBack=" + callback);
        AppUtils.logInfo("ONetAccountManager", "queryAccountLoginStatusOnline:callBack=" + callback);
        // A null callback only logs; a missing proxy is reported to the callback as onError.
        if (callback == null) {
            AppUtils.logError("ONetAccountUtil", "queryAccountLoginStatusOnline:callback = null");
        } else {
            AccountProxy accountProxy = AccountUtil.getAccountProxy(AppContext.getContext());
            if (accountProxy == null) {
                AppUtils.logError("ONetAccountUtil", "queryAccountLoginStatusOnline:accountProxy = null");
                try {
                    callback.onError();
                } catch (RemoteException e) {
                    AppUtils.logError("ONetAccountUtil",
                            "queryAccountLoginStatusOnline:callback.onError() -> " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                // The query is handed to WorkExecutor as a StreamDispatchTask holding the proxy
                // and callback; the callback gets its answer from that task rather than from this
                // method.
                WorkExecutor.submit(new StreamDispatchTask(accountProxy, callback, 2),
                        "getAccountStatusOnline");
            }
        }
    }

    @Override
    public boolean isAccountLogin() {
        return AccountManager.InstanceHolder.INSTANCE.isAccountLogin();
    }

    @Override
    public boolean checkLocalAbility(String packageName, int ability) {
        LocalAbilityManager localAbilityManager = AbilityHub.instance.abilityManager;
        // -1 is the not-found default; an unknown package gives false.
        int appId = localAbilityManager.localServices.getAppId(packageName, -1);
        boolean result;
        if (appId == -1) {
            ErrorLogger.logWarn("checkLocalAbility: Can't get appId by, packageName=", packageName, "LocalAbilityManager");
            result = false;
        } else {
            result = localAbilityManager.localServices.containsAppWithAbility(appId, ability);
        }
        return result;
    }

    @Override
    public boolean checkRemoteAbility(byte[] dvd, String packageName, int ability) {
        RemoteAbilityManager remoteAbilityManager = AbilityHub.instance.abilityMaskState;
        boolean result = false;
        // All three arguments must be set and ability positive; otherwise the answer is false.
        if (dvd != null && packageName != null && ability > 0) {
            // The remote ability cache is keyed by the hex string of the dvd.
            String strDvd = HexUtils2.bytesToHex(dvd);
            if (remoteAbilityManager.abilityCache.containsKey(strDvd) && ability > 0) {
                DeviceServicesBean deviceServices = (DeviceServicesBean) remoteAbilityManager.abilityCache.get(strDvd);
                // The package must also be known on that remote device; -1 again means not found.
                int appId = deviceServices.getAppId(packageName, -1);
                if (appId == -1) {
                    AppUtils.logDebug("RemoteAbilityManager", "checkRemoteAbility: can't get the appId of packageName="
                            + packageName + " in strDvd=" + strDvd);
                } else {
                    result = deviceServices.containsAppWithAbility(appId, ability);
                }
            } else {
                AppUtils.logDebug("RemoteAbilityManager", "checkRemoteAbility: no matched device, strDvd="
                        + DebugFormatter.formatString(strDvd) + ", packageName=" + packageName + ", ability=" + ability);
            }
        } else {
            AppUtils.logDebug("RemoteAbilityManager", "checkRemoteAbility: invalid argument, dvd="
                    + DebugFormatter.formatBytes(dvd) + ", packageName=" + packageName + ", ability=" + ability);
        }
        return result;
    }

    @Override
    public Bundle request(String method, String args, Bundle additionArgumentBndl) {
        AppUtils.logInfo("CoreManager", "request, with method: " + method + ", args: " + DebugFormatter.formatString(args) +
                "bundle" + additionArgumentBndl);

        // Only the getConnectionList method is handled; any other method returns Bundle.EMPTY.
        if ("getConnectionList".equals(method)) {
            ONetLinkManager linkMgr = linkManager;
            // args carries the dvd as hex; an empty decode gives an empty list and so a bundle
            // with an empty ConnectionList, while a null list from the link manager gives
            // Bundle.EMPTY.
            byte[] dvd = HexUtils2.hexToBytes(args);
            Collection<LinkInfo> linkInfoList;
            if (dvd != null && dvd.length != 0) {
                linkInfoList = linkMgr.linkInfoManager.getLinkInfoListByBytes(dvd);
            } else {
                AppUtils.logDebug("LinkManager", "Dv doesn't have any link, return empty list.");
                linkInfoList = new ArrayList<>();
            }
            if (linkInfoList == null) {
                AppUtils.logWarn("CoreManager", "linkInfo list is null!");
                return Bundle.EMPTY;
            }
            // Each LinkInfo is converted by DbrValueFunction.packetBuilder and kept only if
            // ConnectedStatePredicate accepts it.
            List connectedDeviceList = (List) linkInfoList.stream()
                    .map(DbrValueFunction.packetBuilder)
                    .filter(ConnectedStatePredicate.INSTANCE)
                    .collect(Collectors.toList());
            Bundle result = new Bundle();
            ConnectionProto.ConnectionList.Builder builder = ConnectionProto.ConnectionList.newBuilder();
            builder.addAllList(connectedDeviceList);
            // The client receives the serialized ConnectionList bytes under the key result.
            result.putByteArray("result", builder.build().toByteArray());
            return result;
        }
        return Bundle.EMPTY;
    }

    @Override
    public String getLocalFullAbility(final Bundle reserved) {
        return AbilityHub.instance.abilityManager.getLocalFullAbility();
    }

    @Override
    public int getLocalAppId(String packageName, int caller) {
        return AbilityHub.instance.abilityManager.localServices.getAppId(packageName, caller);
    }

    @Override
    public Bundle getLocalServiceProfile(String packageName, String key, String value, Bundle reserved) {
        // Returns, as JSON under ContentProvider, the attributes of the first service profile
        // whose protocol name equals value, in the first local app whose package name equals
        // packageName; null at any missing step or when the list is empty.
        LocalAbilityManager localAbilityManager = AbilityHub.instance.abilityManager;
        AppUtils.logDebug("LocalAbilityManager", "getLocalServiceProfile: start");
        List<?> localAttribute;
        // All three strings must be non-empty.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            // Find the services bean of the package
            AppServicesBean appServicesBean = null;
            if (TextUtils.isEmpty(packageName)) {
                AppUtils.logDebug("LocalAbilityManager", "getAppServicesBean:Invalid packageNmae");
            } else {
                ConcurrentHashMap<Integer, AppServicesBean> appServicesMap = localAbilityManager.localServices.appServicesMap;
                if (appServicesMap != null && appServicesMap.size() != 0) {
                    // The map is walked in its own iteration order and the first bean with an
                    // equal package name wins.
                    for (Map.Entry<Integer, AppServicesBean> entry : localAbilityManager.localServices.appServicesMap.entrySet()) {
                        AppServicesBean bean = entry.getValue();
                        boolean matched = false;
                        if (bean != null && !TextUtils.isEmpty(packageName)) {
                            String beanPackageName = bean.mPackageName;
                            if (beanPackageName == null) {
                                AppUtils.logDebug("LocalAbilityManager", "getAppServicesBean: pkgName is null!");
                            } else if (beanPackageName.equals(packageName)) {
                                AppUtils.logDebug("LocalAbilityManager", "getAppServicesBean: appServicesBean = " + bean);
                                matched = true;
                            }
                        } else {
                            ErrorLogger.logWarn("isAppServicesBeanMatched: appServicesBean is null or name = ", packageName,
                                    "LocalAbilityManager");
                        }
                        if (matched) {
                            appServicesBean = bean;
                            break;
                        }
                    }
                } else {
                    AppUtils.logDebug("LocalAbilityManager", "getAppServicesBean: ability data is null or empty!");
                }
            }

            if (appServicesBean == null) {
                AppUtils.logDebug("LocalAbilityManager", "getLocalServiceProfile: appServicesBean is null!");
                localAttribute = null;
            } else {
                // Find the service profile whose protocol name matches the value
                ServiceProfile serviceProfile = null;
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    // Only the key protocol is understood; any other key finds no profile and the
                    // result is null.
                    if (key.equals("protocol")) {
                        for (ServiceProfile profile : appServicesBean.mServiceProfileList) {
                            boolean matched = false;
                            ServiceProfile.Protocol protocol = profile.protocol;
                            if (protocol == null) {
                                AppUtils.logDebug("AppServicesBean", "getServiceProfileByValue: protocol is null!");
                            } else {
                                String protocolName = protocol.name;
                                if (protocolName == null) {
                                    AppUtils.logDebug("AppServicesBean", "getServiceProfileByValue: protocolName is null!");
                                } else if (protocolName.equals(value)) {
                                    AppUtils.logDebug("AppServicesBean", "getServiceProfileByValue: serviceProfile =" + profile);
                                    matched = true;
                                }
                            }
                            if (matched) {
                                serviceProfile = profile;
                                break;
                            }
                        }
                        if (serviceProfile != null) {
                            AppUtils.logDebug("AppServicesBean", "getServiceProfiles: serviceProfile=" + serviceProfile);
                        }
                    } else {
                        AppUtils.logDebug("AppServicesBean", "getServiceProfiles: default");
                    }
                } else {
                    AppUtils.logDebug("AppServicesBean", "getServiceProfiles: key=" + key + ", value=" + value);
                }
                if (serviceProfile == null) {
                    AppUtils.logDebug("LocalAbilityManager", "getLocalServiceProfile: serviceProfile is null!");
                    localAttribute = null;
                } else {
                    // attributes may itself be null, which also ends in a null result.
                    localAttribute = serviceProfile.protocol.attributes;
                    if (localAttribute == null) {
                        AppUtils.logDebug("LocalAbilityManager", "getLocalServiceProfile: attributes is null!");
                    }
                }
            }
        } else {
            AppUtils.logDebug("LocalAbilityManager",
                    "getLocalServiceProfile: packageName=" + packageName + ", key=" + key + ", value=" + value);
            localAttribute = null;
        }

        if (localAttribute == null) {
            AppUtils.logDebug("CoreManager", "getLocalServiceProfile: localServiceProfile is null!");
            return null;
        }

        Bundle result = null;
        // An empty attribute list returns null, not an empty bundle.
        if (localAttribute.size() > 0 && !TextUtils.isEmpty("ContentProvider")) {
            result = new Bundle();
            // Gson writes the list as a JSON array string.
            String json = GsonProvider.gson.toJson(localAttribute);
            AppUtils.logDebug("DBR_SerializeUtil", "listToBundle: value = " + json);
            result.putString("ContentProvider", json);
        } else {
            AppUtils.logWarn("DBR_SerializeUtil", "listToBundle: list = " + localAttribute + ", key = ContentProvider");
        }
        return result;
    }

    @Override
    public ONetDevice getLocalDevice() {
        // The device is created on the first call and its id refilled on each call while it is
        // still missing or empty.
        if (localDevice == null
                || localDevice.getDvd() == null
                || localDevice.getDvd().length == 0) {
            if (localDevice == null) {
                localDevice = new ONetInternalDevice(new DeviceInfo());
            }
            byte[] deviceId = ONetAccessoryManager.getInstance().getLocalDeviceId();
            // When the accessory manager has no id yet, the device is returned without one and the
            // next call tries again.
            if (deviceId != null && deviceId.length > 0) {
                localDevice.setDeviceId(deviceId);
                // Device type 8 is set only together with a valid id.
                localDevice.setDeviceType(8);
                AppUtils.logDebug("CoreManager", "local device=" + localDevice);
            }
        }

        AppUtils.logDebug("CoreManager", "getLocalDevice, local dvd=" + localDevice);
        return localDevice;
    }

    @Override
    public void setPassiveCallbackState(boolean state) {

        // The flag is stored per calling pid in callbackEnabled; deInit removes that entry.
        Integer pid = Binder.getCallingPid();

        ErrorLogger.logInfo("setPassiveCallbackState  state:" , state, "CoreManager");
        ONetLinkManager linkMgr = ONetLinkManager.InstanceHolder.INSTANCE;
        int intPid = pid;
        AppUtils.logDebug("LinkManager", "updatePassiveCallbackState\uff1a pid=" + intPid);
        linkMgr.callbackEnabled.put(intPid, state);
    }

    @Override
    public void publish(final DbsMessage message, final Bundle reserved, final IDbsEventCallback callback) {
        // Every exception is caught and logged, so the client never receives one; invalid
        // arguments also return without any callback.
        try {
            AppUtils.logDebug("CoreManager", "publish, dbsMessage: " + message + ", options: " + reserved + ", callback:" + callback);
            if (message == null || reserved == null || callback == null || message.getTopic() == null) {
                AppUtils.logError("CoreManager", "publish param error");
                return;
            }
            int pid = Binder.getCallingPid();
            AppUtils.logDebug("CoreManager", "publish pid : " + pid);
            DbsManager.Holder.instance.publish(pid, message, reserved, callback);
        } catch (Exception e) {
            AppUtils.logErrorThrowable("CoreManager", "publish exception : ", e);
        }
    }

    @Override
    public void createPublisher(final List<ONetTopic> topics, final Bundle reserved, final IDbsEventCallback callback) {
        // Same validation and catch-all as publish; a null or empty topic list is rejected too.
        try {
            AppUtils.logDebug("CoreManager", "createPublisher, topics: " + topics + ", options: " + reserved + ", callback:" + callback);
            if (topics == null || topics.size() == 0 || reserved == null || callback == null) {
                AppUtils.logError("CoreManager", "createPublisher param error");
                return;
            }
            int pid = Binder.getCallingPid();
            AppUtils.logDebug("CoreManager", "createPublisher pid : " + pid);
            DbsManager.Holder.instance.createPublisher(pid, topics, reserved, callback);
        } catch (Exception e) {
            AppUtils.logErrorThrowable("CoreManager", "createPublisher exception : ", e);
        }
    }

    @Override
    public void removePublisher(final List<ONetTopic> topics, final Bundle reserved, final IDbsEventCallback callback) {
        // Same checks as createPublisher; the topics, options and callback go with the caller's
        // pid to DbsManager.addPublisherTopics.
        try {
            AppUtils.logDebug("CoreManager", "removePublisher, topics: " + topics + ", options: " + reserved + ", callback:" + callback);
            if (topics == null || topics.size() == 0 || reserved == null || callback == null) {
                AppUtils.logError("CoreManager", "removePublisher param error");
                return;
            }
            int pid = Binder.getCallingPid();
            AppUtils.logDebug("CoreManager", "removePublisher pid : " + pid);
            DbsManager.Holder.instance.addPublisherTopics(pid, topics, reserved, callback);
        } catch (Exception e) {
            AppUtils.logErrorThrowable("CoreManager", "removePublisher exception : ", e);
        }

    }

    @Override
    public void createSubscriber(final List<ONetTopic> topics, final Bundle reserved, final IDbsEventCallback callback) {
        // Same validation and catch-all as createPublisher, forwarded with the caller's pid.
        try {
            AppUtils.logDebug("CoreManager", "createSubscriber, topics: " + topics + ", options: " + reserved + ", callback:" + callback);
            if (topics == null || topics.size() == 0 || reserved == null || callback == null) {
                AppUtils.logError("CoreManager", "createSubscriber param error");
                return;
            }
            int pid = Binder.getCallingPid();
            AppUtils.logDebug("CoreManager", "createSubscriber pid : " + pid);
            DbsManager.Holder.instance.createSubscriber(pid, topics, reserved, callback);
        } catch (Exception e) {
            AppUtils.logErrorThrowable("CoreManager", "createSubscriber exception : ", e);
        }
    }

    @Override
    public void removeSubscriber(final List<ONetTopic> topics, final Bundle reserved, final IDbsEventCallback callback) {
        AppUtils.logDebug("CoreManager", "removeSubscriber");
        // Same checks as createSubscriber; the request goes with the caller's pid to
        // DbsManager.addSubscriberTopics.
        try {
            AppUtils.logDebug("CoreManager", "removeSubscriber, topics: " + topics + ", options: " + reserved + ", callback:" + callback);
            if (topics == null || topics.size() == 0 || reserved == null || callback == null) {
                AppUtils.logError("CoreManager", "removeSubscriber param error");
                return;
            }
            int pid = Binder.getCallingPid();
            AppUtils.logDebug("CoreManager", "removeSubscriber pid : " + pid);
            DbsManager.Holder.instance.addSubscriberTopics(pid, topics, reserved, callback);
        } catch (Exception e) {
            AppUtils.logErrorThrowable("CoreManager", "removeSubscriber exception : ", e);
        }
    }

    @Override
    public void cancelFile(String fileId, Bundle reserved) {
        AppUtils.logDebug("CoreManager", "cancelFile, fileId: " + fileId);
        // A non-empty id and a non-null bundle are required; reserved is not read further.
        if (TextUtils.isEmpty(fileId) || reserved == null) {
            AppUtils.logError("CoreManager", "cancelFile param error");
            return;
        }
        int pid = Binder.getCallingPid();
        AppUtils.logDebug("CoreManager", "cancelFile pid : " + pid);
        DbsManager dbsManager = DbsManager.Holder.instance;
        AppUtils.logDebugTagged("DbsManager", "ONET_DBS_OPERATION", "cancelFile, pid:" + pid + ", fileId:" + fileId);
        // The id is looked up in DbsManager's file request map; an unknown id returns silently.
        FileInfo fileInfo = (FileInfo) dbsManager.getFileRequestMap().get(fileId);
        if (fileInfo != null) {
            String peerId = fileInfo.fromDevice;
            // Both ends must be known, even though only one of them becomes the peer.
            if (peerId == null) {
                AppUtils.logError("DbsManager", "cancelFile: fromDevice null!");
            } else {
                String toDevice = fileInfo.toDevice;
                if (toDevice == null) {
                    AppUtils.logError("DbsManager", "cancelFile: todevice null!");
                } else {
                    // The peer is the receiver for a sent file and the sender for a received one
                    if (fileInfo instanceof FileSenderInfo) {
                        peerId = toDevice;
                    } else if (!(fileInfo instanceof FileRequestInfo)) {
                        AppUtils.logError("DbsManager", "cancelFile: type error!");
                        return;
                    }
                    AppUtils.logDebug("DbsManager", "cancelFile, peerId : " + peerId + ", fileID: " + fileId);
                    // The cancel goes to the DBR client with the peer chosen above.
                    dbsManager.getDbrClientManager().cancelFile(peerId, fileId);
                }
            }
        }
    }

    @Override
    public void receiveFile(String fileId, Bundle reserved) {
        AppUtils.logDebug("CoreManager", "receiveFile, fileId: " + fileId);
        if (TextUtils.isEmpty(fileId) || reserved == null) {
            AppUtils.logError("CoreManager", "receiveFile param error");
            return;
        }
        int pid = Binder.getCallingPid();
        AppUtils.logDebug("CoreManager", "receiveFile pid : " + pid);
        // The caller's pid and the options go with the id to DbsManager.
        DbsManager.Holder.instance.receiveFile(pid, fileId, reserved);
    }

    @Override
    public void checkShowPermissionStatement(IPermissionCallback callback) {
        AppUtils.logDebug("CoreManager", "[checkShowPermissionStatement]");

        if (callback == null) {
            AppUtils.logError("CoreManager", "[checkShowPermissionStatement]callback is null");
            return;
        }

        PermissionGrantHelper permissionHelper = PermissionGrantHelper.InstanceHolder.instance;
        String[] permissions = PermissionGrantHelper.REQUIRED_PERMISSIONS;
        boolean granted = true;
        // Only the first four required permissions are checked, stopping at the first one not
        // granted.
        for (int index = 0; index < 4; index++) {
            String permission = permissions[index];
            // 0 is PackageManager.PERMISSION_GRANTED, so any other result means the permission is
            // missing.
            if (ContextCompat.checkSelfPermission(AppContext.getContext(), permission) != 0) {
                AppUtils.logError("GrantPermissionUtils", "checkSelfPermission , no permission : " + permission);
                granted = false;
                break;
            }
        }
        if (!granted) {
            AppUtils.logError("GrantPermissionUtils", "[checkShowPermissionStatement]permission not grant");
            // The failure is reported with code -11 from a background thread rather than from this
            // binder thread.
            BackgroundExecutor.execute(() -> permissionHelper.handleCallback(callback, false, -11));
        } else {
            boolean statementShown;
            synchronized (permissionHelper) {
                // The statement flag is read from SharedPreferences under the helper's monitor.
                statementShown = AppContext.getContext().getSharedPreferences("sp_permission", 0)
                        .getBoolean("permissionStatement", false);
            }
            // Once the statement has been shown, only the accessory permission is checked, again
            // off the binder thread.
            if (statementShown) {
                BackgroundExecutor.execute(() -> permissionHelper.checkAccessorySelfPermission(callback));
            } else {
                AppUtils.logDebug("GrantPermissionUtils", "startCheckPermission");
                AppUtils.logDebug("GrantPermissionUtils", "registerPermissionBroadcastReceiver, hasRegistered: "
                        + permissionHelper.receiverRegistered);
                // The result receiver is registered once per helper; receiverRegistered stops
                // later calls from registering it again.
                if (!permissionHelper.receiverRegistered) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("oplus.intent.action.permission_result");
                    AppContext.getContext().registerReceiver(permissionHelper.permissionReceiver, filter);
                    permissionHelper.receiverRegistered = true;
                }
                // The callback waits in pendingCallbacks, and the death link removes it if the
                // client process dies first.
                permissionHelper.pendingCallbacks.add(callback);
                try {
                    callback.asBinder().linkToDeath(() -> permissionHelper.pendingCallbacks.remove(callback), 0);
                } catch (Exception e) {
                    AppUtils.logErrorThrowable("GrantPermissionUtils", "binder Exception!", e);
                }
                Context appContext = AppContext.getContext();
                Intent intent = new Intent(appContext, GrantPermissionActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application
                // context rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        }
    }

    /**
     * Decodes each hex dvd and keeps only devices DeviceManager finds and reports online; unknown
     * or offline ids are dropped silently and the order follows the input list.
     */
    public final List<? extends ONetDevice> getOnlineDevicesByDvds(List<String> dvds) {
        List<ONetDevice> resultList = new ArrayList<>();
        for (String dvdHex : dvds) {
            byte[] dvd = HexUtils2.hexToBytes(dvdHex);
            ONetDevice dev = DeviceManager.InstanceHolder.instance.findOnlineDeviceByDvd(dvd);
            if (dev != null && dev.isOnline()) {
                AppUtils.logDebug("CoreManager", "found dv:" + DebugFormatter.formatString(dvdHex));
                resultList.add(dev);
            }
        }
        AppUtils.logDebug("CoreManager", "found dv size: " + resultList.size());
        return resultList;
    }

    @Override
    public void savePeripheralModelId(String onetId, String modelId) {
        AppUtils.logDebug("CoreManager", "savePeripheralModelId, remoteDeviceId: " + onetId);
        ONetAccessoryManager accessoryManager = ONetAccessoryManager.getInstance();
        // A null remote id only logs; modelId is not checked.
        if (onetId == null) {
            AppUtils.logError("AccessoryManager", "savePeripheralModelId: remoteDeviceId is null!");
        } else {
            try {
                // PeripheralModelIdCallback receives the accessory manager, the id and the model
                // id once PeripheralManager's asynchronous init completes.
                PeripheralManager.getInstance().initAsync(AppContext.getContext(),
                        new PeripheralModelIdCallback(accessoryManager, onetId, modelId));
            } catch (SdkUnsupportedException e) {
                AppUtils.logError("AccessoryManager", "savePeripheralModelId exception, e=" + e.getMessage());
            }
        }
    }

    @Override
    public void getQrCodeMessage(QrCodeRequestOption option, IQrCodeMessageCallback callback)
            throws RemoteException {
        // option must not be null, and its protocol type must not be null either.
        AppUtils.logDebug("CoreManager", "getQrCodeMessage(), " + option.toString());
        // Only the OAF protocol type is served; anything else fails with -21.
        if (option.getProtocolType().equals("protocol_type_oaf")) {
            BaseBundle extraData = option.getExtraData();
            String connectType = "wifip2p";
            // With connect_type_flag set, getConnectType holds a decimal bit mask: bits 1 and 2
            // together give wifip2p_bt, bit 2 alone keeps wifip2p, bit 1 alone or neither fail, so
            // 3 gives wifip2p_bt, 2 gives wifip2p, and 1 or 0 fail.
            if (extraData != null && extraData.getBoolean("connect_type_flag", false)) {
                AppUtils.logDebug("CoreManager", "getQrCodeMessage.handleQrConnectType, extra flag is true");
                // A non-numeric connect type throws NumberFormatException out of this call.
                int connectTypeFlags = Integer.parseInt(option.getConnectType());
                int firstFlag = connectTypeFlags & 1;
                if (firstFlag != 0 && (connectTypeFlags & 2) != 0) {
                    connectType = "wifip2p_bt";
                    ErrorLogger.logWarn("getQrCodeMessage.handleQrConnectType, connectType = ", connectType, "CoreManager");
                } else if (firstFlag == 0) {
                    if ((connectTypeFlags & 2) == 0) {
                        connectType = null;
                    }
                    ErrorLogger.logWarn("getQrCodeMessage.handleQrConnectType, connectType = ", connectType, "CoreManager");
                } else {
                    AppUtils.logError("CoreManager", "getQrCodeMessage.handleQrConnectType, only request BT info, return");
                    connectType = null;
                }
            } else {
                AppUtils.logDebug("CoreManager", "getQrCodeMessage.handleQrConnectType, extra is null or flag is false");
                // Without the flag only the literal wifip2p is accepted; a null connect type
                // throws NullPointerException here.
                connectType = option.getConnectType();
                if (connectType.equals("wifip2p")) {
                    ErrorLogger.logWarn("getQrCodeMessage.handleQrConnectType, connectType = ", connectType, "CoreManager");
                } else {
                    AppUtils.logError("CoreManager", "getQrCodeMessage.handleQrConnectType, not request P2P info, return");
                    connectType = null;
                }
            }
            // A null connectType fails with -21 and no QR message is requested.
            if (connectType == null) {
                if (callback != null) {
                    callback.onFailure(-21, null);
                } else {
                    AppUtils.logError("CoreManager", "getQrCodeMessage, request BT QR code, IQRCodeCallback is null");
                }
                return;
            }
            ONetAccessoryManager.getInstance().getQrCodeMessage(context, connectType, option.getDeviceType(),
                    option.getModelId(), callback);
        } else {
            AppUtils.logError("CoreManager", "getQrCodeMessage, protocolType is not OAF!");
            if (callback != null) {
                callback.onFailure(-21, null);
            } else {
                AppUtils.logError("CoreManager", "getQrCodeMessage, IQRCodeCallback is null");
            }
        }
    }

    @Override
    public void resetConnection(ONetDevice device, int connectionType) {
        if (device == null) {
            AppUtils.logDebug("CoreManager", "resetConnection: device invalid");
            return;
        }
        // Only connection type 2 is reset, through the accessory manager by dvd; other types only
        // log.
        if (connectionType == 2) {
            AppUtils.logDebug("CoreManager", "resetConnection, device=" + device + ", connectionType=" + connectionType);
            ONetAccessoryManager.getInstance().resetConnection(device.getDvd());
        } else {
            AppUtils.logDebug("CoreManager", "resetConnection, connectionType not supported");
        }
    }

    @Override
    public void setSenselessConnectionCallback(ISenselessConnectionCallback callback) {
        AppUtils.logDebug("CoreManager", "setSenselessConnectionCallback: ISenselessConnectionCallback = " + callback);
        if (callback == null) {
            return;
        }
        SenselessConnectionManager senselessManager = SenselessConnectionManager.getInstance();
        int pid = Binder.getCallingPid();
        // Stored per pid under the manager's monitor, replacing an earlier callback of that pid;
        // deInit and removeSenselessConnectionCallback remove it.
        synchronized (senselessManager) {
            AppUtils.logDebug("SenselessConnectionManager", "setSenselessConnectionCallback = " + pid);
            Integer clientId = pid;
            senselessManager.getCallbacks().put(clientId, callback);
        }
    }

    @Override
    public void removeSenselessConnectionCallback() {
        SenselessConnectionManager.getInstance().removeCallback(Binder.getCallingPid());
    }

    @Override
    public void confirmConnectRequest(ONetDevice device, int result) {
        ONetAdvManager.getInstance().confirmConnectRequest(device, result);
    }
}
