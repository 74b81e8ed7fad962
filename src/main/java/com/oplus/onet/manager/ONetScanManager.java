/*
 * Arbitrates scan requests from several clients, each keyed by a client id, over scan type 1 (kept
 * in a ScanState's ble fields) and type 4 (its nsd fields), and starts, times and stops the
 * underlying central scan through ONetAccessoryManager and CentralManager. startScan reports
 * cached devices, registers the client callback, then runs processScanRequest once per type to
 * pick or keep the "champion" state with the latest end time, whose duration drives the
 * ScanSetting it builds. Per-client ScanState objects live in SessionManager sessions and are
 * shared by processScanRequest, getMaxDurationState, suspendScanningState and stopScan. A single
 * HandlerThread-backed AsyncHandler receives delayed messages whose what is the client id and
 * whose obj is the scan type, and turns each into stopScan. Discoverability, screen-off scan and
 * background or inner scan calls are thin gates in front of ONetAccessoryManager or
 * CentralManager.
 */
package com.oplus.onet.manager;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.heytap.accessory.bean.DiscoveryException;
import com.heytap.accessory.bean.ScanSetting;
import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.discovery.CentralManager;
import com.heytap.accessory.discovery.IScanFilter;
import com.oplus.onet.ability.AbilityFilter;
import com.oplus.onet.callback.IONetScanCallback;
import com.oplus.onet.callback.ONetCallback;
import com.oplus.onet.dbr.DbrStartupTask;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.link.ONetLinkManager;
import com.oplus.onet.senseless.SenselessConnectionManager;
import com.oplus.onet.service.BackgroundTask;
import com.oplus.onet.statemachine.scan.ScanStateMachine;
import com.oplus.onet.util.ONetDeviceWatchDog;
import com.oplus.onet.wrapper.ONetScanOption;
import com.oplus.onet.wrapper.ScanState;

import app.ability.AbilityHub;
import app.ability.AbilityQuerySetting;
import app.onet.account.AccountManager;
import app.codec.AppContext;
import app.codec.BackgroundExecutor;
import app.codec.IoUtils;
import app.util3.CommonUtils;
import app.debug.AppUtils;
import app.livedata.BluetoothStatusLiveData;
import app.livedata.ScanStateMachineLiveData;
import app.nearby.DeviceManager;
import app.scan.ClientContext;
import app.scan.ScanCallbacks;
import app.scan.ScanRecoverOption;
import app.scan.ScanStateResult;
import onet.session.SessionManager;
import stats.ConnectStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ONetScanManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    public static volatile ONetScanManager instance;
    /**
     * Static and assigned in the constructor; it stays null if the thread's looper is null, and
     * every timer in startScan and processScanRequest posts through it.
     */
    public static AsyncHandler handler;
    public final Context context;
    public final ScanCallbacks.DeviceFoundProcessor deviceListener;
    /**
     * Holds the registered client callbacks; stopScan's pending check reads its count, so each
     * started scan adds one entry here.
     */
    public final CallbackManager callbackDispatcher = new CallbackManager();
    public final ScanCallbacks.StopScanProcessor scanStopCallback;
    public final ScanCallbacks.DuplicateScanProcessor clientListener;
    public final ScanStateMachineLiveData scanStateMachine;
    public final ScanCallbacks.BgScanCallback scanListener = new ScanCallbacks.BgScanCallback();
    public final ScanCallbacks.OafScanCallback centralCallback = new ScanCallbacks.OafScanCallback();
    /**
     * Every scan entry point (startBgScan, startInnerScan, cancelScan, stopScan, and the central
     * start in startScan) returns early while this is false.
     */
    public boolean isInited = false;
    public OafScanStateObserver oafScanStateObserver = null;
    public ONetDeviceWatchDog watchDog;
    /**
     * Created lazily on the first scan start that builds a setting, then reused and overwritten
     * with the latest setting, empty filter list, policy and start time.
     */
    public ScanRecoverOption scanRequest = null;

    public ONetScanManager(Context context) {
        this.context = context;
        this.deviceListener = new ScanCallbacks.DeviceFoundProcessor();
        this.scanStopCallback = new ScanCallbacks.StopScanProcessor(callbackDispatcher);
        this.clientListener = new ScanCallbacks.DuplicateScanProcessor();
        this.scanStateMachine = ScanStateMachineLiveData.getInstance();
        // The thread is started before getLooper is called, because getLooper blocks until the
        // thread has prepared its looper.
        HandlerThread thread = new HandlerThread("onet_scan_manager");
        thread.start();
        Looper looper = thread.getLooper();
        if (looper != null) {
            handler = new AsyncHandler(looper);
        }
    }

    /**
     * Lazily builds the single manager with the application context; the second null check inside
     * the lock stops two racing threads from each creating one.
     */
    public static ONetScanManager getInstance() {
        if (instance == null) {
            synchronized (ONetScanManager.class) {
                if (instance == null) {
                    instance = new ONetScanManager(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Decides, for one scan type (1 or 4), how a client's request fits with the state that
     * currently has the latest end time, updating session states and returning the duration to
     * scan, or null when nothing should start for this type. Example: client 3 holds type 1 until
     * now+10000 ms and client 5 asks until now+4000 ms; case 3.2 parks client 5 in state 1,
     * schedules its stop after its own duration, and returns about 10000 ms remaining. Had client
     * 5 asked until now+15000 ms, case 2 would promote it and return its own duration.
     */
    public static ScanStateResult processScanRequest(ONetScanManager manager, ScanState reqScanState, int scanType) {
        ScanState maxState = manager.getMaxDurationState(scanType);
        AppUtils.logVerbose("ONetScanManager", "processScanRequest() clientId=" + reqScanState.clientId + ",scanType=" + scanType + ", lMaxState=" + maxState + ",reqScanState=" + reqScanState);
        // No session holds a non-suspended state with a positive end time for this type, so the
        // request becomes the sole owner, but only if it actually asks for this type.
        if (maxState == null) {
            AppUtils.logDebug("ONetScanManager", "processScanRequest() case4: Create a new scan when a new scan type appears.");
            if ((reqScanState.scanType & scanType) != 0) {
                // Every existing session is moved to state 1 or 2 for this type first, so the
                // request set to 0 below is the only one in state 0.
                manager.suspendScanningState(scanType);
                ScanState sameClientState = (ScanState) SessionManager.getInstance().getSessionData2(reqScanState.clientId);
                // A client with no session of its own simply stores the request as is.
                if (sameClientState == null) {
                    reqScanState.setState(0, scanType);
                    SessionManager.getInstance().addSessionData2(reqScanState.clientId, reqScanState);
                    return new ScanStateResult(reqScanState);
                }
                // A client that already has a session keeps that object, restarted from now with
                // the requested duration and type mask.
                sameClientState.setState(0, scanType);
                long now = System.currentTimeMillis();
                long reqDuration = reqScanState.getScanDuration(scanType);
                AppUtils.logDebug("ONetScanManager", "processScanRequest() case4 reqScanState.getScanDuration()=" + reqDuration);
                sameClientState.startTime = now;
                sameClientState.setEndTime(now + reqDuration, scanType);
                AppUtils.logDebug("ONetScanManager", "processScanRequest() case4 sameClientState.getScanDuration()=" + sameClientState.getScanDuration(scanType));
                sameClientState.scanType = reqScanState.scanType;
                // Only one branch runs: a mask without bit 1 resets the ble fields; otherwise a
                // mask without bit 4 resets the nsd fields, so a mask with neither bit only loses
                // its ble fields.
                if ((sameClientState.scanType & 1) == 0) {
                    sameClientState.bleEndTime = 0L;
                    sameClientState.bleState = 2;
                } else if ((sameClientState.scanType & 4) == 0) {
                    sameClientState.nsdEndTime = 0L;
                    sameClientState.nsdState = 2;
                }
                AppUtils.logDebug("ONetScanManager", "processScanRequest() case4 reqScanState.getScanType()=" + reqScanState.scanType);
                SessionManager.getInstance().addSessionData2(sameClientState.clientId, sameClientState);
                return new ScanStateResult(sameClientState);
            }
        } else if ((scanType & reqScanState.scanType) == 0) {
            // The owner is this same client, so its old session is dropped and the longest
            // remaining state, if any, is promoted with a zero duration; if none remains the
            // method falls through to null.
            if (maxState.clientId == reqScanState.clientId) {
                SessionManager.getInstance().removeSessionData2(maxState.clientId);
                ScanState newMaxState = manager.getMaxDurationState(scanType);
                if (newMaxState != null) {
                    AppUtils.logDebug("ONetScanManager", "processScanRequest() case1.1: The same APP, the second scan type is the same as the first, re-select the champion.");
                    manager.updateScanChampion(newMaxState, scanType);
                    return new ScanStateResult(scanType | 0, 0L, reqScanState.scanMode, reqScanState.handleByService, false, true);
                }
                AppUtils.logDebug("ONetScanManager", "processScanRequest() case1.2: The same APP, the second scan type is different from the first, stop the first.");
            } else {
                AppUtils.logDebug("ONetScanManager", "processScanRequest() case1.3: Different APP, the second scan type is different from the first one.");
                // A different client owns the type; the returned duration is the owner's time
                // left, which is negative if its end time has already passed.
                long remainingTime = maxState.getEndTime(scanType) - System.currentTimeMillis();
                return new ScanStateResult(scanType | 0, remainingTime, reqScanState.scanMode, reqScanState.handleByService, false, false);
            }
        } else {
            // The request asks for this type and ends later than the current owner, so it takes
            // over and its full duration is returned.
            if (reqScanState.getEndTime(scanType) > maxState.getEndTime(scanType)) {
                AppUtils.logDebug("ONetScanManager", "processScanRequest() case2: Same scan type, new scan time is longer than remaining scan time.");
                long reqDuration = reqScanState.getScanDuration(scanType);
                manager.updateScanChampion(reqScanState, scanType);
                return new ScanStateResult(scanType | 0, reqDuration, reqScanState.scanMode, reqScanState.handleByService, true, true);
            }
            // A shorter request from another client waits in state 1 while the owner keeps
            // scanning; its own delayed stop message still fires after its requested duration.
            if (maxState.clientId != reqScanState.clientId) {
                AppUtils.logDebug("ONetScanManager", "processScanRequest() case3.2: Different APP, the same scan type, new scan time is less than remaining scan time.");
                AppUtils.logDebug("ONetScanManager", "processScanRequest() case3.2 scanType=" + scanType + ", lMaxDurationState=" + maxState);
                reqScanState.setState(1, scanType);
                SessionManager.getInstance().addSessionData2(reqScanState.clientId, reqScanState);
                long remainingTime = maxState.getEndTime(scanType) - System.currentTimeMillis();
                // The message's what is the client id and its obj the boxed type, the shape
                // AsyncHandler.handleMessage expects to turn into stopScan.
                handler.sendMessageDelayed(Message.obtain(handler, reqScanState.clientId, Integer.valueOf(scanType)), reqScanState.getScanDuration(scanType));
                return new ScanStateResult(scanType | 0, remainingTime, reqScanState.scanMode, reqScanState.handleByService, true, false);
            }
            // Same client, shorter request: its session is replaced by the request in state 1,
            // then the owner is re-chosen among all remaining states.
            SessionManager.getInstance().removeSessionData2(reqScanState.clientId);
            reqScanState.setState(1, scanType);
            SessionManager.getInstance().addSessionData2(reqScanState.clientId, reqScanState);
            ScanState maxDurationState = manager.getMaxDurationState(scanType);
            if (maxDurationState != null) {
                AppUtils.logDebug("ONetScanManager", "processScanRequest() case3.1: The same APP, the same scan type, new scan time is less than remaining scan time.");
                AppUtils.logDebug("ONetScanManager", "processScanRequest() case3.1 lMaxDurationState=" + maxDurationState + ",reqScanState=" + reqScanState);
                // If the request itself still has the latest end time it becomes owner with its
                // full duration; otherwise the other owner is re-promoted and its remaining time,
                // scan mode and handleByService are returned.
                if (maxDurationState.clientId == reqScanState.clientId) {
                    long reqDuration = reqScanState.getScanDuration(scanType);
                    manager.updateScanChampion(reqScanState, scanType);
                    return new ScanStateResult(scanType | 0, reqDuration, reqScanState.scanMode, reqScanState.handleByService, true, true);
                }
                long remainingTime = maxDurationState.getEndTime(scanType) - System.currentTimeMillis();
                manager.updateScanChampion(maxDurationState, scanType);
                return new ScanStateResult(scanType | 0, remainingTime, maxDurationState.scanMode, maxDurationState.handleByService, true, false);
            }
            AppUtils.logError("ONetScanManager", "processScanRequest() case3.1 lMaxBleState is null!");
        }
        // Reached in case 1.2, in case 3.1 when no owner is found, and when a first request does
        // not include this type.
        return null;
    }

    /**
     * Logging only: prints every ScanState stored in the sessions, skipping sessions without one.
     */
    public static void dumpScanningState(ONetScanManager manager) {
        AppUtils.logVerbose("ONetScanManager", "dumpScanningState() +++++++++++");
        for (Map.Entry<Integer, SessionManager.SessionData> entry : SessionManager.getInstance().sessions.entrySet()) {
            SessionManager.SessionData session = entry.getValue();
            if (session.hasData2()) {
                ScanState state = (ScanState) session.getData2();
                if (state != null) {
                    AppUtils.logVerbose("ONetScanManager", "dumpScanningState() state=" + state.toString());
                }
            }
        }
        AppUtils.logVerbose("ONetScanManager", "dumpScanningState() --------------");
    }

    /**
     * Sends each device, with the same event type, through the dispatcher to every registered
     * callback via deviceListener; a null or empty list does nothing.
     */
    public final void callbackDevicesEvent(List<ONetInternalDevice> list, int eventType) {
        if (list != null && list.size() > 0 && deviceListener != null) {
            for (ONetInternalDevice device : list) {
                AppUtils.logVerbose("ONetScanManager", "callbackDevicesEvent() dev=" + device + ", eventType=" + eventType);
                callbackDispatcher.dispatchCallbacks(deviceListener, device, eventType);
            }
        }
    }

    /**
     * Returns the stored state with the largest end time for type 1 (bleEndTime) or type 4
     * (nsdEndTime), skipping null states and those in state 2; any other type value yields null.
     */
    public final ScanState getMaxDurationState(int scanType) {
        if (scanType != 1 && scanType != 4) {
            AppUtils.logError("ONetScanManager", "getMaxDurationState() invalid scanType=" + scanType);
            return null;
        }
        // Starting at 0 means a state whose end time is 0 or negative is never chosen; on equal
        // end times the first one met in the map iteration wins.
        long maxEndTime = 0L;
        ScanState maxState = null;
        AppUtils.logDebug("ONetScanManager", "getMaxDurationState() scanType=" + scanType);
        for (Map.Entry<Integer, SessionManager.SessionData> entry : SessionManager.getInstance().sessions.entrySet()) {
            SessionManager.SessionData session = entry.getValue();
            AppUtils.logDebug("ONetScanManager", "getMaxDurationState() session=" + session);
            if (!session.hasData2())
                continue;
            ScanState state = (ScanState) session.getData2();
            AppUtils.logDebug("ONetScanManager", "getMaxDurationState() state=" + state);
            if (state == null || state.getState(scanType) == 2)
                continue;
            if (scanType == 1) {
                if (state.bleEndTime > maxEndTime) {
                    maxEndTime = state.bleEndTime;
                    maxState = state;
                }
            } else if (scanType == 4 && state.nsdEndTime > maxEndTime) {
                maxEndTime = state.nsdEndTime;
                maxState = state;
            }
        }

        return maxState;
    }

    /**
     * Asks CentralManager whether the device type is discoverable; a DiscoveryException is logged
     * and reported as false.
     */
    public final boolean isDeviceTypeDiscoverable(int deviceType) {
        AppUtils.logDebug("AccessoryManager", "isDeviceTypeDiscoverable() deviceType=" + deviceType);
        boolean result = false;
        try {
            result = CentralManager.getInstance().checkDiscoverability(deviceType);
        } catch (DiscoveryException e) {
            AppUtils.logError("AccessoryManager", "isDeviceTypeDiscoverable DiscoveryException, e=" + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Cancels the central scan asynchronously: the init callback, given the accessory manager,
     * runs once CentralManager has initialised; if the SDK is unsupported the error is only
     * logged.
     */
    public final void cancelScan() {
        if (!isInited) {
            AppUtils.logError("ONetScanManager", "cancelScan() not isInited");
            return;
        }
        AppUtils.logVerbose("ONetScanManager", "cancelScan() isScanning=" + (scanStateMachine.getValue2() == 1 || scanStateMachine.getValue2() == 2) + ", state=" + scanStateMachine.getValue2());
        ONetAccessoryManager manager = ONetAccessoryManager.getInstance();
        try {
            CentralManager.getInstance().initAsync(AppContext.getContext(), new CancelScanCallback(manager));
        } catch (SdkUnsupportedException e) {
            AppUtils.logError("AccessoryManager", "cancelCentralScan: Init Central manager exception, e=" + e.getLocalizedMessage());
        }
    }

    /**
     * Every listed device type gets the same flag; repeated types collapse into one map entry
     * before the map is handed to the accessory manager.
     */
    public final void setDevicesDiscoverable(List<Integer> deviceTypes, boolean discoverable) {
        AppUtils.logDebug("ONetScanManager", "setDevicesDiscoverable() deviceTypes=" + deviceTypes + ", enable=" + discoverable);
        ConcurrentHashMap<Integer, Boolean> devicesMap = new ConcurrentHashMap<>();
        for (Integer deviceType : deviceTypes) {
            devicesMap.put(deviceType.intValue(), discoverable);
        }
        ONetAccessoryManager.getInstance().enableDiscoverability2(devicesMap);
    }

    /**
     * Passes a caller-built per-type map straight through, letting types have different flags in
     * one call.
     */
    public final void applyDiscoverableMap(ConcurrentHashMap<Integer, Boolean> devicesMap) {
        AppUtils.logDebug("ONetScanManager", "setDevicesDiscoverable() deviceTypes=" + devicesMap);
        ONetAccessoryManager.getInstance().enableDiscoverability2(devicesMap);
    }

    /**
     * The device types the service's own (inner) scan looks for: 6 PC, 10 pad. A type set false is
     * made undiscoverable, so the framework reports no device of that type.
     */
    public final void setInnerScanTypes(ConcurrentHashMap<Integer, Boolean> scanTypes) {
        AppUtils.logDebug("ONetScanManager", "setInnerScanTypes() scanTypes=" + scanTypes);
        ONetAccessoryManager.getInstance().enableDiscoverability2(scanTypes);
    }

    /**
     * Starts the framework's inner scan at once when the central manager is up; ONetLinkManager
     * also starts it through InnerScanCallback once the manager has (re)initialised.
     */
    public final void startInnerScan() {
        if (!isInited) {
            AppUtils.logError("ONetScanManager", "startInnerScan() not isInited");
            return;
        }
        try {
            CentralManager.getInstance().startInnerScan();
        } catch (DiscoveryException e) {
            AppUtils.logError("ONetScanManager", "startInnerScan() exception, e=" + e.getLocalizedMessage());
        }
    }

    /**
     * The framework has no call that ends its inner scan; with both types set undiscoverable by
     * setInnerScanTypes it reports nothing, so this only logs.
     */
    public final void stopInnerScan() {
        AppUtils.logDebug("ONetScanManager", "stopInnerScan() inner scan types are all off");
    }

    /**
     * Tablets are excluded, so on them screen-off scanning is left as it is.
     */
    public final void setScreenOffScanDisable() {
        if (IoUtils.isTablet()) {
            AppUtils.logWarn("ONetScanManager", "setScreenOffScanDisable() isTablet, return");
            return;
        }
        ONetAccessoryManager.getInstance().setCentralScreenOffScan(false);
    }

    /**
     * Enables screen-off scanning only when every gate passes, in order: not a tablet, Bluetooth
     * on, account logged in, a senseless connection within seven days, and no link limit; returns
     * true only when the enable call was made.
     */
    public final boolean setScreenOffScanEnable() {
        if (IoUtils.isTablet()) {
            AppUtils.logWarn("ONetScanManager", "setScreenOffScanEnable() isTablet, return");
            return false;
        }
        if (!BluetoothStatusLiveData.getInstance().isBluetoothOpen2()) {
            AppUtils.logWarn("ONetScanManager", "setScreenOffScanEnable() bluetooth not open, return");
            return false;
        }
        if (!AccountManager.InstanceHolder.INSTANCE.isAccountLogin()) {
            AppUtils.logWarn("ONetScanManager", "setScreenOffScanEnable() account not login, return");
            return false;
        }
        if (!SenselessConnectionManager.getInstance().isConnectedLastSevenDays()) {
            AppUtils.logWarn("ONetScanManager", "setScreenOffScanEnable() no senseless connection within 7 days, return");
            return false;
        }

        boolean deviceLinkLimit = false;

        ONetLinkManager linkManager = ONetLinkManager.InstanceHolder.INSTANCE;
        // The link limit holds if any device is online under connection type 2, or, failing that,
        // if the bonded list has both a type 6 and a type 10 device with connect type 1 or 32.
        if (linkManager.getOnlineDvdsByConnectionType(2, 0).size() > 0) {
            deviceLinkLimit = true;
        } else {
            List<ONetInternalDevice> bondedDevices = DeviceManager.InstanceHolder.instance.getOnlineAndOfflineList();
            boolean hasDevice6 = false;
            boolean hasDevice10 = false;
            for (int i = 0; i < bondedDevices.size(); i++) {
                if (((ONetDevice) bondedDevices.get(i)).getConnectType() == 1 || ((ONetDevice) bondedDevices.get(i)).getConnectType() == 32) {
                    if (((ONetDevice) bondedDevices.get(i)).getDeviceType() == 6) {
                        hasDevice6 = true;
                    }
                    if (((ONetDevice) bondedDevices.get(i)).getDeviceType() == 10) {
                        hasDevice10 = true;
                    }
                }
            }
            // One of the two device types alone is not a limit; both must be present.
            if (hasDevice10 && hasDevice6) {
                deviceLinkLimit = true;
            }
        }
        if (deviceLinkLimit) {
            AppUtils.logWarn("ONetScanManager", "setScreenOffScanEnable() device is link limit, return");
            return false;
        }
        ONetAccessoryManager.getInstance().setCentralScreenOffScan(true);
        return true;
    }

    /**
     * Marks the state machine as background scanning (value 2) before starting the central
     * background scan, and does nothing if a scan is already running.
     */
    public final void startBgScan() {
        if (!isInited) {
            AppUtils.logError("ONetScanManager", "startBgScan() do not inited");
            return;
        }
        AppUtils.logVerbose("ONetScanManager", "ONET_TRACK, startBgScan() scan state =" + scanStateMachine.getValue2());
        if (!scanStateMachine.isScanning()) {
            Log.d("ScanStateMachineLiveData", "setBgScan() +++");
            scanStateMachine.setValue2(2);
            ONetAccessoryManager.getInstance().startCentralBgScan(AppContext.getContext(), true, scanListener);
        }
    }

    /**
     * Starts a client's scan: the state machine is set to app scanning (value 1) at once, then the
     * cached-device report, arbitration and central scan start all run on a background executor.
     */
    public final void startScan(int clientId, ClientContext clientContext, IONetScanCallback callback) {
        ONetScanOption scanOption = clientContext.scanOption;
        if (scanOption == null || callback == null) {
            AppUtils.logError("ONetScanManager", "startScan() params error!");
            return;
        }
        AppUtils.logDebug("ONetScanManager", "ONET_TRACK, startScan() clientId=" + clientId + ", version [13.1.112]");
        // The prior state-machine value is kept so a failing client callback can restore it.
        int liveDataState = ScanStateMachineLiveData.getInstance().getValue2();
        ScanStateMachineLiveData appScanLiveData = ScanStateMachineLiveData.getInstance();
        Log.d("ScanStateMachineLiveData", "setAppScan() +++");
        appScanLiveData.setValue2(1);
        if (!ConnectStats.isRecordedToday("onet_daily_devicescan_count")) {
            BackgroundExecutor.execute(DbrStartupTask.STATICS_FORCE_TASK);
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                List matchedBondedDevices = DeviceManager.InstanceHolder.instance.getCachedDevices(scanOption);
                AppUtils.logVerbose("ONetScanManager", "startScan() cachedDevices=" + matchedBondedDevices);

                // Cached bonded devices matching the option are reported before any radio scan.
                // The first callback exception restores the old scan state and ends the start.
                for (Object matchedBondedDevice : matchedBondedDevices) {
                    try {
                        if (!ConnectStats.isRecordedToday("onet_daily_devicescan_count")) {
                            BackgroundExecutor.execute(BackgroundTask.REPORT_TASK);
                        }
                        callback.onDeviceFound((ONetDevice) matchedBondedDevice, new Bundle());
                    } catch (Exception e) {
                        AppUtils.logError("ONetScanManager", "startScan(), future result is false, reset scan state ! e = " + e.getLocalizedMessage());
                        ScanStateMachineLiveData.getInstance().setValue2(liveDataState);
                        return;
                    }
                }
                if (!ConnectStats.isRecordedToday("onet_daily_ability_check_time")) {
                    BackgroundExecutor.execute(DbrStartupTask.STATICS_DEFAULT_TASK);
                }

                AppUtils.logVerbose("ONetScanManager", "startScan() scanOption=" + scanOption.toString());
                // Unless the cache-list filter type (extra EXTRA_FILTER_CACHE_LIST, default 7) has
                // bit 4, only cached devices are reported: the method returns here without
                // registering the callback or starting a scan.
                boolean needStartScan = (CommonUtils.getCacheListFilterType2(scanOption) & 4) != 0;
                if (!needStartScan) {
                    AppUtils.logWarn("ONetScanManager", "startScan() not need scan, return!");
                    return;
                }

                ONetCallback newCallback = new ONetCallback(callback, clientContext, centralCallback, null);
                callbackDispatcher.addCallback2(newCallback, clientListener);
                // Pending timeout messages for this client from an earlier request are dropped so
                // they cannot stop the scan being started now.
                handler.removeMessages(clientId);
                ScanState reqScanState = new ScanState(scanOption, clientId);
                dumpScanningState(ONetScanManager.this);
                // The same request object goes through both type passes, so state written by the
                // type 1 pass is already set when the type 4 pass runs.
                ScanStateResult bgScanState = processScanRequest(ONetScanManager.this, reqScanState, 1);
                ScanStateResult nsdScanState = processScanRequest(ONetScanManager.this, reqScanState, 4);

                AppUtils.logVerbose("ONetScanManager", "processScanRequest() mBleScanState=" + bgScanState);
                AppUtils.logVerbose("ONetScanManager", "processScanRequest() mNsdScanState=" + nsdScanState);
                boolean recordLastScanState = false;
                // When every non-null result says the request is not the current champion, another
                // state already scans for it and nothing is started; if both results are null,
                // this stays false and the request is stored as a session below.
                if (bgScanState != null && nsdScanState != null) {
                    recordLastScanState = !bgScanState.isCurrentChampion && !nsdScanState.isCurrentChampion;
                    if (recordLastScanState) {
                        AppUtils.logVerbose("ONetScanManager", "processScanRequest() both ble and nsd hold history scan!");
                    }
                }
                else if (bgScanState == null && nsdScanState != null) {
                    recordLastScanState = !nsdScanState.isCurrentChampion;
                    if (recordLastScanState) {
                        AppUtils.logVerbose("ONetScanManager", "processScanRequest() only NsdScanState, but isCurrentChampion=false");
                    }
                }
                else if (bgScanState != null && nsdScanState == null) {
                    recordLastScanState = !bgScanState.isCurrentChampion;
                    if (recordLastScanState) {
                        AppUtils.logVerbose("ONetScanManager", "processScanRequest() only BleScanState, but isCurrentChampion=false");
                    }
                }
                if (recordLastScanState) {
                    return;
                }
                ScanSetting.Builder builder = new ScanSetting.Builder();
                int realScanTypeStartScan = 0;
                if (bgScanState != null) {
                    // The long duration is cast to int for the builder; the unmodified long value
                    // is used for the stop timer.
                    int bleDuration = (int) bgScanState.getScanDuration(1);
                    switch (reqScanState.scanMode) {
                        case SCAN_MODE_LOW_POWER:
                            builder.setLowPowerDuration(bleDuration);
                            break;
                        case SCAN_MODE_BALANCED:
                            builder.setBalancedDuration(bleDuration);
                            break;
                        default:
                            builder.setLowLatencyDuration(bleDuration);
                    }
                    realScanTypeStartScan = 1;
                    long bleDuration2 = bgScanState.getScanDuration(1);
                    AppUtils.logVerbose("ONetScanManager", "processScanRequest() bleDuration=" + bleDuration2);
                    // Schedules this client's type 1 stop after the returned duration;
                    // AsyncHandler then calls stopScan with isAppStop false.
                    handler.sendMessageDelayed(Message.obtain(handler, clientId, 1), bleDuration2);
                }
                if (nsdScanState != null) {
                    int nsdDuration = (int) nsdScanState.getScanDuration(4);
                    AppUtils.logVerbose("ONetScanManager", "processScanRequest() nsdDuration=" + nsdDuration);
                    // A zero or negative duration, such as case 1.1's zero, adds no type 4 scan
                    // and no timer.
                    if (nsdDuration > 0) {
                        realScanTypeStartScan |= 4;
                        builder.setNsdDuration(nsdDuration);
                        Handler handler = ONetScanManager.handler;
                        handler.sendMessageDelayed(Message.obtain(handler, clientId, 4), (long) nsdDuration);
                    }
                }
                AppUtils.logVerbose("ONetScanManager", "processScanRequest() oafScanType=" + realScanTypeStartScan);
                if (realScanTypeStartScan > 0) {
                    builder.setScanType(realScanTypeStartScan);
                    builder.setHandleByService(reqScanState.handleByService);
                } else {
                    // With no type to scan, builder is set to null and the request is only
                    // recorded in its session.
                    builder = null;
                }
                boolean isStartTogether = false;
                if (builder != null) {
                    // A type 4 scan without type 1 is widened to the option's scan type plus bit
                    // 1, with a low-power duration equal to the nsd duration. Example: option type
                    // 4 and nsd duration 8000 ms give type 5 with 8000 ms low-power, and
                    // recovering is set true.
                    if ((builder.build().getScanType() & 1) == 0 && nsdScanState != null) {
                        builder.setScanType(scanOption.getScanType() | 1);
                        builder.setLowPowerDuration((int) nsdScanState.getScanDuration(4));
                        AppUtils.logInfo("ONetScanManager", "startScan() The lastState is the bgScan, and the new scan is NSD. scan together.");
                        isStartTogether = true;
                    }
                    ScanSetting setting = builder.build();
                    ArrayList<IScanFilter> filters = new ArrayList<>();
                    Long startTime = System.currentTimeMillis();
                    ONetScanOption.ScanPolicy scanPolicy = scanOption.getScanPolicy();
                    if (scanRequest == null) {
                        scanRequest = new ScanRecoverOption();
                    }
                    ScanRecoverOption recoverOption = scanRequest;
                    recoverOption.startScanTimeMillis = startTime;
                    recoverOption.lastSetting = setting;
                    recoverOption.scanFilters = filters;
                    recoverOption.scanPolicy = scanPolicy;
                    recoverOption.recovering = isStartTogether;
                    recoverOption.scanningType = setting.getScanType();
                    // When not initialised, the prepared setting stays in scanRequest with
                    // scanState 1 and no central scan is started.
                    if (!isInited) {
                        AppUtils.logError("ONetScanManager", "startScan() not isInited");
                        scanRequest.scanState = 1;
                        return;
                    }
                    AppUtils.logDebug("ONetScanManager", "startScan() isInited, call startCentralScan setting=" + setting.toString());
                    ONetAccessoryManager.getInstance().startCentralScan(setting, filters, centralCallback);

                    // The ability query advertisement is only attempted after the central scan
                    // start has been issued.
                    checkScanModeToSendQueryAdv(scanOption);
                } else {
                    // Reached when no type produced a duration, so the request is kept as this
                    // client's session state without scanning.
                    SessionManager.getInstance().addSessionData2(clientId, reqScanState);
                }
                dumpScanningState(ONetScanManager.this);
            }
        });

    }

    /**
     * Sends an ability query advertisement for the scan, using the filter's package name (null
     * without a filter) mapped to an app id with -1 as default; send failures and exceptions are
     * only logged.
     */
    private void checkScanModeToSendQueryAdv(ONetScanOption scanOption) {
        if (scanOption == null) {
            AppUtils.logError("ONetScanManager", "checkScanModeToSendQueryAdv() scanOption is null!");
            return;
        }
        AppUtils.logVerbose("ONetScanManager", "checkScanModeToSendQueryAdv() getDiscoverMode=" + scanOption.getDiscoverMode());

        // Every other discover mode returns without sending anything.
        if (scanOption.getDiscoverMode() != 1) {
            return;
        }
        AbilityFilter abilityFilter = scanOption.getAbilityFilter();
        AppUtils.logVerbose("ONetScanManager", "checkScanModeToSendQueryAdv() abilityFilter=" + abilityFilter);
        String pkgName = abilityFilter != null ? abilityFilter.getPkgName() : null;

        int oafScanType = scanOption.getScanType();
        // The query takes the option's type 1 duration when its scan type has bit 1, otherwise its
        // nsd duration, later cast to int.
        long scanDuration = (oafScanType & 1) != 0 ? scanOption.getScanDuration() : scanOption.getNsdScanDuration();
        AbilityHub abilityHub = AbilityHub.instance;
        int appId = abilityHub.abilityManager.localServices.getAppId(pkgName, -1);
        AppUtils.logDebug("AbilityManager", "checkAbilityPackage: pkgName=" + pkgName + ",appId=" + appId);
        AbilityQuerySetting querySetting = new AbilityQuerySetting(appId);
        querySetting.mQueryType = 2;
        // The setting has no query mode field: discover mode 1 is the only mode that gets here.
        querySetting.mScanType = oafScanType;
        querySetting.mDurationMillsecs = (int) scanDuration;
        try {
            if (!abilityHub.abilityMaskState.sendAbilityAdv(querySetting)) {
                AppUtils.logDebug("AbilityManager", "queryDevicesByAbility: Call sendAbilityTlv() failed, querySetting is " + querySetting.toString());
            } else {
                AppUtils.logDebug("AbilityManager", "queryDevicesByAbility: Call sendAbilityTlv() success, querySetting is " + querySetting.toString());
            }
        } catch (Exception e) {
            AppUtils.logError("AbilityManager", "queryDevicesByAbility: Call queryDeviceByPkgAndAbility() exception, e=" + e.getLocalizedMessage() + ", querySetting=" + querySetting.toString());
        }
    }

    /**
     * Stops one scan type for a client: drops its pending timer, decides under the manager lock
     * whether any scan remains, stops the state machine if none does, and always notifies the stop
     * processor.
     */
    public final void stopScan(int clientId, int scanType, boolean isAppStop) {
        if (!isInited) {
            AppUtils.logError("ONetScanManager", "stopScan() not isInited");
            return;
        }
        AppUtils.logVerbose("ONetScanManager", "ONET Track, stopScan() clientId=" + clientId + ", scanType=" + scanType);
        // Only messages whose what is this client and whose obj is this type are removed, so a
        // timer for the client's other type keeps running.
        handler.removeMessages(clientId, scanType);
        boolean noMoreScanPending = true;
        // No callbacks means nothing is pending; more than one means another client may still
        // scan; with exactly one, only the client's own other type can keep scanning.
        synchronized (this) {
            AppUtils.logDebug("ONetScanManager", "isNoMoreScanPending() clientId=" + clientId + ", scanType=" + scanType + ", callbackSize=" + callbackDispatcher.getCallbackCount());
            if (callbackDispatcher.getCallbackCount() > 0) {
                if (callbackDispatcher.getCallbackCount() != 1) {
                    noMoreScanPending = false;
                } else {
                    ScanState state = (ScanState) SessionManager.getInstance().getSessionData2(clientId);
                    AppUtils.logDebug("ONetScanManager", "isNoMoreScanPending() state=" + state);
                    if (state == null) {
                        AppUtils.logDebug("ONetScanManager", "isNoMoreScanPending() the last scan is not this clientId start.");
                        noMoreScanPending = false;
                    } else {
                        // The type bits the client still holds after this stop. Example: a mask of
                        // 5 stopped with type 1 leaves 4, which is pending unless its state is 2.
                        int otherScanType = state.scanType ^ scanType;
                        AppUtils.logDebug("ONetScanManager", "isNoMoreScanPending() otherScanType=" + otherScanType);
                        if (otherScanType > 0) {
                            AppUtils.logDebug("ONetScanManager", "isNoMoreScanPending() otherScanState=" + state.getState(otherScanType));
                            if (state.getState(otherScanType) != 2) {
                                noMoreScanPending = false;
                            }
                        }
                    }
                }
            }
        }
        if (noMoreScanPending) {
            AppUtils.logVerbose("ONetScanManager", "stopScan() noMoreScanPending setScanStop() isAppStop = " + isAppStop);
            scanStateMachine.setScanStop2();
            // Only an app-requested stop cancels the central scan; timer-driven stops from
            // AsyncHandler pass false and only mark the state machine stopped.
            if (isAppStop) {
                cancelScan();
            }
        }
        // Stop callbacks are dispatched whether or not other scans remain pending.
        if (scanStopCallback != null) {
            callbackDispatcher.dispatchCallbacks(scanStopCallback, clientId, scanType);
        }
    }

    /**
     * For each stored state and each requested type bit, an active entry is set to 2 and any other
     * to 1, so afterwards no stored state is in 0 for those types.
     */
    public final void suspendScanningState(int scanType) {
        ScanState scanState;
        AppUtils.logVerbose("ONetScanManager", "suspendScanningState() scanType=" + scanType);
        for (Map.Entry<Integer, SessionManager.SessionData> entry : SessionManager.getInstance().sessions.entrySet()) {
            SessionManager.SessionData session = entry.getValue();
            if (session.hasData2() && (scanState = (ScanState) session.getData2()) != null) {
                if ((scanType & 1) > 0) {
                    if (scanState.isActive(1)) {
                        scanState.bleState = 2;
                    } else {
                        scanState.bleState = 1;
                    }
                }
                if ((scanType & 4) > 0) {
                    if (scanState.isActive(4)) {
                        scanState.nsdState = 2;
                    } else {
                        scanState.nsdState = 1;
                    }
                }
            }
        }
    }

    /**
     * Makes the given state the sole owner of the type bits: everyone is suspended first, because
     * suspending after setState would overwrite the new owner's 0; masks without bit 1 or 4 do
     * nothing.
     */
    public final void updateScanChampion(ScanState scanState, int scanType) {
        AppUtils.logVerbose("ONetScanManager", "updateScanChampion() scanType=" + scanType + ", scanState=" + scanState);
        if ((scanType & 1) > 0 || (scanType & 4) > 0) {
            suspendScanningState(scanType);
            scanState.setState(0, scanType);
            SessionManager.getInstance().addSessionData2(scanState.clientId, scanState);
        }
    }

    /**
     * Runs on the manager's HandlerThread; each message is a scan timeout whose what is the client
     * id and whose obj is the boxed scan type.
     */
    public final class AsyncHandler extends Handler {
        public AsyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            int what = message.what;
            AppUtils.logVerbose("ONetScanManager", "AsyncHandler.handleMessage msg.what=" + message.what);
            // A timeout for a client whose session has been removed, or one whose obj is not an
            // Integer, is ignored.
            if (SessionManager.getInstance().sessions.containsKey(what)) {
                AppUtils.logVerbose("ONetScanManager", "AsyncHandler() clientId=" + what + ", msg.obj=" + message.obj);
                Object obj = message.obj;
                if (obj instanceof Integer) {
                    stopScan(what, (Integer) obj, false);
                    return;
                }
                return;
            }
            AppUtils.logVerbose("ONetScanManager", "AsyncHandler.handleMessage !hasClientId");
        }
    }

    /**
     * Watches the secure setting "oaf_scan_state" and, on a change to 2 or 4 while no app scan
     * runs, asks the continuous scan helper for a live scan.
     */
    public final class OafScanStateObserver extends ContentObserver {
        /**
         * Starts at -1, the same default the setting read uses, so a missing setting on the first
         * change counts as unchanged.
         */
        public int lastState = -1;

        public OafScanStateObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            AppUtils.logDebug("ONetScanManager", "OAFScanStateContentObserver.onChange() +++");
            int newState = Settings.Secure.getInt(context.getContentResolver(), "oaf_scan_state", -1);
            AppUtils.logDebug("ONetScanManager", "OAFScanStateContentObserver.onChange() newState=" + newState);
            if (lastState == newState) {
                AppUtils.logDebug("ONetScanManager", "state == newState");
                return;
            }
            // Updated before the app-scanning check, so a value skipped because an app was
            // scanning is not acted on again until it changes.
            lastState = newState;
            if (newState == 2 || newState == 4) {
                boolean appScanning = ScanStateMachine.getInstance().isAppScanning();
                AppUtils.logVerbose("ONetScanManager", "OAFScanStateContentObserver.onChange() isAppScanning=" + appScanning);
                if (appScanning) {
                    return;
                }
                ContinuousScanHelper.HelperHolder.INSTANCE.requestLiveScan2();
            }
        }
    }
}
