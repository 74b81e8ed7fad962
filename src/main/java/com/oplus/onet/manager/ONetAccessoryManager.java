/*
 * Wraps the accessory framework SDK's central, peripheral, P2P and logical-channel managers behind
 * one lazily created singleton. Most operations call initAsync on the relevant SDK manager and do
 * their real work later, in its onInited callback. For that reason, the true returned by the
 * advertise and connect calls only means the request was issued. The central callbacks share the
 * centralInitialized flag and fan out to the registered InitListener objects; a release also
 * schedules a delayed DispatchRunnable on the manager's own handler thread. Logical-channel events
 * reach the LinkListener set by initAccessoryChannel through accessoryEventListener. QR-code
 * replies are parsed to install a ksc and, for P2P data, are relayed to a peer once it becomes
 * reachable.
 */
package com.oplus.onet.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import channel.LinkListener;
import app.codec.AppContext;
import app.codec.BackgroundExecutor;
import app.codec.HexUtils2;
import app.datasync.DataSyncManager;
import app.ui.util.DispatchRunnable;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import input.commit.MultiplexCallback;
import qrcode.QrCodeStatus;
import logging.ErrorLogger;
import app.util3.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.heytap.accessory.accessorymanager.AccessoryManager;
import com.heytap.accessory.accessorymanager.ConnectConfig;
import com.heytap.accessory.bean.AdvertiseSetting;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.DiscoveryException;
import com.heytap.accessory.bean.PeerAccessory;
import com.heytap.accessory.bean.ScanSetting;
import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.discovery.CentralManager;
import com.heytap.accessory.discovery.IManagerCallback;
import com.heytap.accessory.discovery.IPeplCallback;
import com.heytap.accessory.discovery.IPermissionGrantCallback;
import com.heytap.accessory.discovery.IQRCodeCallback;
import com.heytap.accessory.discovery.IScanCallback;
import com.heytap.accessory.discovery.IScanFilter;
import com.heytap.accessory.discovery.P2pManager;
import com.heytap.accessory.discovery.PeripheralManager;
import com.oplus.onet.callback.IQrCodeMessageCallback;
import com.oplus.onet.device.DeviceQrCodeBean;
import com.oplus.onet.link.AccessoryErrorTask;
import com.oplus.onet.link.LinkInfo;
import com.oplus.onet.link.LinkResultCallback;
import com.oplus.onet.link.ONetConnectOption;
import com.oplus.onet.link.ONetLinkManager;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * ONet层的逻辑通道管理器，统一管理多种逻辑通道
 */
public final class ONetAccessoryManager {
    private static final String TAG = "AccessoryManager";

    /**
     * Volatile, so that the double-checked locking in getInstance publishes a fully constructed
     * manager to other threads.
     */
    public static volatile ONetAccessoryManager instance = null;
    /**
     * Bound to the oaf_accessory_manager thread started in the constructor. It stays null if that
     * thread yields no looper. handleCentralManagerReleased posts its delayed work here.
     */
    public Handler handler = null;

    /**
     * Logical-channel SDK handle. It is filled by initAccessoryChannel, or lazily by
     * getLocalDeviceId. Its users either null-check it first or wrap the call in a catch of
     * Exception.
     */
    public AccessoryManager accessoryManager = null;

    /**
     * Listeners told about central-manager init and release. The copy-on-write set drops duplicate
     * registrations. It also lets notifyAllManagers iterate a snapshot while other threads add
     * listeners.
     */
    public final CopyOnWriteArraySet<InitListener> managerCallbacks =
            new CopyOnWriteArraySet<>();

    /**
     * 外部传入的AF消息回调。
     */
    public LinkListener channelCallback = null;
    /**
     * 记录上次二维码信息
     */
    public JsonObject lastQrCodeJson;
    /**
     * Peripheral 释放回调
     */
    public InitListener peripheralManagerCallback = null;
    /**
     * central manager初始化状态
     */
    public boolean centralInitialized = false;
    /**
     * P2P监听
     */
    public com.oplus.onet.link.LinkListener p2pListener = null;

    /**
     * Singleton entry method
     */
    public static ONetAccessoryManager getInstance() {
        // The unsynchronized check avoids the lock once the instance exists. The second check
        // inside the lock stops two racing callers from each building a manager, and so from each
        // starting its own handler thread.
        if (instance == null) {
            synchronized (ONetAccessoryManager.class) {
                if (instance == null) {
                    instance = new ONetAccessoryManager();
                }
            }
        }
        return instance;
    }

    public ONetAccessoryManager() {
        // start() must come before getLooper(), which waits until the new thread has prepared its
        // looper. The dedicated thread gives handler a queue independent of whoever first calls
        // getInstance.
        HandlerThread handlerThread = new HandlerThread("oaf_accessory_manager");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper != null) {
            handler = new Handler(looper);
        }
        // accessoryEventListener is already set by this point, because field initializers run
        // before the constructor body. ManagerInitTask can therefore pass it on safely from the
        // background thread.
        BackgroundExecutor.execute(new ManagerInitTask(this, 1));
    }

    /**
     * 设置注册接口
     *
     * @param managerCallback managerCallback
     */
    public void setManagerCallback(InitListener managerCallback) {
        // A null listener is rejected with a log and never stored, so notifyAllManagers never
        // meets null.
        if (managerCallback == null) {
            AppUtils.logDebug(TAG,
                    "setManagerCallback: managerCallback is invalid!");
            return;
        }
        // A listener registered after the central manager is already up would otherwise miss that
        // event, so it is told at once, before it joins the set. Registering the same listener
        // twice while initialized calls onInitialized twice, even though the set keeps only one
        // copy.
        if (centralInitialized) {
            managerCallback.onInitialized();
        }
        managerCallbacks.add(managerCallback);
    }

    public void notifyAllManagers(boolean isInit) {
        ErrorLogger.logValue("notifyAllManagers: initialized=", isInit, TAG);
        // true maps to onInitialized and false to onReleased2 for every registered listener, in
        // the set's iteration order, all on the caller's thread.
        for (InitListener callback : managerCallbacks) {
            if (isInit) {
                callback.onInitialized();
            } else {
                callback.onReleased2();
            }
        }
    }

    /**
     * Each call runs initAsync again with a fresh callback. In onInited it first records the
     * central manager as initialized, which notifies listeners only on the first transition. Only
     * then does it apply enableOnetScan with the captured flag and scan callback.
     */
    public void startCentralBgScan(Context context, boolean enable, IScanCallback scanCallback) {
        try {
            CentralManager.getInstance().initAsync(context, new IManagerCallback() {
                @Override
                public void onInited() {
                    handleCentralManagerInitialized(ONetAccessoryManager.this);
                    try {
                        AppUtils.logDebug(TAG,
                                "enableOnetScan, enabled=" + enable);
                        CentralManager.getInstance().enableOnetScan(enable, scanCallback);
                    } catch (DiscoveryException e2) {
                        AppUtils.logError(TAG,
                                "enableOnetScan exception, e=" + e2.getLocalizedMessage());
                    }
                }

                @Override
                public void onReleased() {
                    AppUtils.logInfo(TAG,
                            "CentralManager: AF callback with onReleased()");
                    // A release clears the shared flag, tells listeners and schedules the delayed
                    // DispatchRunnable; see handleCentralManagerReleased.
                    handleCentralManagerReleased(ONetAccessoryManager.this, context);
                }
            });
        } catch (SdkUnsupportedException e) {
            // SdkUnsupportedException from initAsync is only logged, and the method returns
            // normally without telling scanCallback.
            logging.ErrorLogger.logException(e,
                    logging.ErrorLogger.newBuilder("startCentralBgScan: Init Central manager exception, e="),
                    TAG);
        }
    }


    /**
     * Uses the application context rather than a caller-supplied one. Setting, filters, scan
     * callback and context are all handed to a ScanCallback, which serves as the initAsync manager
     * callback.
     */
    public void startCentralScan(ScanSetting setting, List<IScanFilter> scanFilters,
            IScanCallback scanCallback) {
        Context context = AppContext.getContext();
        try {
            CentralManager.getInstance().initAsync(context,
                    new ScanCallback(this, setting, scanFilters, scanCallback, context));
        } catch (SdkUnsupportedException e) {
            logging.ErrorLogger.logException(e,
                    logging.ErrorLogger.newBuilder("startCentralScan: Init Central manager exception, e="),
                    TAG);
        }
    }

    /**
     * Returns true as soon as initAsync accepts the request. startAdvertise runs later in
     * onInited, and a DiscoveryException there is only logged, so true does not show that
     * advertising began. Only SdkUnsupportedException yields false.
     */
    public boolean startPeripheralAdvertise(final AdvertiseSetting setting,
            final IPeplCallback callback) {
        try {
            PeripheralManager.getInstance().initAsync(AppContext.getContext(), new IManagerCallback() {
                @Override
                public void onInited() {
                    AppUtils.logDebug(TAG,
                            "startPeripheralAdvertise PeripheralManager initAsync onInited success");
                    try {
                        PeripheralManager.getInstance().startAdvertise(setting, callback);
                    } catch (DiscoveryException e1) {
                        AppUtils.logError(TAG,
                                "initAsync exception, e=" + e1.getLocalizedMessage());
                    }
                }

                @Override
                public void onReleased() {
                    // A peripheral release goes to the single peripheralManagerCallback, not to
                    // managerCallbacks, and leaves centralInitialized untouched.
                    if (peripheralManagerCallback != null) {
                        peripheralManagerCallback.onReleased2();
                    }
                }
            });
        } catch (SdkUnsupportedException e) {
            logging.ErrorLogger.logException(e,
                    logging.ErrorLogger.newBuilder("startPeripheralAdvertise exception, e="), TAG);
            return false;
        }
        return true;
    }

    /**
     * Mirrors startPeripheralAdvertise: the manager is initialized again and stopAdvertise runs in
     * onInited. The return value and release handling mean the same as there.
     */
    public boolean stopPeripheralAdvertise() {
        try {
            PeripheralManager.getInstance().initAsync(AppContext.getContext(), new IManagerCallback() {
                @Override
                public void onInited() {
                    try {
                        PeripheralManager.getInstance().stopAdvertise();
                    } catch (DiscoveryException e1) {
                        AppUtils.logError(TAG,
                                "initAsync exception, e=" + e1.getLocalizedMessage());
                    }
                }

                @Override
                public void onReleased() {
                    if (peripheralManagerCallback != null) {
                        peripheralManagerCallback.onReleased2();
                    }
                }
            });
        } catch (SdkUnsupportedException e) {
            logging.ErrorLogger.logException(e,
                    logging.ErrorLogger.newBuilder("stopPeripheralAdvertise exception, e="), TAG);
            return false;
        }
        return true;
    }

    /**
     * Unlike the other central entry points, onInited here sets centralInitialized and notifies
     * listeners unconditionally. Listeners therefore get onInitialized again even if the flag was
     * already true.
     */
    public void initCentralManager(Context context) {
        AppUtils.logDebug(TAG,
                "initCentralManager: Init AF central service...");
        try {
            CentralManager.getInstance().initAsync(context, new IManagerCallback() {
                @Override
                public void onInited() {
                    AppUtils.logDebug(TAG,
                            "initCentralManager: Init AF success, callback with onInited()");
                    centralInitialized = true;
                    notifyAllManagers(true);
                }

                @Override
                public void onReleased() {
                    AppUtils.logDebug(TAG,
                            "initCentralManager: AF callback with onReleased()");
                    handleCentralManagerReleased(ONetAccessoryManager.this, context);
                }
            });
        } catch (SdkUnsupportedException e) {
            logging.ErrorLogger.logException(e,
                    logging.ErrorLogger.newBuilder("initCentralManager: Init AF exception, e="), TAG);
        }
    }

    public void initAccessoryChannel(Context context, LinkListener callback) {
        AppUtils.logDebug(TAG, "Init AF logical channel service...");
        // Stored before the AccessoryManager instance is requested, so events delivered through
        // accessoryEventListener soon after registration find a target. If getInstance throws,
        // accessoryManager keeps its previous value.
        channelCallback = callback;
        try {
            // 注册AF回调，初始化AF通道
            accessoryManager = AccessoryManager.getInstance(context, accessoryEventListener);
        } catch (Exception e) {
            ErrorLogger.logException(
                    e, logging.ErrorLogger.newBuilder("Can not get AF channel service instance="), TAG);
        }
    }

    /**
     * The P2P link listener is wrapped in a MultiplexCallback built with the constant 6.
     * managerCallback is the hook that runs once P2pManager is ready; joinP2p, joinP2pDirect and
     * leaveP2p each pass their own.
     */
    public void initP2pManager(Context context, final com.oplus.onet.link.LinkListener linkListener,
            IManagerCallback managerCallback) {
        try {
            P2pManager.getInstance().initAsync(context,
                    new MultiplexCallback(linkListener, 6), managerCallback);
        } catch (SdkUnsupportedException e) {
            logging.ErrorLogger.logException(e,
                    logging.ErrorLogger.newBuilder("initP2pManager, Can not get AF p2p service="), TAG);
        }
    }

    /**
     * Follows the same init-then-act pattern as startCentralBgScan. The location check, however,
     * catches any Exception, not only DiscoveryException.
     */
    public void checkLocationIsAvailable2(IPermissionGrantCallback callback) {
        try {
            Context context = AppContext.getContext();
            CentralManager.getInstance().initAsync(context, new IManagerCallback() {
                @Override
                public void onInited() {
                    ONetAccessoryManager.handleCentralManagerInitialized(
                            ONetAccessoryManager.this);
                    try {
                        AppUtils.logDebug(TAG,
                                "checkLocationIsAvailable");
                        CentralManager.getInstance()
                                .checkLocationIsAvailable(callback);
                    } catch (Exception e2) {
                        ErrorLogger.logException(
                                e2, logging.ErrorLogger.newBuilder("checkLocationIsAvailable exception, e="),
                                TAG);
                    }
                }

                @Override
                public void onReleased() {
                    AppUtils.logDebug(TAG,
                            "connectCentralManager.onReleased() +++");
                    ONetAccessoryManager.handleCentralManagerReleased(
                            ONetAccessoryManager.this, context);
                }
            });
        } catch (SdkUnsupportedException e) {
            logging.ErrorLogger.logException(e,
                    logging.ErrorLogger.newBuilder("checkLocationIsAvailable: Init AF exception, e="), TAG);
        }
    }

    /**
     * The captured flag is applied through enableScreenOffSenselessScan after init. On release,
     * the current application context is passed to handleCentralManagerReleased.
     */
    public void setCentralScreenOffScan(final boolean isScreenOff) {
        AppUtils.logDebug(TAG,
                "setCentralScreenOffScan enable=" + isScreenOff);
        try {
            Context context = AppContext.getContext();
            CentralManager.getInstance().initAsync(context, new IManagerCallback() {
                @Override
                public void onInited() {
                    ONetAccessoryManager.handleCentralManagerInitialized(
                            ONetAccessoryManager.this);
                    try {
                        AppUtils.logDebug(TAG,
                                "setCentralScreenOffScan onInited++");
                        CentralManager.getInstance()
                                .enableScreenOffSenselessScan(isScreenOff);
                    } catch (DiscoveryException e2) {
                        AppUtils.logError(TAG,
                                "setCentralScreenOffScan exception, e=" + e2.getLocalizedMessage());
                    }
                }

                @Override
                public void onReleased() {
                    AppUtils.logInfo(TAG,
                            "CentralManager: AF callback with onReleased()");
                    ONetAccessoryManager.handleCentralManagerReleased(
                            ONetAccessoryManager.this, AppContext.getContext());
                }
            });
        } catch (SdkUnsupportedException e) {
            logging.ErrorLogger.logException(e,
                    logging.ErrorLogger.newBuilder("setCentralScreenOffScan: Init Central manager exception, e="),
                    TAG);
        }
    }

    /**
     * Only the false-to-true transition notifies listeners. Several central operations that each
     * receive onInited therefore produce a single round of onInitialized.
     */
    public static void handleCentralManagerInitialized(ONetAccessoryManager manager) {
        AppUtils.logDebug(TAG, "handleCentralManagerInitialized");
        if (!manager.centralInitialized) {
            manager.centralInitialized = true;
            manager.notifyAllManagers(true);
        }
    }

    /**
     * Always clears the flag and notifies onReleased2, even if the flag was already false. It then
     * posts a DispatchRunnable holding the manager, the context and the constant 8, to run 2000 ms
     * later on handler. Each release schedules its own runnable.
     */
    public static void handleCentralManagerReleased(ONetAccessoryManager manager, Context ctx) {
        AppUtils.logDebug(TAG, "handleCentralManagerReleased");
        manager.centralInitialized = false;
        manager.notifyAllManagers(false);
        manager.handler.postDelayed(new DispatchRunnable(
                manager, ctx, 8), 2000L);
    }

    /**
     * Returns true only if connect() was reached without an exception. The connection outcome is
     * reported later through accessoryEventListener.
     */
    public boolean connectAccessoryChannel(ConnectConfig connectConfig, String ksc) {
        try {
            ONetLinkManager linkManager = ONetLinkManager.InstanceHolder.INSTANCE;
            if (linkManager.getCurrentLinkRequest() != null) {
                linkManager.getCurrentLinkRequest().mStage = 5;
            }
            AppUtils.logDebug(TAG,
                    "ONET_TRACK, connect OAF channel."
                            + " connectConfig="
                            + connectConfig);
            // checkAccessoryService only schedules ManagerInitTask and returns at once; it does
            // not wait for binding. Any exception from the following SDK calls lands in the catch
            // and yields false.
            checkAccessoryService();
            if (!TextUtils.isEmpty(ksc)) {
                // Only the first 32 characters of ksc are kept before hex conversion; for example,
                // a 40-character string loses its last 8. A null or empty ksc skips setKsc
                // entirely, so connect proceeds without installing a key.
                if (ksc.length() > 32) {
                    ksc = ksc.substring(0, 32);
                }
                accessoryManager.setKsc(connectConfig.getDeviceId(),
                        connectConfig.getKscAlias(),
                        HexUtils2.hexToBytes(ksc));
            }
            accessoryManager.connect(connectConfig);
        } catch (Exception e) {
            ErrorLogger.logException(
                    e, logging.ErrorLogger.newBuilder("Can not connect AF channel="), TAG);
            return false;
        }
        return true;
    }

    public void checkAccessoryService() {
        // Re-initialization is triggered when there is no manager, or when the manager has not
        // bound the framework. It runs on BackgroundExecutor, and each caller that finds it still
        // unbound schedules another ManagerInitTask.
        if (accessoryManager == null || !accessoryManager.hasBoundFramework()) {
            AppUtils.logError(TAG, "AF channel service is not initialized");
            BackgroundExecutor.execute(new ManagerInitTask(this, 0));
        }
    }

    public boolean disconnectAccessoryChannel(DeviceInfo device, int transportType) {
        AppUtils.logVerbose(TAG,
                "ONET_TRACK, disconnect connectionType : " + transportType);
        try {
            // Address, transport type and uidType come from buildConnectConfig. An unsupported
            // transportType gives null there and false here, without any SDK call.
            ConnectConfig connectConfig = buildConnectConfig(device, transportType);
            if (connectConfig == null) {
                AppUtils.logError(TAG,
                        "get connect config failed");
                return false;
            }
            accessoryManager.disconnect(connectConfig.getAddress(),
                    connectConfig.getTransportType(), connectConfig.getUidType());
            return true;
        } catch (Exception e) {
            ErrorLogger.logException(
                    e, logging.ErrorLogger.newBuilder("Can not disconnect OAF channel: "), TAG);
            return false;
        }
    }

    public DeviceInfo findWifiP2pConnectedDevices(byte[] otherDvd) {
        AppUtils.logDebug(TAG,
                "findWifiP2pConnectedDevicesInternal:"
                        + DebugFormatter.formatBytes(otherDvd));
        try {
            // Linear search of P2pManager's connected devices, comparing ids by content with
            // Arrays.equals. It returns the first match, or null when nothing matches or the query
            // throws RemoteException.
            for (DeviceInfo deviceInfo : P2pManager.getInstance()
                    .getConnectedDevices()) {
                if (Arrays.equals(deviceInfo.getDeviceId(), otherDvd)) {
                    AppUtils.logDebug(TAG,
                            "findWifiP2pConnectedDevicesInternal:" + deviceInfo);
                    return deviceInfo;
                }
            }
            return null;
        } catch (RemoteException e) {
            AppUtils.logError(TAG,
                    "findWifiP2pConnectedDevicesInternal, Exception: "
                            + e.getLocalizedMessage());
            return null;
        }
    }

    public void enableDiscoverability2(ConcurrentHashMap<Integer, Boolean> deviceTypeList) {
        AppUtils.logDebug(TAG,
                "enableDiscoverability() deviceTypeList=" + deviceTypeList);
        try {
            CentralManager centralManager = CentralManager.getInstance();
            Context context = AppContext.getContext();
            // The map is passed by reference, not copied. The entries present when onInited fires
            // are the ones handed to DiscoverabilityConsumer.
            centralManager.initAsync(context, new DiscoverableDevicesCallback(deviceTypeList));
        } catch (SdkUnsupportedException e) {
            logging.ErrorLogger.logException(e,
                    logging.ErrorLogger.newBuilder("enableDiscoverability SdkUnsupportedException, e="),
                    TAG);
        }
    }

    /**
     * Maps the ONet transport type to the SDK type, the uidType and the matching address field of
     * device. 2 gives 1 with the P2P IP; 1 gives 2 with the BT MAC; 4 gives 4 with the BLE MAC; 16
     * gives 8 with the LAN IP; 32 gives 2 with the insecure BT MAC and uidType 2. Any other value
     * is logged and returns null.
     */
    public ConnectConfig buildConnectConfig(DeviceInfo device, int transportType) {
        int type = 0;
        String address1 = null;
        int uidType = 0;
        if (transportType == 2) {
            type = 1;
            uidType = 0;
            address1 = device.getP2pIp();
            logging.ErrorLogger.appendAndLog(address1,
                    logging.ErrorLogger.newBuilder("CONNECT_TYPE_P2P:"), TAG);
        } else if (transportType == 1) {
            type = 2;
            uidType = 0;
            address1 = device.getBtMac();
            logging.ErrorLogger.appendAndLog(address1,
                    logging.ErrorLogger.newBuilder("CONNECT_TYPE_BT: "), TAG);
        } else if (transportType == 4) {
            type = 4;
            uidType = 0;
            address1 = device.getBleMac();
            logging.ErrorLogger.appendAndLog(address1,
                    logging.ErrorLogger.newBuilder("CONNECT_TYPE_BLE: "), TAG);
        } else if (transportType == 16) {
            type = 8;
            uidType = 0;
            address1 = device.getLANIp();
        } else if (transportType == 32) {
            // 不安全蓝牙通道
            type = 2;
            // Uses the same SDK type as classic Bluetooth (1 maps to 2 above). uidType 2 and the
            // insecure MAC are what tell the two apart.
            uidType = 2;
            address1 = device.getBtInsecureMac();
        } else {
            AppUtils.logError(TAG, "error transportType="
                    + transportType);
            return null;
        }

        AppUtils.logDebug(TAG,
                logging.ErrorLogger.newBuilder("transportType = ", type, ", address=")
                        .append(DebugFormatter.formatString(address1))
                        .append(",deviceInfo.dvd()=")
                        .append(DebugFormatter.formatString(
                                Arrays.toString(device.getDeviceId())))
                        .append(", deviceInfo.getAlias()=")
                        .append(Arrays.toString(device.getAlias())).toString());

        // Device id and alias come straight from device, and the device type is set from getMajor.
        // Callers therefore need a fully populated DeviceInfo.
        ConnectConfig config = new ConnectConfig(address1, type, device.getDeviceId(),
                device.getAlias(), 0, uidType);
        config.setDeviceType(device.getMajor());
        return config;
    }

    public ConnectConfig getConnectConfig(String address, int connectType, String deviceId, String kscAlias,
            int uidType, int deviceType) {
        // Unlike buildConnectConfig, the transport conversion is delegated to ONetConnectOption.
        // deviceId and kscAlias arrive as hex strings and are converted to bytes by HexUtils2.
        int type = ONetConnectOption.convertToTransportType(connectType);
        AppUtils.logDebug(TAG, "getConnectConfig"
                + address + "  transportType= " + type
                + " ; deviceId "
                + DebugFormatter.formatString(deviceId) + "; kscAlias  " + kscAlias
                + "; uidType  " + uidType);
        ConnectConfig connectConfig = new ConnectConfig(address, type,
                HexUtils2.hexToBytes(deviceId),
                HexUtils2.hexToBytes(kscAlias), 0, uidType);
        connectConfig.setDeviceType(deviceType);
        return connectConfig;
    }


    public List<PeerAccessory> getConnectedAccessories() {
        try {
            AppUtils.logDebug(TAG,
                    "ONET_TRACK, getConnectedAccessories");
            // Any exception, including one caused by a missing manager, is logged and turned into
            // an empty list. Callers can then iterate without a null check.
            checkAccessoryService();
            return accessoryManager.getConnectedAccessories();
        } catch (Exception e) {
            AppUtils.logDebug(TAG, "Can not connect OAF channel: " + e);
            return new ArrayList<>();
        }
    }

    public PeerAccessory findAvailableAccessory(ConnectConfig connectConfig) {
        // Does not trigger checkAccessoryService. With no manager, a null list or a null config,
        // it logs unavailable and returns null.
        List<PeerAccessory> accessories =
                accessoryManager == null ? null : accessoryManager.getConnectedAccessories();
        if (accessories != null && connectConfig != null) {
            for (PeerAccessory accessory : accessories) {
                // A match needs a non-null address equal to the config's and the same transport
                // type. Device id and alias are ignored, which is why isLinkAvailable can pass
                // configs without them. The first match wins.
                if (accessory.getAddress() == null || !accessory.getAddress()
                        .equals(connectConfig.getAddress()) ||
                        accessory.getTransportType() !=
                                connectConfig.getTransportType()) {
                    continue;
                }
                AppUtils.logInfo(TAG,
                        "ONET_TRACK, AF channel is available="
                                + DebugFormatter.formatString(
                                        accessory.getAddress()));
                return accessory;
            }
        } else {
            AppUtils.logInfo(TAG,
                    "ONET_TRACK, AF channel is unavailable");
        }
        return null;
    }

    /**
     * The accessory framework's own id of this device, which DBR frames may also be addressed to.
     * An empty array, never null, when there is no manager or no id.
     */
    public byte[] getOafId() {
        byte[] oafId = accessoryManager == null ? null : accessoryManager.getOafId();
        return oafId == null ? new byte[0] : oafId;
    }

    public byte[] getLocalDeviceId() {
        // Lazily obtains the AccessoryManager if initAccessoryChannel never succeeded, reusing the
        // same event listener so channel events are still forwarded.
        if (accessoryManager == null) {
            AppUtils.logInfo(TAG,
                    "getLocalDeviceId, but mAccessoryManager is null");
            try {
                accessoryManager = AccessoryManager
                        .getInstance(AppContext.getContext(), accessoryEventListener);
            } catch (Exception e) {
                ErrorLogger.logException(
                        e, logging.ErrorLogger.newBuilder("Can not get AF channel service instance="), TAG);
            }
        }
        if (accessoryManager != null) {
            // The id is read right after any needed re-init is scheduled, without waiting for that
            // re-init.
            checkAccessoryService();
            byte[] localDvd = accessoryManager.getLocalDeviceId();
            AppUtils.logInfo(TAG,
                    "getLocalDvd, localDvd="
                            + DebugFormatter.formatBytes(localDvd));
            return localDvd;
        }
        AppUtils.logDebug(TAG, "getLocalDeviceId failed! ");
        // An empty array, rather than null, is returned when no manager could be obtained.
        return new byte[0];
    }

    public void sendOnetMessage(String onetId, final JsonObject je) {
        // The single-element list is shared between registration and the observer. The observer
        // can then unregister with the same list once it has sent.
        ArrayList<String> onetIds = new ArrayList<>();
        onetIds.add(onetId);
        ReachableMessageCallback
                messageCallback = new ReachableMessageCallback(onetId, je, onetIds);
        // Delivery is deferred: ReachableMessageCallback sends je only after DataSyncManager
        // reports onetId reachable, so this method returns before anything is sent.
        DataSyncManager.InstanceHolder.dataSyncManager.registerReachableObserver(messageCallback, onetIds);
    }

    /**
     * A field initializer, so it exists before the constructor body starts ManagerInitTask. Each
     * callback reads channelCallback at call time and drops the event with an error log if it is
     * null. Otherwise it casts the listener to ONetLinkManager.AccessoryCallback; a failed cast or
     * listener exception is caught and logged, not passed back to the SDK.
     */
    public final AccessoryManager.AccessoryEventListener accessoryEventListener =
            new AccessoryManager.AccessoryEventListener() {
                @Override
                public void onAccessoryConnected(
                        PeerAccessory peerAccessory) {
                    AppUtils.logDebug(TAG,
                            "AF logic channel connected");
                    LinkListener linkListener =
                            ONetAccessoryManager.this.channelCallback;
                    if (linkListener == null) {
                        AppUtils.logError(
                                TAG,
                                "mChannelCallback is null");
                        return;
                    }
                    try {
                        ((ONetLinkManager.AccessoryCallback) linkListener).onConnected(peerAccessory);
                    } catch (Exception e) {
                        ErrorLogger.logException(
                                "AccessoryEventListener onAccessoryConnected exception=",
                                e, TAG);
                    }
                }

                @Override
                public void onAccessoryDisconnected(PeerAccessory peerAccessory,
                        int connectSource) {
                    logging.ErrorLogger.logValue("OAF logic channel disconnected: ", connectSource, TAG);
                    LinkListener linkListener =
                            ONetAccessoryManager.this.channelCallback;
                    if (linkListener == null) {
                        AppUtils.logError(
                                TAG,
                                "mChannelCallback is null");
                        return;
                    }
                    try {
                        ((ONetLinkManager.AccessoryCallback) linkListener).onDisconnected(peerAccessory);
                    } catch (Exception e) {
                        ErrorLogger.logException(
                                "AccessoryEventListener onAccessoryDisconnected exception=",
                                e, TAG);
                    }
                }

                @Override
                public void onAccessoryDormant(PeerAccessory peerAccessory, boolean isDormant) {
                    AppUtils.logDebug(TAG,
                            "OAF logic channel onAccessoryDormant: " + peerAccessory);
                    LinkListener linkListener =
                            ONetAccessoryManager.this.channelCallback;
                    if (linkListener == null) {
                        AppUtils.logError(
                                TAG,
                                "mChannelCallback is null");
                        return;
                    }
                    try {
                        ((ONetLinkManager.AccessoryCallback) linkListener).onDormant(peerAccessory, isDormant);
                    } catch (Exception e) {
                        ErrorLogger.logException(
                                "AccessoryEventListener onAccessoryDormant exception=",
                                e, TAG);
                    }
                }

                @Override
                public void onError(PeerAccessory peerAccessory, int type) {
                    logging.ErrorLogger.logValue("OAF logic channel onError,  code=", type, TAG);
                    LinkListener linkListener =
                            ONetAccessoryManager.this.channelCallback;
                    if (linkListener == null) {
                        AppUtils.logError(
                                TAG,
                                "mChannelCallback is null");
                        return;
                    }
                    try {
                        ONetLinkManager.AccessoryCallback accessoryCallback =
                                (ONetLinkManager.AccessoryCallback) linkListener;
                        AppUtils.logWarn("LinkManager",
                                "AF logical channel error=" + CommonUtils.getErrorName(type));
                        // Error handling moves to BackgroundExecutor through AccessoryErrorTask.
                        // The other three events call the listener directly on the calling thread.
                        BackgroundExecutor.execute(new AccessoryErrorTask(accessoryCallback, peerAccessory, type));
                    } catch (Exception e) {
                        ErrorLogger.logException(
                                "AccessoryEventListener onError exception=",
                                e, TAG);
                    }
                }
            };

    public void getQrCodeMessage(final Context context, String deviceDisplay, int randomKey, final String qrcodeContent, final IQrCodeMessageCallback messageCallback) {
        try {
            final String topic = deviceDisplay;
            final int messageType = randomKey;
            final String extra = qrcodeContent;
            // After init, the topic, message type and extra are passed to getQRCodeContent. The
            // reply is handled in the nested IQRCodeCallback.
            CentralManager.getInstance().initAsync(context, new IManagerCallback() {
                @Override
                public void onInited() {
                    AppUtils.logDebug(TAG,
                            "CentralManager, onInited");
                    try {
                        CentralManager.getInstance().getQRCodeContent(topic, messageType,
                                extra, new IQRCodeCallback() {
                            @Override
                            public void onSuccess(String msg) {
                                AppUtils.logDebug(TAG,
                                        "getQrCodeMessage onSuccess");
                                // The status is marked as success before parsing, so it is set
                                // even when the reply later fails to parse.
                                QrCodeStatus.markSuccess(true);
                                try {
                                    DeviceQrCodeBean qrCodeBean = new Gson().fromJson(msg,
                                            DeviceQrCodeBean.class);
                                    if (qrCodeBean != null) {
                                        AppUtils.logDebug(TAG,
                                                "getQrCodeMessage, ksc: "
                                                        + DebugFormatter
                                                        .formatString(qrCodeBean.getDeviceKsc()));
                                        if (accessoryManager != null) {
                                            // The ksc and its alias come from the parsed bean and
                                            // are installed with a null device id. Nothing is
                                            // installed if there is no accessoryManager.
                                            accessoryManager.setKsc(null,
                                                    HexUtils2.hexToBytes(qrCodeBean.getDeviceKscAlias()),
                                                    HexUtils2.hexToBytes(qrCodeBean.getDeviceKsc()));
                                        }
                                    } else {
                                        AppUtils.logError(TAG,
                                                "getQrCodeMessage, DeviceQrCodeBean is null");
                                    }
                                    if (messageCallback != null) {
                                        // Receives the raw reply string, not the parsed bean, and
                                        // a null Bundle. A parse or setKsc exception above skips
                                        // this call entirely.
                                        messageCallback.onSuccess(msg, null);
                                    } else {
                                        AppUtils.logError(TAG,
                                                "getQrCodeMessage, IQRCodeCallback is null");
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.logException(
                                            e,
                                            logging.ErrorLogger.newBuilder("getQrCodeMessage onSuccess, exception, e="),
                                            TAG);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode) throws RemoteException {
                                logging.ErrorLogger.logWarn(
                                        "getQrCodeMessage, onFailure: ", errorCode,
                                        TAG);
                                if (messageCallback != null) {
                                    messageCallback.onFailure(errorCode, null);
                                } else {
                                    AppUtils.logError(TAG,
                                            "getQrCodeMessage, IQRCodeCallback is null");
                                }
                            }
                        });
                    } catch (DiscoveryException e) {
                        AppUtils.logError(TAG,
                                "getQrCodeMessage DiscoveryException, e="
                                        + e.getLocalizedMessage());
                    }

                }

                @Override
                public void onReleased() {
                    AppUtils.logDebug(TAG,
                            "CentralManager, onReleased");
                }
            });
        } catch (SdkUnsupportedException e) {
            logging.ErrorLogger.logException(e,
                    logging.ErrorLogger.newBuilder("getQrCodeMessage exception, e="), TAG);
        }
    }

    public void fetchP2pGoMessage(boolean isForced, final DeviceQrCodeBean qrCodeBean,
            final String topic, final int clientId, final int channelType, boolean sendReceipt, final LinkResultCallback linkCallback) {
        AppUtils.logInfo(TAG, "getP2PGoMessage");
        int msgType = 10;
        String msgCode = "751080";
        // Requests wifip2p_info content with the constants 10 and msgCode as message type and
        // extra. The reply is then relayed to the peer named by topic.
        getInstance().getQrCodeMessage(AppContext.getContext(),
                "wifip2p_info", msgType, msgCode, new IQrCodeMessageCallback.Stub() {
                    @Override
                    public void onSuccess(String s, Bundle b) {
                        AppUtils.logDebug(TAG, "onSuccess ");
                        // This local shadows the qrCodeBean parameter. onSuccess works only with
                        // the bean parsed from s, while onFailure uses the caller's bean.
                        DeviceQrCodeBean qrCodeBean = null;
                        try {
                            qrCodeBean = new Gson().fromJson(s,
                                    DeviceQrCodeBean.class);
                        } catch (com.google.gson.JsonSyntaxException je) {
                            AppUtils.logError(TAG,
                                    "getP2PGoMessage, e="
                                            + je.getLocalizedMessage());
                        }
                        if (qrCodeBean != null) {
                            AppUtils.logDebug(TAG,
                                    "getP2PGoMessage, ksc: "
                                            + DebugFormatter
                                            .formatString(qrCodeBean.getDeviceKsc()));
                            if (accessoryManager != null) {
                                accessoryManager.setKsc(null,
                                        HexUtils2.hexToBytes(qrCodeBean
                                                .getDeviceKscAlias()),
                                        HexUtils2.hexToBytes(qrCodeBean
                                                .getDeviceKsc()));
                            }
                            // The relayed payload carries clientId, the raw reply as
                            // qrcodeContent, isForced and channelType. It is also kept in
                            // lastQrCodeJson before being sent.
                            JsonObject je = new JsonObject();
                            je.addProperty("clientId", clientId);
                            je.addProperty("qrcodeContent", s);
                            je.addProperty("isForced", isForced);
                            je.addProperty("channelType", channelType);
                            lastQrCodeJson = je;
                            sendOnetMessage(topic, je);
                            // linkCallback hears of success as soon as the send is registered,
                            // before the peer is reachable. On a null bean, neither callback is
                            // called.
                            linkCallback.onSuccess();
                        } else {
                            AppUtils.logError(TAG,
                                    "getP2PGoMessage, DeviceQrCodeBean is null");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, Bundle b) {
                        // When no receipt is wanted or there is no linkCallback, the failure goes
                        // to the peer instead. The error code is written into the caller's
                        // qrCodeBean, which is serialized as qrcodeContent alongside clientId.
                        // Otherwise only linkCallback.onError gets the code.
                        if (!sendReceipt || linkCallback == null) {
                            qrCodeBean.setErrorCode(String.valueOf(errorCode));
                            Gson gson = new Gson();
                            String msg = gson.toJson(qrCodeBean);
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("clientId", clientId);
                            jsonObject.addProperty("qrcodeContent", msg);
                            sendOnetMessage(topic, jsonObject);
                        } else {
                            linkCallback.onError(errorCode);
                        }
                    }
                });
    }

    /**
     * Check network link availability
     */
    public boolean isLinkAvailable(LinkInfo linkInfo, int i) {
        checkAccessoryService();
        // Maps i both to the SDK transport type, through ONetConnectOption, and to the matching
        // address in linkInfo.networkInfo. 2 gives the P2P IP; 1 and 32 give the BT MAC; 4 gives
        // the BLE MAC; 16 gives the AP IP.
        int transportType = ONetConnectOption.convertToTransportType(i);
        String address = null;
        ConnectConfig connectConfig = null;
        if (i == 2) {
            address = linkInfo.networkInfo.p2pIpAddress;
            logging.ErrorLogger.appendAndLog(address,
                    logging.ErrorLogger.newBuilder("CONNECT_TYPE_P2P:"), TAG);
        } else if (i == 1) {
            address = linkInfo.networkInfo.btMcAddress;
            logging.ErrorLogger.appendAndLog(address,
                    logging.ErrorLogger.newBuilder("CONNECT_TYPE_BT: "), TAG);
        } else if (i == 4) {
            address = linkInfo.networkInfo.bleMcAddress;
            logging.ErrorLogger.appendAndLog(address,
                    logging.ErrorLogger.newBuilder("CONNECT_TYPE_BLE: "), TAG);
        } else if (i == 16) {
            address = linkInfo.networkInfo.apIpAddress;
        } else if (i == 32) {
            address = linkInfo.networkInfo.btMcAddress;
        } else {
            logging.ErrorLogger.logWarn("linkInfo error transportType=", i, TAG);
            // connectConfig is still null here, so findAvailableAccessory returns null and the
            // result is false.
            return findAvailableAccessory(connectConfig) != null;
        }
        AppUtils.logDebug(TAG,
                "addr=" + DebugFormatter.formatString(address) + ", transportType=" + transportType);
        // Device id and alias are null, because findAvailableAccessory compares only address and
        // transport type.
        ConnectConfig connectConfig2 = new ConnectConfig(address, transportType, null, null);
        return findAvailableAccessory(connectConfig2) != null;
    }

    /**
     * 加入P2p数据网络
     *
     * @param otherDvd otherDvd
     */
    public void joinP2p(byte[] otherDvd) {
        AppUtils.logDebug(TAG, "ONET_TRACK, joinP2p start");
        if (otherDvd == null) {
            AppUtils.logError(TAG, "joinP2p, device is null!");
            return;
        }
        Context context = AppContext.getContext();
        // A new JoinP2pCallback, built with false here and true in joinP2pDirect, is the manager
        // callback for P2pManager.initAsync. p2pListener is passed as it stands, even if null.
        initP2pManager(context, p2pListener, new JoinP2pCallback(this, false, otherDvd));
    }

    /**
     * 加入P2pDirect数据网络
     *
     * @param otherDvd otherDvd
     */
    public void joinP2pDirect(byte[] otherDvd) {
        AppUtils.logDebug(TAG, "ONET_TRACK, joinP2pDirect start");
        if (otherDvd == null) {
            AppUtils.logError(TAG, "joinP2pDirect, device is null!");
            return;
        }
        Context context = AppContext.getContext();
        // Same path as joinP2p; only the boolean given to JoinP2pCallback differs.
        initP2pManager(context, p2pListener, new JoinP2pCallback(this, true, otherDvd));
    }

    /**
     * Resets the Wi-Fi P2P connection (connection type 2) with a device by leaving its P2P
     * network; the next connect request builds it again.
     *
     * @param otherDvd otherDvd
     */
    public void resetConnection(byte[] otherDvd) {
        AppUtils.logDebug(TAG, "ONET_TRACK, resetConnection " + DebugFormatter.formatBytes(otherDvd));
        leaveP2p(otherDvd);
    }

    /**
     * 退出P2p数据网络
     *
     * @param otherDvd otherDvd
     */
    public void leaveP2p(byte[] otherDvd) {
        AppUtils.logDebug(TAG, "ONET_TRACK, leaveP2p start");
        if (otherDvd == null) {
            AppUtils.logError(TAG, "leaveP2p, device is null!");
            return;
        }
        Context context = AppContext.getContext();
        // As in joinP2p, a null id returns early. LeaveP2pCallback, holding this manager and the
        // id, is the manager callback for P2pManager.initAsync.
        initP2pManager(context, p2pListener, new LeaveP2pCallback(this, otherDvd));
    }
}
