/*
 * InitListener for the scan side of the central manager that saves, resets and restores scanning
 * across manager restarts. On release it records the live scan state into scanManager.scanRequest,
 * resets ScanStateMachine, clears isInited, sends message 7 and stops the device watchdog. On init
 * it sets isInited, starts Bluetooth monitoring, applies the discoverable map and screen-off
 * scanning, then resumes from the saved request. A resumed app scan falls back to a background
 * scan when both deadlines are within 5000 ms, and otherwise restarts with the remaining times.
 * With no saved request it initialises the central manager through ConnectCentralCallback instead.
 */
package com.oplus.onet.manager;

import android.content.Context;
import android.util.Log;

import app.codec.AppContext;
import app.debug.AppUtils;
import app.livedata.BluetoothStatusLiveData;
import app.livedata.ScanStateMachineLiveData;
import app.scan.ScanRecoverOption;

import com.heytap.accessory.bean.ScanSetting;
import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.discovery.CentralManager;
import com.oplus.onet.statemachine.scan.ScanStateMachine;
import com.oplus.onet.util.ONetDeviceWatchDog;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class ScanManagerCallback implements InitListener {
    public final ONetScanManager scanManager;

    public ScanManagerCallback(final ONetScanManager scanManager) {
        this.scanManager = scanManager;
    }

    @Override
    public final void onReleased2() {
        AppUtils.logDebug("ONetScanManager", "setManagerCallback() onReleased() +++");
        // Saving the live state here lets onInitialized compare it with the state seen after the
        // restart.
        if (this.scanManager.scanRequest != null) {
            AppUtils.logDebug("ONetScanManager", "onReleased() scan recovery option ScanState=" + this.scanManager.scanRequest.scanState);
            // Captured before resetScanState below runs.
            this.scanManager.scanRequest.scanState = ScanStateMachineLiveData.getInstance().getValue2();
        }
        ScanStateMachine.getInstance().resetScanState();
        this.scanManager.isInited = false;
        // isInited is already false when message 7 is sent to the state machine.
        ScanStateMachine.getInstance().sendMessage(7);
        final ONetDeviceWatchDog watchDog = this.scanManager.watchDog;
        // The watchdog is optional; a null watchdog means there is nothing to stop.
        if (watchDog != null) {
            watchDog.stop();
        }
    }

    @Override
    public final void onInitialized() {
        AppUtils.logDebug("ONetScanManager", "setManagerCallback() onInitialized() +++");
        this.scanManager.isInited = true;
        BluetoothStatusLiveData.getInstance().startMonitoring();
        final ConcurrentHashMap<Integer, Boolean> concurrentHashMap = new ConcurrentHashMap<Integer, Boolean>();
        concurrentHashMap.put(6, true);
        concurrentHashMap.put(10, true);
        // These two calls go through the ONetScanManager singleton, not the scanManager field.
        ONetScanManager.getInstance().applyDiscoverableMap(concurrentHashMap);
        ONetScanManager.getInstance().setScreenOffScanEnable();
        final ScanRecoverOption scanRequest = this.scanManager.scanRequest;
        if (scanRequest != null) {
            int n = scanRequest.scanState;
            final int intValue = ScanStateMachineLiveData.getInstance().getValue2();
            AppUtils.logDebug("ONetScanManager", "onInitialized() scan recovery option. oldScanState=" + n + ", nowScanState=" + intValue);
            // The live state replaces the saved one only when it is 1 and differs. For example,
            // saved 2 with live 1 gives 1, which is written back; saved 1 with live 2 keeps 1.
            if (intValue != n && intValue == 1) {
                this.scanManager.scanRequest.scanState = intValue;
                n = intValue;
            }
            final long currentTimeMillis = System.currentTimeMillis();
            final ONetScanManager scanManager = this.scanManager;
            Objects.requireNonNull(scanManager);
            // State 1 resumes an app scan, state 2 is only logged, and any other state does
            // nothing.
            if (n == 1) {
                Long bleScanDeadlineMs = 0L;
                if (scanManager.scanRequest != null) {
                    bleScanDeadlineMs = scanManager.scanRequest.startScanTimeMillis;
                    int n2 = 0;
                    // The BLE duration is chosen by the saved scan policy; any policy other than
                    // low power or balanced uses the low-latency duration.
                    switch (scanManager.scanRequest.scanPolicy) {
                        case SCAN_MODE_LOW_POWER: {
                            n2 = scanManager.scanRequest.lastSetting.getLowPowerDuration();
                            break;
                        }
                        case SCAN_MODE_BALANCED: {
                            n2 = scanManager.scanRequest.lastSetting.getBalancedDuration();
                            break;
                        }
                        default: {
                            n2 = scanManager.scanRequest.lastSetting.getLowLatencyDuration();
                            break;
                        }
                    }
                    // For example, a start of 200000 ms plus a 30000 ms balanced duration gives a
                    // BLE deadline of 230000 ms.
                    bleScanDeadlineMs = bleScanDeadlineMs + n2;
                }
                Long nsdScanDeadlineMs = 0L;
                if (scanManager.scanRequest != null) {
                    // The NSD deadline uses the same start time but the NSD duration, whatever the
                    // policy.
                    nsdScanDeadlineMs = scanManager.scanRequest.startScanTimeMillis + scanManager.scanRequest.lastSetting.getNsdDuration();
                }
                AppUtils.logDebug("ONetScanManager", "resumeScan() scanState=" + n + ", timeBleScanDeadlineMs=" + bleScanDeadlineMs + ",timeNsdScanDeadlineMs=" + nsdScanDeadlineMs + ", timeNowMs=" + currentTimeMillis);
                // Falls back to a background scan only when both deadlines are within 5000 ms.
                // With now at 226000, a BLE deadline of 230000 and an NSD deadline of 228000 fall
                // back, while an NSD deadline of 240000 resumes.
                if (bleScanDeadlineMs <= 5000L + currentTimeMillis && nsdScanDeadlineMs <= 5000L + currentTimeMillis) {
                    AppUtils.logDebug("ONetScanManager", "resumeScan() App scam overtime, nowTimeMillis=" + currentTimeMillis + " deadline=" + bleScanDeadlineMs);
                    scanManager.startBgScan();
                }
                else {
                    final long bleLeftTimeMs = bleScanDeadlineMs - currentTimeMillis;
                    final long nsdLeftTimeMs = nsdScanDeadlineMs - currentTimeMillis;
                    AppUtils.logDebug("ONetScanManager", "resumeScan(), bleRemainingTime=" + bleLeftTimeMs + ", nsdRemainingTime=" + nsdLeftTimeMs);
                    // Remaining times are narrowed to int; a deadline that has already passed
                    // gives a negative value here.
                    final int n3 = (int)bleLeftTimeMs;
                    final int n4 = (int)nsdLeftTimeMs;
                    if (scanManager.scanRequest != null && scanManager.scanRequest.lastSetting != null) {
                        final ScanSetting.Builder setScanType = new ScanSetting.Builder().setForcedDiscovery(scanManager.scanRequest.lastSetting.isForcedDiscovery()).setHandleByService(scanManager.scanRequest.lastSetting.isHandleByService()).setScanType(scanManager.scanRequest.lastSetting.getScanType());
                        AppUtils.logVerbose("ONetScanManager", "start last scan, getLastSetting=" + scanManager.scanRequest.lastSetting);
                        // A negative BLE remainder skips setting any BLE duration, so only the NSD
                        // part may be given a time.
                        if (n3 >= 0) {
                            switch (scanManager.scanRequest.scanPolicy) {
                                default: {
                                    setScanType.setLowLatencyDuration(n3);
                                    break;
                                }
                                case SCAN_MODE_LOW_POWER: {
                                    setScanType.setLowPowerDuration(n3);
                                    break;
                                }
                                case SCAN_MODE_BALANCED: {
                                    setScanType.setBalancedDuration(n3);
                                    break;
                                }
                            }
                        }
                        // NSD time is set only when it is not negative and bit 0x4 of the saved
                        // scan type is set.
                        if (n4 >= 0 && (scanManager.scanRequest.lastSetting.getScanType() & 0x4) > 0) {
                            setScanType.setNsdDuration(n4);
                            if (scanManager.scanRequest.recovering) {
                                // While recovering, the low-power duration is overwritten with the
                                // NSD remainder, replacing any low-power value set above.
                                setScanType.setLowPowerDuration(n4);
                                AppUtils.logInfo("ONetScanManager", "start last scan, resume bgScan together.");
                            }
                        }
                        final ScanSetting scanSetting = setScanType.build();
                        final List scanFilters = scanManager.scanRequest.scanFilters;
                        // Without saved filters or a central callback, the scan is not restarted
                        // and the app-scan state is left unchanged.
                        if (scanFilters != null && scanManager.centralCallback != null) {
                            AppUtils.logInfo("ONetScanManager", "start last scan, scanSetting=" + scanSetting + ", scanFilters=" + scanFilters);
                            ONetAccessoryManager.getInstance().startCentralScan(scanSetting, scanFilters, scanManager.centralCallback);
                            final ScanStateMachineLiveData scanStateController = scanManager.scanStateMachine;
                            Objects.requireNonNull(scanStateController);
                            Log.d("ScanStateMachineLiveData", "setAppScan() +++");
                            // The state becomes 1 only after startCentralScan has been called.
                            scanStateController.setValue2(1);
                        }
                    }
                }
            }
            else if (n == 2) {
                AppUtils.logInfo("ONetScanManager", "resumeScan() bgScan state");
            }
        }
        else {
            // This is the no-saved-request path: instead of resuming a scan, it initialises the
            // central manager.
            final ONetAccessoryManager accessoryManager = ONetAccessoryManager.getInstance();
            Objects.requireNonNull(accessoryManager);
            try {
                // keeps the checked exception catchable below
                if (false) {
                    throw (SdkUnsupportedException) null;
                }
                final Context context = AppContext.getContext();
                // The same context goes to initAsync and to the callback, which later passes it to
                // the release handler.
                CentralManager.getInstance().initAsync(context, new ConnectCentralCallback(accessoryManager, context));
            } catch (final SdkUnsupportedException e) {
                // An SdkUnsupportedException is logged with its message and not rethrown.
                logging.ErrorLogger.logException(e, new StringBuilder("connectCentralManager: Init AF exception, e="), "AccessoryManager");
            }
        }
    }
}
