/*
 * Turns discovered accessory devices into reports for scan clients, and tears down client scans
 * when scanning is cancelled. Both IScanCallback classes build an ONetInternalDevice from each
 * DeviceInfo and pass it through processAbilityRequest, which decides whether the device is kept.
 * The foreground callback then fans the device out to clients, while the background one only
 * records it as nearby. The three Processor classes run per registered ONetCallback through
 * CallbackManager: one delivers found and lost events, one stops scans and updates each client's
 * ONetScanState in SessionManager, and one swaps in a newer callback for the same client id. Scan
 * types are bit masks, with bit 1 tied to bleState and bit 4 to nsdState.
 */
package app.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.os.Bundle;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.discovery.IScanCallback;
import com.heytap.accessory.type.AdvAdditionDataType;
import com.oplus.onet.callback.IONetScanCallback;
import com.oplus.onet.callback.ONetCallback;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.manager.CallbackManager;
import com.oplus.onet.manager.ONetScanManager;
import com.oplus.onet.senseless.SenselessConnectionManager;
import com.oplus.onet.service.BackgroundTask;
import com.oplus.onet.util.ONetDeviceWatchDog;
import com.oplus.onet.wrapper.ONetScanState;

import stats.ConnectStats;
import stats.ScanStopStatsTask;

import app.codec.BackgroundExecutor;

import app.nearby.DeviceManager;

import app.ability.AbilityHub;
import app.ability.AbilityQuerySetting;

import app.debug.AppUtils;

import app.livedata.MultiDeviceColSwitchLiveData;
import app.livedata.ScanStateMachineLiveData;

import onet.session.SessionManager;

import logging.ErrorLogger;

import app.util3.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class ScanCallbacks {
    /**
     * Returns whether the caller should go on to report or record the device. It returns false
     * only for query type 2, which instead starts the scan manager's device watchdog, creating it
     * on first use. The device takes the account version and hash from the parsed advertisement,
     * and these are also copied into its customized-data Bundle. Without a query setting, a device
     * of type 5 gains ability 2. Any thrown exception is logged and the device is still accepted.
     */
    public static boolean processAbilityRequest(ONetInternalDevice device, byte[] abilityData, byte[] accountData, int scanType) {
        try {
            // Schedules the daily device task unless ConnectStats reports this key as already
            // recorded today.
            if (!ConnectStats.isRecordedToday("onet_daily_ability_check_time")) {
                BackgroundExecutor.execute(BackgroundTask.DEVICE_TASK);
            }
            AbilityQuerySetting querySetting = AbilityHub.instance.abilityMaskState.handleReceivedAbilityAdv(device, abilityData, accountData, scanType);
            if (querySetting != null) {
                device.setAccountVersion(querySetting.mAccountVersion);
                device.setAccountHash(querySetting.mAccountHash);
                Bundle bundle = new Bundle();
                bundle.putByte("AccountVersion", device.getAccountVersion());
                bundle.putByteArray("AccountHash", querySetting.mAccountHash);
                device.setCustomizedData(bundle);
                switch(querySetting.mQueryType) {
                    case 2:
                        ONetScanManager instance = ONetScanManager.getInstance();
                        if (instance.watchDog == null) {
                            instance.watchDog = new ONetDeviceWatchDog();
                        }
                        instance.watchDog.start();
                        AppUtils.logVerbose("ScanCallback", "processAbilityRequest() getQueryType=" + querySetting.mQueryType);
                        return false;
                    case 1:
                    case 3:
                        AppUtils.logVerbose("ScanCallback", "processAbilityRequest() QueryType=" + querySetting.mQueryType + ",Ability=" + querySetting.mAbility);
                        return true;
                    // Other query types are accepted. For advertise type 20 only, the method also
                    // stores the cut device id as extra data and hands the device to the
                    // senseless-connection precondition check.
                    default:
                        if (device.getAdvertiseType() != 20) {
                            return true;
                        }
                        AppUtils.logVerbose("ScanCallback", "track_senseless processAbilityRequest QueryType =" + querySetting.mQueryType + ",Ability=" + querySetting.mAbility + ", getAdvertiseType=" + device.getAdvertiseType());
                        Bundle bundle2 = new Bundle();
                        bundle2.putByte("InternalDevice", querySetting.mCutDeviceId);
                        device.setExtraData(bundle2);
                        SenselessConnectionManager.getInstance().checkSenselessPreconditions(device, querySetting);
                        return true;
                }
            } else if (device.getDeviceType() == 5) {
                device.addAbility(2);
                return true;
            } else {
                AppUtils.logVerbose("ScanCallback", "processAbilityRequest() Exception ");
                return true;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, logging.ErrorLogger.newBuilder("processAbilityRequest() e="), "ScanCallback");
            return true;
        }
    }

    /**
     * Scan callback for app-initiated scans; each accepted device is pushed to scan clients as
     * event 1 and also added to the nearby device list.
     */
    public static final class OafScanCallback implements IScanCallback {
        @Override
        public final void onCancel() {
            AppUtils.logVerbose("ScanCallback", "OAFScanCallback.onCancel() scanType=5");
            onCancel(5);
        }

        @Override
        public final void onDeviceFound(DeviceInfo deviceInfo) {
            AppUtils.logVerbose("ScanCallback", "onAppScanDeviceFound() callback=" + this + ", deviceInfo=" + deviceInfo);
            ONetInternalDevice oNetDevice = new ONetInternalDevice<>(deviceInfo);
            byte[] abilityData = deviceInfo.getAdditionData(AdvAdditionDataType.ABILITY);
            byte[] accountData = deviceInfo.getAdditionData(AdvAdditionDataType.ACCOUNT);
            int scanType = deviceInfo.getScanType();
            oNetDevice.setAdvertiseType(deviceInfo.getAdvertiseType());
            AppUtils.logDebug("ScanCallback", "onAppScanDeviceFound:getAdvertiseType=" + deviceInfo.getAdvertiseType());
            // A device rejected here (query type 2) is neither reported to clients nor kept as
            // nearby.
            if (processAbilityRequest(oNetDevice, abilityData, accountData, scanType)) {
                ONetScanManager instance = ONetScanManager.getInstance();
                List asList = Arrays.asList(new ONetInternalDevice[]{oNetDevice});
                instance.callbackDevicesEvent(asList, 1);
                DeviceManager.InstanceHolder.instance.addNearbyDevice2(oNetDevice);
            }
        }

        /**
         * Handles a cancelled scan of the given type bits. If Bluetooth is off it drops all nearby
         * devices, then clears those bits from the pending scan request. It then notifies every
         * ClientContext callback through StopScanProcessor and removes pending handler work for
         * each cancelled bit.
         */
        @Override
        public final void onCancel(int scanType) {
            AppUtils.logVerbose("ScanCallback", "OAFScanCallback.onCancel() has parameters scanType=" + scanType);
            ONetScanManager instance = ONetScanManager.getInstance();
            Objects.requireNonNull(instance);
            logging.ErrorLogger.logValue("handleCancelAppScanCallback() stop scanType=", scanType, "ONetScanManager");
            BluetoothAdapter bluetoothAdapter = null;
            BluetoothManager bluetoothManager = instance.context.getSystemService(BluetoothManager.class);
            if (bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
            // A missing BluetoothManager or adapter skips the nearby-device purge rather than
            // failing.
            if (bluetoothAdapter != null) {
                AppUtils.logVerbose("ONetScanManager", logging.ErrorLogger.newBuilder("handleCancelAppScanCallback() check bluetooth, isEnabled()=").append(bluetoothAdapter.isEnabled()).toString());
                if (!bluetoothAdapter.isEnabled()) {
                    DeviceManager.InstanceHolder.instance.removeAllNearbyDevices();
                }
            }
            ScanRecoverOption scanRequest = instance.scanRequest;
            boolean allStopped = false;
            if (scanRequest != null) {
                int scanningType = scanRequest.scanningType;
                AppUtils.logVerbose("ONetScanManager", "handleCancelAppScanCallback() mScanRecoveryOption scanningType=" + scanningType);
                // Clears the cancelled bits: a scanningType of 5 cancelled with 1 leaves 4, so
                // scanning continues, while cancelling 5 leaves 0.
                int remainingScanType = scanningType & ~scanType;
                if (remainingScanType == 0) {
                    allStopped = true;
                }
                // The state machine is moved to stopped only when no type remains and its current
                // value is 1.
                if (allStopped && instance.scanStateMachine.getValue2().intValue() == 1) {
                    ScanStateMachineLiveData.getInstance().setScanStop2();
                    AppUtils.logInfo("ONetScanManager", "handleCancelAppScanCallback() setScanStop");
                }
                instance.scanRequest.scanningType = remainingScanType;
            }
            StopScanProcessor stopScanProcessor = instance.scanStopCallback;
            if (stopScanProcessor != null) {
                CallbackManager callbackDispatcher = instance.callbackDispatcher;
                // Params follow StopScanProcessor's layout: client id -1 for every client, then
                // the cancelled type bits, then the snapshot list of scan callbacks.
                Object[] params = new Object[3];
                params[0] = -1;
                params[1] = scanType;
                CallbackManager callbackManager = instance.callbackDispatcher;
                Objects.requireNonNull(callbackManager);
                AppUtils.logVerbose("CallbackManager", "getScanCallbackList()");
                ArrayList scanCallbackList = new ArrayList<>();
                // Takes a snapshot of the callbacks whose settings are ClientContext, under the
                // list lock. finishProcess2 must follow beginProcess2 even when nothing matches.
                synchronized (callbackManager.callbacks) {
                    int count = callbackManager.callbacks.beginProcess2();
                    for (int index = 0; index < count; index++) {
                        ONetCallback callback = callbackManager.callbacks.getCallback(index);
                        AppUtils.logVerbose("CallbackManager", "getScanCallbackList[" + index + "]=" + callback.mSettings);
                        if (callback.mSettings instanceof ClientContext) {
                            scanCallbackList.add(callback);
                        }
                    }
                    callbackManager.callbacks.finishProcess2();
                }
                params[2] = scanCallbackList;
                callbackDispatcher.dispatchCallbacks(stopScanProcessor, params);
            }
            // Each cancelled bit also drops queued handler work keyed by that same bit.
            if ((scanType & 1) > 0) {
                ONetScanManager.handler.removeCallbacksAndMessages(1);
            }
            if ((scanType & 4) > 0) {
                ONetScanManager.handler.removeCallbacksAndMessages(4);
            }
        }
    }

    /**
     * Scan callback for background scans. Accepted devices are only added to the nearby list and
     * are never reported to clients, and either form of cancel stops the scan state machine if it
     * is scanning.
     */
    public static final class BgScanCallback implements IScanCallback {
        @Override
        public final void onCancel() {
            AppUtils.logVerbose("ScanCallback", "OAFBgScanCallback.onCancel()");
            if (ScanStateMachineLiveData.getInstance().isScanning()) {
                ScanStateMachineLiveData.getInstance().setScanStop2();
            }
        }

        @Override
        public final void onDeviceFound(DeviceInfo deviceInfo) {
            // A null DeviceInfo is ignored; the synergy switch value is read only for the log
            // line.
            if (deviceInfo != null) {
                boolean synergySwitch = MultiDeviceColSwitchLiveData.getInstance().getValue2().booleanValue();
                ONetInternalDevice oNetDevice = new ONetInternalDevice<>(deviceInfo);
                byte[] abilityData = deviceInfo.getAdditionData(AdvAdditionDataType.ABILITY);
                byte[] accountData = deviceInfo.getAdditionData(AdvAdditionDataType.ACCOUNT);
                int scanType = deviceInfo.getScanType();
                oNetDevice.setAdvertiseType(deviceInfo.getAdvertiseType());
                AppUtils.logVerbose("ScanCallback", "onBgScanDeviceFound() synergySwitch=" + synergySwitch + ", getAdvertiseType=" + deviceInfo.getAdvertiseType());
                if (processAbilityRequest(oNetDevice, abilityData, accountData, scanType)) {
                    DeviceManager.InstanceHolder.instance.addNearbyDevice2(oNetDevice);
                }
            }
        }

        @Override
        public final void onCancel(int scanType) {
            AppUtils.logVerbose("ScanCallback", "OAFBgScanCallback.onCancel() has parameters scanType=" + scanType);
            if (ScanStateMachineLiveData.getInstance().isScanning()) {
                ScanStateMachineLiveData.getInstance().setScanStop2();
            }
        }
    }

    /**
     * Stops scans for matching clients. params[0] is the client id, with -1 meaning all clients,
     * and params[1] holds the type bits to stop. An optional params[2] list of callbacks is used
     * when the id is -1.
     */
    public static final class StopScanProcessor implements CallbackManager.Processor {
        public CallbackManager callbackManager;

        public StopScanProcessor(CallbackManager callbackManager2) {
            callbackManager = callbackManager2;
        }

        @Override
        public final boolean process(Object callbackObject, Object[] params) {
            ONetCallback oNetCallback = (ONetCallback) callbackObject;
            boolean result = false;
            // Malformed params, or a callback without a ClientContext scan option, are logged and
            // the callback is skipped by returning true.
            if (params.length < 2 || !(params[0] instanceof Integer) || !(params[1] instanceof Integer)) {
                AppUtils.logError("ScanCallback", "NotifyClientScanStop params is invalid!");
                return true;
            } else if (oNetCallback == null || oNetCallback.mSettings == null || ((ClientContext) oNetCallback.mSettings).scanOption == null) {
                AppUtils.logError("ScanCallback", "NotifyClientScanStop clientContext params error!");
                return true;
            } else {
                int clientId = ((Integer) params[0]).intValue();
                int scanType = ((Integer) params[1]).intValue();
                // Queues a stop-scan stats task unless both daily keys are already recorded today.
                if (!ConnectStats.isRecordedToday("onet_daily_ability_check_time") || !ConnectStats.isRecordedToday("onet_daily_devicescan_count")) {
                    BackgroundExecutor.execute(new ScanStopStatsTask(scanType));
                }
                AppUtils.logDebug("ScanCallback", "NotifyClientScanStop clientId=" + clientId + ", scanType=" + scanType);
                String str = "ScanCallback";
                // Only scan type bits 1 and 4 are accepted.
                if ((scanType & -6) > 0) {
                    AppUtils.logError(str, "NotifyClientScanStop params error!");
                    result = true;
                } else if (((ClientContext) oNetCallback.mSettings).scanOption.getClientId() == clientId) {
                    if (oNetCallback.mCallback != null) {
                        handleStopCallback(oNetCallback, scanType);
                    }
                } else if (clientId != -1) {
                    return true;
                } else {
                    AppUtils.logInfo(str, "NotifyClientScanStop clientId is -1, start remove all scan callback.");
                    if (params.length == 3 && (params[2] instanceof List)) {
                        ArrayList arrayList = (ArrayList) params[2];
                        if (arrayList != null && arrayList.size() > 0) {
                            StringBuilder builder = logging.ErrorLogger.newBuilder("NotifyClientScanStop scanCallbackList size=");
                            builder.append(arrayList.size());
                            AppUtils.logDebug(str, builder.toString());
                            Iterator it = arrayList.iterator();
                            while (it.hasNext()) {
                                ONetCallback listedCallback = (ONetCallback) it.next();
                                if (listedCallback != null && (listedCallback.mSettings instanceof ClientContext)) {
                                    handleStopCallback(listedCallback, scanType);
                                }
                            }
                            StringBuilder endBuilder = logging.ErrorLogger.newBuilder("NotifyClientScanStop end remove all scan callback. getCallbackSize=");
                            endBuilder.append(this.callbackManager.getCallbackCount());
                            AppUtils.logInfo(str, endBuilder.toString());
                            return false;
                        }
                    }
                    if (oNetCallback.mCallback != null) {
                        AppUtils.logError(str, "NotifyClientScanStop clientId is -1, but params[2] is error or size is 0.");
                        handleStopCallback(oNetCallback, scanType);
                    }
                }
                return result;
            }
        }

        /**
         * Stops the given type bits for one client, doing nothing if the client has no session
         * state. The client is told only of bits it was actually scanning, and its session state
         * keeps the rest: state 5 stopped with 4 sends onScanStop(4) and leaves 1, with nsdState
         * set to 2. If no bits remain, the callback is removed and the session data dropped.
         */
        public final void handleStopCallback(ONetCallback<IONetScanCallback, ClientContext, OafScanCallback> oNetCallback, int scanType) {
            int clientId = oNetCallback.mSettings.scanOption.getClientId();
            AppUtils.logDebug("ScanCallback", "NotifyClientScanStop.handleStopCallback() ScanOptionClientId=" + clientId);
            ONetScanState scanState = (ONetScanState) SessionManager.getInstance().getSessionData2(clientId);
            if (scanState != null) {
                int stateScanType = scanState.scanType;
                int filteredScanType = stateScanType & scanType;
                AppUtils.logVerbose("ScanCallback", "NotifyClientScanStop.handleStopCallback() mStateScanType=" + stateScanType + ", filteredScanType=" + filteredScanType);
                if (filteredScanType > 0) {
                    oNetCallback.mSettings.stopScan(oNetCallback.mCallback, filteredScanType);
                }
                // scanType ^ -1 is the bitwise complement of scanType, so this keeps only the
                // state's bits that are not being stopped.
                int remainingScanType = stateScanType & (scanType ^ -1);
                AppUtils.logDebug("ScanCallback", "NotifyClientScanStop.handleStopCallback() mStateScanType=" + remainingScanType + ", mScanState=" + scanState);
                if (remainingScanType == 0) {
                    this.callbackManager.removeCallback2(oNetCallback);
                    SessionManager.getInstance().removeSessionData2(clientId);
                    return;
                }
                scanState.scanType = remainingScanType;
                // The ble and nsd states are set to 2 from the requested bits, whether or not the
                // client held those bits.
                if ((scanType & 1) > 0) {
                    scanState.bleState = 2;
                }
                if ((scanType & 4) > 0) {
                    scanState.nsdState = 2;
                }
                // Writes the updated state back under the same client id.
                SessionManager.getInstance().addSessionData2(clientId, scanState);
            }
        }
    }

    /**
     * Delivers one device event to one client. params[0] is the device and params[1] the event
     * type: 1 calls onDeviceFound, 2 calls onDeviceLost, and any other value does nothing. Every
     * path returns true.
     */
    public static final class DeviceFoundProcessor implements CallbackManager.Processor {
        @Override
        public final boolean process(Object callbackObject, Object[] params) {
            ONetCallback oNetCallback = (ONetCallback) callbackObject;
            if (params.length < 2 || !(params[0] instanceof ONetInternalDevice) || !(params[1] instanceof Integer)) {
                AppUtils.logError("ScanCallback", "NotifyDeviceEventProcessor params error!");
                return true;
            } else if (oNetCallback == null || oNetCallback.mSettings == null || ((ClientContext) oNetCallback.mSettings).scanOption == null) {
                AppUtils.logError("ScanCallback", "clientContext params error!");
                return true;
            } else {
                int clientId = ((ClientContext) oNetCallback.mSettings).scanOption.getClientId();
                ONetScanState scanState = (ONetScanState) SessionManager.getInstance().getSessionData2(clientId);
                AppUtils.logVerbose("ScanCallback", "NotifyDeviceFound.process() clientId:" + clientId + ", state=" + scanState);
                // A client with no session state, or whose scan option filters the device out,
                // gets no event.
                if (scanState == null) {
                    return true;
                }
                ONetInternalDevice oNetDevice = (ONetInternalDevice) params[0];
                if (CommonUtils.isDeviceFilteredOut2(((ClientContext) oNetCallback.mSettings).scanOption, oNetDevice)) {
                    AppUtils.logVerbose("ScanCallback", logging.ErrorLogger.newBuilder("NotifyDeviceFound.process() filtered! getScanOption=").append(((ClientContext) oNetCallback.mSettings).scanOption).toString());
                    return true;
                }
                try {
                    int eventType = ((Integer) params[1]).intValue();
                    AppUtils.logVerbose("ScanCallback", "NotifyDeviceFound mONetDevice=" + oNetDevice + ", eventType=" + eventType);
                    if (eventType == 1) {
                        // Queues the framework stats task on a found event unless both daily keys
                        // are already recorded today.
                        if (!ConnectStats.isRecordedToday("onet_daily_devicescan_count") || !ConnectStats.isRecordedToday("onet_daily_ability_check_time")) {
                            BackgroundExecutor.execute(BackgroundTask.FRAMEWORK_TASK);
                        }
                        ((IONetScanCallback) oNetCallback.mCallback).onDeviceFound(oNetDevice, new Bundle());
                    } else if (eventType == 2) {
                        ((IONetScanCallback) oNetCallback.mCallback).onDeviceLost(oNetDevice, new Bundle());
                    }
                    return true;
                } catch (Exception e) {
                    AppUtils.logError("ScanCallback", logging.ErrorLogger.newBuilder("Exception: ").append(e.toString()).toString());
                    return true;
                }
            }
        }
    }

    /**
     * Detects a second registration for the same client, with params[0] holding the new
     * ONetCallback. When its client id equals this callback's, the existing entry takes the new
     * callback and settings in place and false is returned; otherwise it returns true.
     */
    public static final class DuplicateScanProcessor implements CallbackManager.Processor {
        @Override
        public final boolean process(Object callbackObject, Object[] params) {
            ONetCallback oNetCallback = (ONetCallback) callbackObject;
            boolean result = true;
            if (params.length != 1) {
                AppUtils.logError("ScanCallback", "StopDuplicatedScan params error!");
                return true;
            }
            ONetCallback newCallback = (ONetCallback) params[0];
            if (oNetCallback == null || oNetCallback.mSettings == null || ((ClientContext) oNetCallback.mSettings).scanOption == null) {
                AppUtils.logError("ScanCallback", "clientContext params error!");
                return true;
            } else if (newCallback == null || newCallback.mSettings == null || ((ClientContext) newCallback.mSettings).scanOption == null) {
                AppUtils.logError("ScanCallback", "newClientContext params error!");
                return true;
            } else {
                int clientId = ((ClientContext) oNetCallback.mSettings).scanOption.getClientId();
                if (clientId == ((ClientContext) newCallback.mSettings).scanOption.getClientId()) {
                    AppUtils.logVerbose("ScanCallback", "ONET_TRACK, DuplicateScanProcessor duplicated callback, update cb&settings, clientId:" + clientId);
                    oNetCallback.mCallback = newCallback.mCallback;
                    oNetCallback.mSettings = newCallback.mSettings;
                    result = false;
                }
                return result;
            }
        }
    }
}
