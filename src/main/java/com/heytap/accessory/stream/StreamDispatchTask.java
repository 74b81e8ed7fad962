/*
 * Runs one of several deferred jobs, picked by the integer passed to the constructor. The target
 * and argument are untyped, and each branch casts them to the types it expects, so a mismatched
 * pair fails with a ClassCastException when run() executes. The branches resume a stream transfer,
 * merge an installed app's services into the local ability tables, query online account state,
 * handle Wi-Fi P2P peer-discovery steps, open the accessory channel, start a senseless
 * advertisement, bring up the service's managers after startup, and report a permission result.
 * Any other type value applies a settings update to a holder. Most branches work on shared
 * singletons, such as the advertise and scan state machines, discovery state and the ability hub,
 * rather than on state kept in the task.
 */
package com.heytap.accessory.stream;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.RemoteException;
import android.provider.Settings;
import logging.ErrorLogger;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.FutureTaskWrapper;

import com.heytap.accessory.accessorymanager.ConnectConfig;
import com.heytap.accessory.bean.AdvertiseSetting;
import com.heytap.accessory.type.AdvAdditionDataType;
import com.oplus.ndsf.client.AccountProxy;
import com.oplus.onet.ability.AppChangeObserver;
import com.oplus.onet.callback.IAccountStateCallback;
import com.oplus.onet.callback.IPermissionCallback;
import com.oplus.onet.dbr.DbrClientManager;
import com.oplus.onet.dbr.DbrEventTask2;
import com.oplus.onet.dbr.DbrProtocolManager;
import com.oplus.onet.dbr.DbrStartupTask;
import com.oplus.onet.dbs.DbsManager;
import com.oplus.onet.manager.ONetAccessoryManager;
import com.oplus.onet.manager.ONetAdvManager;
import com.oplus.onet.manager.ONetCoreManager;
import com.oplus.onet.manager.ONetScanManager;
import com.oplus.onet.manager.PeripheralCallback;
import com.oplus.onet.manager.ScanManagerCallback;
import com.oplus.onet.senseless.SenselessAdvOafCallback;
import com.oplus.onet.senseless.SenselessConnectionManager;
import com.oplus.onet.service.ONetService;
import com.oplus.onet.service.SenselessInitTask;
import com.oplus.onet.statemachine.adv.JaltaLioMachine;
import com.oplus.onet.statemachine.scan.ScanStateMachine;
import com.oplus.onet.statistic.DcsUploadJobService;

import app.zenrenex.AdvertiseParams;
import app.zenrenex.SenselessConnectionPublisher;

import util.ByteArrayUtils;

import app.util3.CommonUtils;

import app.codec.AppContext;
import app.codec.BackgroundExecutor;
import app.codec.HexUtils2;
import app.codec.IoUtils;

import app.util.WorkExecutor;

import app.debug.AppUtils;
import app.debug.DebugFormatter;

import app.ability.AbilityHub;
import app.ability.AbilityQuerySetting;
import app.ability.AppServiceRetriever;
import app.ability.AppServicesBean;
import app.ability.DeviceServicesBean;
import app.ability.LocalAbilityManager;
import app.ability.ServiceProfile;

import app.ability2.RusConstants;

import app.livedata.DiscoveryStateLiveData;

import app.track.AppInfo;
import app.track.AppInfoResolver;
import app.track.EventTracker;

import apkinfo.ApkInfoUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import app.observer.SettingsObserverHolder;

import app.datasync.DataSyncManager;

import app.dcs.DcsContext;

import app.wifi.WifiInfoManager;

import app.onet.account.AccountManager;
import app.onet.account.AccountUtil;

import onet.p2p.ONetP2pManager;
import onet.p2p.StopPeerDiscoveryListener;

import onet.session.SessionManager;

import permission.PermissionGrantHelper;

import status.StatusFactory;

import stats.ConnectStats;

import core.ActivityLifecycleTracker;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Fields are final and set only by the constructor, so a task describes one fixed call; running
 * the same instance again repeats that call.
 */
public final class StreamDispatchTask implements Runnable {
    /**
     * Receiver of the work; its expected class depends on taskType, for example a
     * LocalAbilityManager for type 1 or an ONetService for type 7.
     */
    public final Object target;
    /**
     * Selects the branch in run(): 0 through 8 have their own cases, and every other value falls
     * to the settings-update branch.
     */
    public final int taskType;
    /**
     * Second operand for the branch, such as a listener, callback, app id string or config; run()
     * casts it to match taskType.
     */
    public final Object argument;

    @Override
    public final void run() {
        // Holds the startup throwable's message for the type 7 log line; it stays null when
        // startup finished without an error.
        String data;
        // Set by the type 1 branch when the plain-service table was extended or replaced; only a
        // true value leads to syncAbility.
        boolean serviceChanged = false;
        switch (this.taskType) {
            case 0:
                // Delegates to the static helper, passing the transfer and the string it checks
                // before resuming.
                StreamTransfer.checkResume((StreamTransfer) this.target, (String) this.argument);
                return;
            case 1:
                // Handles an app install in two rounds: first the app's mask services may widen
                // the mask ability, then the app's plain services are looked up under the
                // resulting mask.
                LocalAbilityManager manager = (LocalAbilityManager) this.target;
                String argAppId = (String) this.argument;
                AppUtils.logDebug("LocalAbilityManager", "handleAppInstalled: mMaskServicesBean=" + manager.maskServices);
                AppUtils.logDebug("LocalAbilityManager", "handleAppInstalled: mPlainServicesBean=" + manager.localServices);
                // Returns null when the installed app contributes nothing under the mask location;
                // a non-null bean's first profile supplies the app id, so its profile list must
                // not be empty.
                AppServicesBean maskServicesBean = manager.appChangeEventHandler(argAppId, "ONetMaskServicesLocation", RusConstants.deviceAbilityMaskAll);
                if (maskServicesBean != null) {
                    // Snapshot of the mask ability before the update, used to find the bits this
                    // install added.
                    int temp = manager.maskServices.ability;
                    int servId = maskServicesBean.mServiceProfileList.get(0).mAppId;
                    manager.maskServices.setAppServiceBean(servId, maskServicesBean);
                    int newMaskAbility = manager.maskServices.ability;
                    AppUtils.logDebug("LocalAbilityManager", "handleAppInstalled: after handled mask ability, mMaskServicesBean=" + manager.maskServices);
                    // This treats the bits set in the new ability value but not in the old one as
                    // the newly added mask bits: old 5 (0b101) and new 7 (0b111) give 2 (0b010).
                    int plainAbilityMask = newMaskAbility & ~temp;
                    // Only a changed mask leads to the wider lookup, which retrieves plain
                    // services from all apps filtered by just the newly added bits.
                    if (newMaskAbility != temp) {
                        AppUtils.logDebug("LocalAbilityManager", "handleAppInstalled: mask ability has changed, oldMaskAbility=" + temp + ", newMaskAbility=" + newMaskAbility);
                        ConcurrentHashMap<Integer, AppServicesBean> appServicesBeanInfo = AppServiceRetriever.retrieveAllServices(manager.context, "ONetPlainServicesLocation", plainAbilityMask);
                        DeviceServicesBean deviceServicesBean = manager.localServices;
                        AppUtils.logDebug("DeviceServicesBean", "appendServices: start");
                        // A null or empty result leaves both the plain table and serviceChanged
                        // untouched.
                        if (appServicesBeanInfo != null && appServicesBeanInfo.size() != 0) {
                            Iterator<Integer> appIdIt = appServicesBeanInfo.keySet().iterator();
                            while (appIdIt.hasNext()) {
                                int appId = appIdIt.next();
                                AppServicesBean srcBean = appServicesBeanInfo.get(appId);
                                // An app already in the table keeps its bean, gets the fetched
                                // profiles appended and has its ability recomputed from the merged
                                // list; otherwise the fetched bean is inserted as it is. addAll
                                // does no duplicate check on the profiles.
                                if (deviceServicesBean.appServicesMap.containsKey(appId)) {
                                    AppServicesBean dstBean = deviceServicesBean.appServicesMap.get(appId);
                                    List<ServiceProfile> serviceProfileList = srcBean.mServiceProfileList;
                                    dstBean.mServiceProfileList.addAll(serviceProfileList);
                                    dstBean.mAbility = dstBean.computeAbility(dstBean.mServiceProfileList);
                                } else {
                                    deviceServicesBean.appServicesMap.put(appId, srcBean);
                                }
                            }
                            // Recomputes the device-wide ability once, after all apps are merged,
                            // rather than once per app.
                            deviceServicesBean.updateAbility();
                            serviceChanged = true;
                            AppUtils.logDebug("DeviceServicesBean", "addServicesByMap: bServiceChanged=true");
                        }
                        AppUtils.logDebug("LocalAbilityManager", "handleAppInstalled: after handled plain ability round 1, mPlainServicesBean=" + manager.localServices);
                    }
                } else {
                    AppUtils.logDebug("LocalAbilityManager", "handleAppInstalled: no mask ability changed, mMaskServicesBean=" + manager.maskServices);
                }
                // Round 2 runs whether or not the mask changed, filtering the installed app's
                // plain services by the mask ability as it stands now.
                AppServicesBean bean = manager.appChangeEventHandler(argAppId, "ONetPlainServicesLocation", manager.maskServices.ability);
                if (bean != null) {
                    // The OR-assignment keeps a true result from round 1 and folds in the boolean
                    // that setAppServiceBean returns.
                    serviceChanged |= manager.localServices.setAppServiceBean(bean.mServiceProfileList.get(0).mAppId, bean);
                }
                AppUtils.logDebug("LocalAbilityManager", "handleAppInstalled: after handled plain ability round 2, mPlainServicesBean=" + manager.localServices);
                if (serviceChanged) {
                    AppUtils.logInfo("LocalAbilityManager", "handleAppInstalled: plainServicesChanged=" + serviceChanged);
                    // Propagates the changed local ability once per install event, covering both
                    // rounds.
                    manager.syncAbility();
                    return;
                }
                return;
            case 2:
                // Queries the account service on the current thread and maps the returned code to
                // exactly one callback method.
                AccountProxy accountProxy = (AccountProxy) this.target;
                IAccountStateCallback stateCallback = (IAccountStateCallback) this.argument;
                ByteArrayUtils.log("AccountProxy", "getAccountStatusOnline");
                int stateCode;
                // A failed call to the account service counts as failure code -1.
                try {
                    stateCode = accountProxy.getAccountUtil().getAccountStatusOnline();
                } catch (RemoteException e) {
                    AppUtils.logError("ONetAccountUtil", "getAccountStatusOnline -> " + e.getMessage());
                    stateCode = -1;
                }
                AppUtils.logInfo("ONetAccountUtil", "getAccountStatusOnline:state = " + stateCode);
                try {
                    // Codes 128 and 129 both report logout and 130 reports login; any other value
                    // reports an error, including the -1 from a failed query.
                    switch (stateCode) {
                        case 128:
                        case 129:
                            stateCallback.onLogout();
                            break;
                        case 130:
                            stateCallback.onLogin();
                            break;
                        default:
                            stateCallback.onError();
                            break;
                    }
                } catch (RemoteException e) {
                    // A failure while calling back is logged and swallowed, so run() returns
                    // normally.
                    AppUtils.logError("ONetAccountUtil", "queryAccountLoginStatusOnline:switch -> " + e.getMessage());
                    e.printStackTrace();
                }
                return;
            case 3:
                ONetP2pManager p2pManager = (ONetP2pManager) this.target;
                WifiP2pDeviceList wifiP2pDeviceList = (WifiP2pDeviceList) this.argument;
                // A peer list that arrives while no discovery listener is registered is dropped
                // with a warning.
                if (p2pManager.discoverListener == null) {
                    AppUtils.logWarn("ONetP2pManager", "Discovery Listener is Empty.");
                    return;
                }
                // Any exception thrown by the listener is printed and swallowed, so it does not
                // propagate out of run().
                try {
                    p2pManager.discoverListener.onPeersFound(wifiP2pDeviceList);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 4:
                ONetP2pManager p2pManager1 = (ONetP2pManager) this.target;
                // The new discovery listener is stored before discovery is stopped, so later peer
                // lists delivered through the type 3 branch reach it.
                p2pManager1.discoverListener = (ONetP2pManager.DiscoveryCallback) this.argument;
                p2pManager1.eventHandler.setStatus(6);
                WifiP2pManager wifiP2pManager = p2pManager1.p2pManager;
                WifiP2pManager.Channel channel = p2pManager1.channel;
                StopPeerDiscoveryListener stopListener = new StopPeerDiscoveryListener(p2pManager1);
                AppUtils.logDebug("ONetP2pManager", "QRTrack p2pStopPeerDiscovery");
                // Stopping peer discovery is asynchronous: the outcome arrives at
                // StopPeerDiscoveryListener, which holds this manager, so any follow-up step
                // happens there and not in this task.
                wifiP2pManager.stopPeerDiscovery(channel, stopListener);
                return;
            case 5:
                ONetAccessoryManager accessoryManager = (ONetAccessoryManager) this.target;
                ConnectConfig connectConfig = (ConnectConfig) this.argument;
                try {
                    AppUtils.logError("AccessoryManager", "init OAF channel and bind service");
                    // The channel is initialised with the manager's channel callback before
                    // connect is called on the inner accessory manager; an IOException from either
                    // step is logged and the attempt is abandoned.
                    accessoryManager.initAccessoryChannel(AppContext.getContext(), accessoryManager.channelCallback);
                    accessoryManager.accessoryManager.connect(connectConfig);
                    return;
                } catch (IOException e2) {
                    AppUtils.logError("AccessoryManager", "Can not connect OAF channel: " + e2.getLocalizedMessage());
                    return;
                }
            case 6:
                // Builds and starts a senseless advertisement, taking the account version and hash
                // from the target and the state listener from the publisher passed as argument.
                AdvertiseParams advertiseParams = (AdvertiseParams) this.target;
                SenselessConnectionPublisher senselessConnectionPublisher = (SenselessConnectionPublisher) this.argument;
                ONetAdvManager manager2 = ONetAdvManager.getInstance();
                SenselessConnectionPublisher.AdvertiseStateListener advertiseStateListener = senselessConnectionPublisher.getAdvertiseListener();
                Objects.requireNonNull(manager2);
                AppUtils.logDebug("AdvManager", "startSenselessAdvertise");
                // Guard chain: advertising must be enabled, an app advertisement must not be in
                // ready state, a query advertisement must not be scanning, and the screen must be
                // on; the first failing check returns without advertising.
                if (!JaltaLioMachine.getInstance().isAdvertiseEnable()) {
                    AppUtils.logWarn("AdvManager", "startSenselessAdvertise !isAdvertiseEnable");
                    return;
                }
                if (JaltaLioMachine.getInstance().isAppJaltaLio() && DiscoveryStateLiveData.getInstance().isReady()) {
                    AppUtils.logWarn("AdvManager", "startSenselessAdvertise app is advertising! reject senseless adv!");
                    return;
                }
                if (JaltaLioMachine.getInstance().isQueryJaltaLio() && DiscoveryStateLiveData.getInstance().isScanning()) {
                    AppUtils.logWarn("AdvManager", "startSenselessAdvertise Query is advertising! reject senseless adv!");
                    return;
                }
                if (!IoUtils.isScreenOn()) {
                    AppUtils.logWarn("AdvManager", "startSenselessAdvertise is screen off! reject senseless adv!");
                    return;
                }
                // The ability query embedded in the advertisement carries the hub's current local
                // ability, a fixed client id of -2 and the configured senseless duration.
                AbilityQuerySetting setting = new AbilityQuerySetting();
                setting.mQueryType = 6;
                setting.mAuthType = 2;
                setting.mAbility = AbilityHub.instance.abilityManager.localServices.ability;
                setting.mClientId = -2;
                setting.mDurationMillsecs = RusConstants.senselessAdvDurationMs;
                setting.mAccountVersion = advertiseParams.accountVersion;
                setting.mAccountHash = advertiseParams.accountHash;
                // Stays null if generation throws, so the null check below covers both a thrown
                // exception and a null return.
                byte[] advData = null;
                try {
                    advData = CommonUtils.generateAbilityQuery(setting);
                } catch (Exception e3) {
                    AppUtils.logErrorThrowable("AdvManager", "prepareSenselessAdvData failed", e3);
                }
                if (advData == null) {
                    AppUtils.logWarn("AdvManager", "startSenselessAdvertise prepare sense less advData failed");
                    return;
                }
                AdvertiseSetting.Builder advBuilder = new AdvertiseSetting.Builder();
                try {
                    int advDuration = RusConstants.senselessAdvDurationMs;
                    // A senseless connection within the last seven days replaces the configured
                    // duration with -1, which the log line calls unlimited; otherwise the
                    // configured duration is used.
                    if (SenselessConnectionManager.getInstance().isConnectedLastSevenDays()) {
                        AppUtils.logInfo("AdvManager", "startSenselessAdvertise senseless connection within 7 days, reset advDuration unlimited.");
                        advDuration = -1;
                    }
                    // Any builder setter that throws IllegalArgumentException aborts the
                    // advertisement, because the catch returns.
                    advBuilder.setAdvertiseType(20).setConnectType(32).setScanType(1).setModelId(HexUtils2.hexToBytes("751080")).setDurationMillis(advDuration).setGoIntent((byte) 15).setMajor(10).setKeyType(16).setAdditionData(AdvAdditionDataType.ABILITY, advData);
                } catch (IllegalArgumentException e4) {
                    AppUtils.logError("AdvManager", "startSenselessAdvertise: IllegalArgumentException, e=" + e4.getLocalizedMessage());
                    return;
                }
                advBuilder.setAdvertiseMode(1);
                AdvertiseSetting settings = advBuilder.build();
                AppUtils.logDebug("AdvManager", "startSenselessAdvertise:afAdvSetting.getKeyType()=" + settings.getKeyType() + ", afAdvSetting.getModelId=" + DebugFormatter.formatBytes(settings.getModelId()));
                // Discovery state is checked again once the data is built, and the advertisement
                // is refused if discovery is now ready or scanning.
                if (DiscoveryStateLiveData.getInstance().isReady() || DiscoveryStateLiveData.getInstance().isScanning()) {
                    AppUtils.logWarn("AdvManager", "startSenselessAdvertise: other adv is advertising! reject senseless. jaltaLio= " + DiscoveryStateLiveData.getInstance().getState());
                    return;
                } else {
                    ONetAccessoryManager.getInstance().startPeripheralAdvertise(settings, new SenselessAdvOafCallback(advertiseStateListener));
                    // Records discovery state 6 after the start request is submitted; the start
                    // result itself arrives through the SenselessAdvOafCallback that wraps the
                    // publisher's listener.
                    DiscoveryStateLiveData.getInstance().setState(6);
                    return;
                }
            case 7:
                // Brings up the service's managers in a fixed order: state machines, scan and
                // advertise managers, the DBR client, DBS, the ability hub, data sync, statistics,
                // account, Wi-Fi, and last a delayed senseless init.
                ONetService onetService = (ONetService) this.target;
                Throwable throwable = (Throwable) this.argument;
                int defaultFlag = ONetService.DEFAULT_FLAG;
                if (throwable != null) {
                    data = throwable.getMessage();
                } else {
                    data = null;
                }
                AppUtils.logDebug("Service", "enter whenComplete, throwable: " + data);
                // Initialisation goes on even when a throwable is present; its message is only
                // logged.
                ScanStateMachine.getInstance().initialize();
                JaltaLioMachine.getInstance().initialize();
                ONetScanManager scanManager = ONetScanManager.getInstance();
                // isInited decides the branch; otherwise a content observer is registered on the
                // secure oaf_scan_state setting, dispatched on the manager's handler, and the scan
                // callback is installed on the accessory manager.
                if (scanManager.isInited) {
                    AppUtils.logInfo("ONetScanManager", "Scan Mgr is already initialized");
                } else {
                    AppUtils.logInfo("ONetScanManager", "addScanStateChangeListener() +++");
                    scanManager.oafScanStateObserver = scanManager.new OafScanStateObserver(ONetScanManager.handler);
                    scanManager.context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("oaf_scan_state"), true, scanManager.oafScanStateObserver);
                    try {
                        // A failure to set the scan callback is printed but does not stop the rest
                        // of the initialisation.
                        ONetAccessoryManager.getInstance().setManagerCallback(new ScanManagerCallback(scanManager));
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }
                ONetAdvManager advManager = ONetAdvManager.getInstance();
                Objects.requireNonNull(advManager);
                if (ONetAdvManager.isInited) {
                    AppUtils.logInfo("AdvManager", "Adv Mgr is already initialized");
                } else {
                    // Creates the peripheral callback, subscribes the advertise manager to session
                    // changes, hands the callback to the accessory manager and finishes the wiring
                    // on a background thread.
                    advManager.jaltaLioHolder = new PeripheralCallback(advManager);
                    SessionManager.getInstance().addObserver(advManager);
                    ONetAccessoryManager peripheralOwner = ONetAccessoryManager.getInstance();
                    Context advContext = advManager.context;
                    PeripheralCallback peripheralCallback = advManager.jaltaLioHolder;
                    peripheralOwner.peripheralManagerCallback = peripheralCallback;
                    BackgroundExecutor.execute(new DbrEventTask2(peripheralOwner, advContext, peripheralCallback, 2));
                }
                Objects.requireNonNull(ONetCoreManager.getInstance());
                WorkExecutor.submit(DbrStartupTask.INIT_TASK, "GetLocalInfo");
                DbrClientManager comm = DbrClientManager.InstanceHolder.instance;
                AppUtils.logDebug("DBR_DbrClientManager", "DBR init");
                // The started flag is set before protocol setup, so a second run logs and skips
                // this block even if registration below fails.
                if (comm.started) {
                    AppUtils.logInfo("DBR_DbrClientManager", "Dbr is already initialized, ignore!");
                } else {
                    comm.started = true;
                    Objects.requireNonNull(comm.linkChannelManager);
                    DbrProtocolManager protocol = comm.protocolManager;
                    Objects.requireNonNull(protocol);
                    AppUtils.logDebug("DBR_DbrProtocolManager", "DbrProtocolManager, init()");
                    EventBus eventHub = EventBus.getDefault();
                    boolean registered;
                    // Only a protocol manager not yet on the EventBus is registered and gets its
                    // topology and router layer initialised; a second attempt is logged as an
                    // error.
                    synchronized (eventHub) {
                        registered = eventHub.isRegistered(protocol);
                    }
                    if (!registered) {
                        AppUtils.logDebug("DBR_DbrProtocolManager", "DbrProtocolManager, EventBus register!");
                        try {
                            EventBus.getDefault().register(protocol);
                        } catch (EventBusException exception) {
                            // A registration error is logged, and the topology and router init
                            // task is still submitted afterwards.
                            AppUtils.logError("DBR_DbrProtocolManager", "EventBus, register err=" + exception.getMessage());
                        }
                        WorkExecutor.submit(new FutureTaskWrapper(protocol, 5), "Init topo and router layer");
                    } else {
                        AppUtils.logError("DBR_DbrProtocolManager", "DbrProtocolManager, Init twice is not allowed!");
                    }
                }
                DbsManager.Holder dbsHolder = DbsManager.Holder.INSTANCE;
                DbsManager.Holder.instance.init();
                AbilityHub ability2 = AbilityHub.instance;
                ONetService oNetService = onetService.service;
                // initialized is set before the work, so a later run skips it. The ability manager
                // takes the service as its context, loads on a background thread and registers a
                // receiver for package added and removed broadcasts on the package scheme, only
                // when no observer exists yet.
                if (!ability2.initialized) {
                    ability2.initialized = true;
                    LocalAbilityManager abilityManager = ability2.abilityManager;
                    abilityManager.context = oNetService;
                    BackgroundExecutor.execute(new FutureTaskWrapper(abilityManager, 4));
                    if (abilityManager.changeObserver == null) {
                        abilityManager.changeObserver = new AppChangeObserver();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
                        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
                        intentFilter.addDataScheme("package");
                        abilityManager.context.registerReceiver(abilityManager.changeObserver, intentFilter);
                    }
                    Objects.requireNonNull(ability2.abilityMaskState);
                }
                DataSyncManager.InstanceHolder syncHolder = DataSyncManager.InstanceHolder.holder;
                DataSyncManager.InstanceHolder.dataSyncManager.init();
                // Statistics setup runs only while the static flag is still unset, and the flag is
                // set first.
                if (!ConnectStats.initialized) {
                    ConnectStats.initialized = true;
                    ConnectStats.debugLog = false;
                    ConnectStats.testEnv = false;
                    String appName = "ONet";
                    try {
                        // Falls back to the name ONet when the label lookup throws.
                        appName = String.valueOf(onetService.getPackageManager().getApplicationLabel(onetService.getApplicationInfo()));
                    } catch (Exception e6) {
                        AppUtils.logError("Statistics", "initialize getApplicationLabel Exception: " + e6.getMessage());
                    }
                    Context applicationContext = onetService.getApplicationContext();
                    AppInfo.AppInfoBuilder appInfoBuilder = new AppInfo.AppInfoBuilder();
                    appInfoBuilder.versionName = "13.1.112";
                    appInfoBuilder.appName = appName;
                    appInfoBuilder.packageName = onetService.getPackageName();
                    AppInfo appInfo = new AppInfo(appInfoBuilder);
                    String appCode = ApkInfoUtil.getAppCode(applicationContext);
                    Context appContext = applicationContext.getApplicationContext();
                    // Lifecycle callbacks are registered on the Application at most once, guarded
                    // by the tracker's flag under its lock.
                    if (appContext != null) {
                        ActivityLifecycleTracker lifecycleTracker = ActivityLifecycleTracker.Holder.INSTANCE;
                        Application application = (Application) appContext;
                        synchronized (lifecycleTracker) {
                            if (!lifecycleTracker.registered) {
                                application.registerActivityLifecycleCallbacks(lifecycleTracker.lifecycleCallbacks);
                                lifecycleTracker.registered = true;
                            }
                        }
                    }
                    // An empty app code only produces a warning; it is still used as the cache
                    // value and as the tracker key.
                    if (TextUtils.isEmpty(appCode)) {
                        Log.w("OplusTrack-OplusTrack", "AppCode is empty.");
                    }
                    ApkInfoUtil.cache.put((Application) applicationContext.getApplicationContext(), appCode);
                    HashMap trackers = EventTracker.instances;
                    // One EventTracker per app code: an existing tracker for the code is kept, so
                    // repeated runs never replace it.
                    synchronized (EventTracker.class) {
                        EventTracker tracker;
                        synchronized (EventTracker.class) {
                            tracker = (EventTracker) EventTracker.instances.get(appCode);
                        }
                        if (tracker == null) {
                            EventTracker newTracker = new EventTracker(applicationContext, appInfo);
                            EventTracker.instances.put(appCode, newTracker);
                        }
                    }
                    ByteArrayUtils.logEnabled = false;
                    Context dcsAppContext = onetService.getApplicationContext();
                    DcsContext.Holder dcsHolder = DcsContext.Holder.holder;
                    DcsContext dcsContext = DcsContext.Holder.instance;
                    // The DCS context keeps the first application context it receives.
                    if (dcsContext.context == null) {
                        dcsContext.context = dcsAppContext.getApplicationContext();
                    }
                    ComponentName jobComponent = new ComponentName(onetService, DcsUploadJobService.class);
                    AppUtils.logDebug("DefaultJobStarter", "DefaultJobStarter startDCS");
                    JobScheduler jobScheduler = (JobScheduler) onetService.getSystemService("jobscheduler");
                    AppUtils.logDebug("DefaultJobStarter", "DefaultJobStarter mJobScheduler ");
                    // Periodic upload job 101 runs daily, needs any network
                    // (JobInfo.NETWORK_TYPE_ANY is 1) and is persisted across reboots; it is
                    // scheduled only when no job with that id is pending.
                    if (jobScheduler.getPendingJob(101) == null) {
                        int schedule = jobScheduler.schedule(new JobInfo.Builder(101, jobComponent)
                                .setPeriodic(TimeUnit.DAYS.toMillis(1L)).setRequiredNetworkType(1)
                                .setPersisted(true).build());
                        // schedule returns 1, JobScheduler.RESULT_SUCCESS, on success; any other
                        // result is logged as a failure.
                        if (schedule != 1) {
                            ErrorLogger.logValue("Could not schedule periodic job register failed: ", schedule, "DefaultJobStarter");
                        } else {
                            AppUtils.logInfo("DefaultJobStarter", "Job 101 register");
                        }
                    } else {
                        AppUtils.logInfo("DefaultJobStarter", "Job 101 already exists");
                    }
                }
                Objects.requireNonNull(StatusFactory.Holder.INSTANCE);
                AppUtils.logDebug("ONetStatusManager", "initialize()");
                AccountManager accountManager = AccountManager.InstanceHolder.INSTANCE;
                ONetService boundService = onetService.service;
                AppUtils.logDebug("ONetAccountManager", "init");
                AppUtils.logDebug("ONetAccountManager", "registerAccountStateListener");
                // Without an account proxy the state listener is not registered, but the version
                // setup and refresh below still run.
                AccountProxy accountMgr = AccountUtil.getAccountProxy(boundService);
                if (accountMgr != null) {
                    accountMgr.registerAccountStateListener(accountManager.stateListener);
                } else {
                    AppUtils.logDebug("ONetAccountManager", "registerAccountStateListener:accountProxy = null");
                }
                // Account version is a random byte in 0..255 before the cast: Math.random() * 256
                // stays below 256, so the mask keeps the range; for example 0.5 gives 128, stored
                // in the byte as -128.
                accountManager.accountVersion = (byte) (((int) (Math.random() * 256.0)) & 0xff);
                accountManager.refreshAccount(true);
                DataSyncManager.InstanceHolder syncHolder2 = DataSyncManager.InstanceHolder.holder;
                DataSyncManager dataSyncManager = DataSyncManager.InstanceHolder.dataSyncManager;
                dataSyncManager.init();
                // The account manager receives data-sync callbacks for module 21.
                dataSyncManager.registerModuleCallback(21, accountManager);
                WifiInfoManager.WifiManagerHolder wifiHolder = WifiInfoManager.WifiManagerHolder.INSTANCE;
                WifiInfoManager wifiInstance = WifiInfoManager.WifiManagerHolder.instance;
                AppUtils.logDebug("ONetWifiInfoManager", "ONetWifiInfoManager init");
                // Transport type 1 is NetworkCapabilities.TRANSPORT_WIFI, so the callback tracks
                // Wi-Fi networks only.
                NetworkRequest request = new NetworkRequest.Builder().addTransportType(1).build();
                ConnectivityManager connectivityManager = wifiInstance.getConnectivityManager();
                if (connectivityManager != null) {
                    connectivityManager.registerNetworkCallback(request, wifiInstance.networkCallback);
                }
                // The flag is set whether or not a ConnectivityManager was found and the callback
                // registered.
                wifiInstance.registered = true;
                // Senseless connection setup is deferred by 1000 ms and starts after everything
                // above has been started.
                WorkExecutor.submitDelayed(new SenselessInitTask(), "senseless_init", 1000);
                return;
            // Reports a permission result through the helper for the given callback, with false
            // and code -11.
            case 8:
                ((PermissionGrantHelper) this.target).handleCallback((IPermissionCallback) this.argument, false, -11);
                return;
            default:
                // Fallback for every other taskType: applies the update to the holder, and any
                // exception is logged and swallowed.
                SettingsObserverHolder holder = (SettingsObserverHolder) this.target;
                ByteArrayUtils update = (ByteArrayUtils) this.argument;
                Objects.requireNonNull(holder);
                try {
                    holder.apply(update);
                    return;
                } catch (Exception e7) {
                    Log.e("PhysicsWorld", "setMover error ==> " + e7.getMessage());
                    return;
                }
        }
    }

    /**
     * The parameter order differs from the field order: target, argument, then the type that
     * selects the branch in run().
     */
    public StreamDispatchTask(Object target, Object argument, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.argument = argument;
    }
}
