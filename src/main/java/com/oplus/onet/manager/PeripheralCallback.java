/*
 * InitListener for the peripheral manager that tracks its lifecycle and restores advertising after
 * the manager comes back. On release it clears the static ONetAdvManager.isInited flag, resets the
 * JaltaLioMachine scan state, sends that machine message 16 and schedules reinitialisation on the
 * main handler. On init it sets the flag and reads advManager.recoveryOption to pick a restart.
 * Type 3 goes through startAbilityQueryAdvertise, type 2 through startAbilityAdvertise2 and type 1
 * through startAppAdvertise2. Each restart happens only when more than 5000 ms of the original
 * duration remain, and its duration is cut to the time left.
 */
package com.oplus.onet.manager;

import androidx.appcompat.widget.k0_2;

import app.ability.AbilityQuerySetting;
import app.debug.AppUtils;

import com.oplus.onet.statemachine.adv.JaltaLioMachine;
import com.oplus.onet.wrapper.ONetAdvertiseSetting;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;

public final class PeripheralCallback implements InitListener {
    public final ONetAdvManager advManager;

    public PeripheralCallback(final ONetAdvManager advManager) {
        this.advManager = advManager;
    }

    @Override
    public final void onReleased2() {
        AppUtils.logDebug("AdvManager", "mPeripheralCallback onFinalized() +++");
        // A static flag, so it is shared across every ONetAdvManager instance rather than held per
        // object.
        ONetAdvManager.isInited = false;
        JaltaLioMachine.getInstance().resetScanState();
        // Sent after resetScanState, so the machine receives message 16 with its scan state
        // already cleared.
        JaltaLioMachine.getInstance().sendMessage(16);
        // 2500 ms after the release the peripheral manager is initialised again (k0_2 kind 4).
        this.advManager.mainHandler.postDelayed(new k0_2(this, 4), 2500L);
    }

    @Override
    public final void onInitialized() {
        AppUtils.logDebug("AdvManager", "mPeripheralCallback onInitialized() +++");
        final long currentTimeMillis = System.currentTimeMillis();
        ONetAdvManager.isInited = true;
        // Each deadline stays 0 when its setting is absent, so every later "more than 5000 ms
        // left" test fails for it and nothing is restarted from it.
        long timeAbilityAdvDeadlineMs = 0L;
        long timeAppAdvDeadlineMs = 0L;
        // Selects the recovery branch; it stays 0 when there is no recovery option, and 0 matches
        // none of the branches.
        int i = 0;
        final ONetAdvManager.AdvRecoveryOption recoveryOption = this.advManager.recoveryOption;
        if (recoveryOption != null) {
            i = recoveryOption.jaltaLio;
            final AbilityQuerySetting queryData = recoveryOption.queryData;
            if (queryData != null) {
                // Deadline is the advert start time plus its original duration; for example, a
                // start of 100000 ms with a 60000 ms duration gives 160000 ms.
                timeAbilityAdvDeadlineMs = recoveryOption.startAdvTime + queryData.mDurationMillsecs;
                // When query data exists, its queryType replaces the saved jaltaLio in choosing
                // the branch.
                i = queryData.mQueryType;
                AppUtils.logDebug("AdvManager", "Recover adv, timeAbilityAdvDeadlineMs=" + timeAbilityAdvDeadlineMs);
            }
            final ONetAdvertiseSetting advSetting = this.advManager.recoveryOption.advSetting;
            if (advSetting != null) {
                // Uses the same startAdvTime but the app setting's own duration, independently of
                // the ability deadline.
                timeAppAdvDeadlineMs = this.advManager.recoveryOption.startAdvTime + advSetting.getDurationMillis();
                AppUtils.logDebug("AdvManager", "Recover adv, timeAppAdvDeadlineMs=" + timeAppAdvDeadlineMs);
            }
        }
        AppUtils.logDebug("AdvManager", "Recover adv, jaltaLio=" + i + ", timeNowMs=" + currentTimeMillis);
        final ONetAdvManager advManager = this.advManager;
        Objects.requireNonNull(advManager);
        // Branches 3 and 2 test the ability deadline, and branch 1 tests the app deadline; any
        // other value restarts nothing.
        if (i == 3) {
            // Strictly more than 5000 ms must remain: with now at 150000 and a deadline of 160000,
            // 10000 ms remain and the advert restarts for 10000 ms; with a deadline of 154000 it
            // stays stopped.
            if (timeAbilityAdvDeadlineMs > 5000L + currentTimeMillis) {
                AppUtils.logInfo("AdvManager", "Recovery response Adv");
                final long n = timeAbilityAdvDeadlineMs - currentTimeMillis;
                final ONetAdvManager.AdvRecoveryOption recoveryOption2 = advManager.recoveryOption;
                if (recoveryOption2 != null) {
                    final AbilityQuerySetting queryData2 = recoveryOption2.queryData;
                    if (queryData2 != null) {
                        // The stored query setting object is overwritten in place with the
                        // remaining time, narrowed to int.
                        queryData2.mDurationMillsecs = (int)n;
                        advManager.startAbilityQueryAdvertise(queryData2, recoveryOption2.advData, recoveryOption2.deviceId);
                    }
                }
            }
        }
        else if (i == 2) {
            if (timeAbilityAdvDeadlineMs > 5000L + currentTimeMillis) {
                AppUtils.logInfo("AdvManager", "Recovery query Adv");
                final long n2 = timeAbilityAdvDeadlineMs - currentTimeMillis;
                final ONetAdvManager.AdvRecoveryOption recoveryOption3 = advManager.recoveryOption;
                if (recoveryOption3 != null) {
                    final AbilityQuerySetting queryData3 = recoveryOption3.queryData;
                    if (queryData3 != null) {
                        queryData3.mDurationMillsecs = (int)n2;
                        // Same restart as branch 3 but through startAbilityAdvertise2, with null
                        // as its third argument and the saved callback.
                        advManager.startAbilityAdvertise2(queryData3, recoveryOption3.advData, null, recoveryOption3.callback);
                    }
                }
            }
        }
        else if (i == 1 && timeAppAdvDeadlineMs > 5000L + currentTimeMillis) {
            AppUtils.logInfo("AdvManager", "Recovery app Adv");
            // Remaining app-advert time, narrowed to int before the range checks below.
            final int n3 = (int)(timeAppAdvDeadlineMs - currentTimeMillis);
            final ONetAdvManager.AdvRecoveryOption recoveryOption4 = advManager.recoveryOption;
            if (recoveryOption4 != null && recoveryOption4.advSetting != null) {
                // A fresh empty list goes into the rebuilt setting; no list is read from the saved
                // one.
                final ArrayList list = new ArrayList();
                final int port = advManager.recoveryOption.advSetting.getPort();
                final byte[] nickName = advManager.recoveryOption.advSetting.getNickName();
                // Nickname and model id are validated by the library builder's static checks only
                // when they are present.
                Optional.ofNullable(nickName).ifPresent(com.heytap.accessory.bean.AdvertiseSetting.Builder::checkNickName);
                final byte[] modelId = advManager.recoveryOption.advSetting.getModelId();
                Optional.ofNullable(modelId).ifPresent(com.heytap.accessory.bean.AdvertiseSetting.Builder::checkModelId);
                final long n4 = n3;
                // This branch already requires more than 5000 ms left, so only the upper bound of
                // 10800000 ms is tested. Any failed check below throws IllegalArgumentException
                // out of onInitialized.
                if (n4 > 10800000L) {
                    throw new IllegalArgumentException("timeoutMillis invalid (must be 0-10800000 milliseconds)");
                }
                final int major = advManager.recoveryOption.advSetting.getMajor();
                if (major < 1 || major > 10) {
                    throw new IllegalArgumentException("major invalid, must be 1-10");
                }
                final int keyType = advManager.recoveryOption.advSetting.getKeyType();
                if (keyType < 1 || keyType > 2) {
                    throw new IllegalArgumentException("keyType invalid");
                }
                final byte goIntent = advManager.recoveryOption.advSetting.getGoIntent();
                if (goIntent < -1 || goIntent > 15) {
                    throw new IllegalArgumentException("unknown go intent " + goIntent);
                }
                final int connectType = advManager.recoveryOption.advSetting.getConnectType();
                final int advertiseMode = advManager.recoveryOption.advSetting.getAdvertiseMode();
                if (advertiseMode < 0 || advertiseMode > 2) {
                    throw new IllegalArgumentException("mode invalid, must be 0-2");
                }
                final byte[] additionData = advManager.recoveryOption.advSetting.getAdditionData();
                final int scanType = advManager.recoveryOption.advSetting.getScanType();
                if (scanType < 1 || scanType > 15) {
                    throw new IllegalArgumentException("unknown scan type " + scanType);
                }
                AppUtils.logInfo(ONetAdvertiseSetting.TAG, "ONetAdvertiseSetting setScanType = " + scanType);
                // Rebuilds the setting from the saved values, with the remaining time as its
                // timeout. The leading 1 and the trailing 0, false, 0, list and null arguments are
                // fixed here rather than copied.
                final ONetAdvertiseSetting oNetAdvertiseSetting = new ONetAdvertiseSetting(1, connectType, scanType, n4, keyType, modelId, nickName, additionData, goIntent, port, major, advertiseMode, 0, false, 0, list, null);
                final ONetAdvManager.AdvRecoveryOption recoveryOption5 = advManager.recoveryOption;
                // Restarts under the saved client id and callback, so advertise events go to the
                // original requester's callback.
                advManager.startAppAdvertise2(recoveryOption5.clientId, oNetAdvertiseSetting, recoveryOption5.ioNetAdvertiseCallback);
            }
        }
    }
}
