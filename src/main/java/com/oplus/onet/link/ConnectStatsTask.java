/*
 * Runs one of two jobs, chosen by the constructor that built the task. Type 0 delivers an error to
 * an ILinkManager. Type 1 writes connection statistics to the "onet_connect_info" preferences. The
 * three generic fields hold values whose meaning depends on mType.
 */
package com.oplus.onet.link;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import app.codec.AppContext;
import app.codec.HexUtils2;
import app.codec.IoUtils;
import app.debug.AppUtils;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.ONetDevice;
import stats.ConnectStatsInfo;

public final class ConnectStatsTask implements Runnable {
    /**
     * For type 0 this holds the ILinkManager; for type 1 it holds the ConnectStatsInfo. mObj2
     * holds the device or the dvd bytes, and mVar1 holds the error message or the stats type.
     */
    public final Object mObj1;
    public final Object mObj2;
    public final int mType;
    public final int mVar1;

    public ConnectStatsTask(ILinkManager iLinkManager, ONetDevice device, int errMsg) {
        this.mType = 0;
        this.mObj1 = iLinkManager;
        this.mObj2 = device;
        this.mVar1 = errMsg;
    }

    public ConnectStatsTask(ConnectStatsInfo statsInfo, int statsType, byte[] connectDvd) {
        this.mType = 1;
        this.mObj1 = statsInfo;
        this.mVar1 = statsType;
        this.mObj2 = connectDvd;
    }

    @Override // java.lang.Runnable
    public void run() {
        switch (this.mType) {
            case 0:
                ILinkManager iLinkManager = (ILinkManager) this.mObj1;
                ONetDevice device = (ONetDevice) this.mObj2;
                int errMsg = this.mVar1;
                try {
                    // Any exception from the callback is logged, so this task does not throw.
                    iLinkManager.onError(device, errMsg, new Bundle());
                    return;
                } catch (Exception e) {
                    AppUtils.logError("LinkManager", "notifyErrorOccurred: Exception=" + e);
                    return;
                }
            default:
                ConnectStatsInfo statsInfo = (ConnectStatsInfo) this.mObj1;
                int statsType = this.mVar1;
                byte[] connectDvd = (byte[]) this.mObj2;
                SharedPreferences preferences = AppContext.getContext().getSharedPreferences("onet_connect_info", 0);
                String connectInfoStr = preferences.getString("connectInfo", "");
                // The scene type defaults to 3 and checkFirst to 1 when no value is stored.
                int scenesType = AppContext.getContext().getSharedPreferences("onet_statics_preference", 0).getInt("ScenesType", 3);
                int checkFirst = AppContext.getContext().getSharedPreferences("onet_statics_preference", 0).getInt("checkFirst", 1);
                statsInfo.scenesType = scenesType;
                statsInfo.checkFirst = checkFirst;
                // Type 1 stores a start time under "<hex dvd>_<connectionType>". Type 3 reads it
                // back, so a start of 5000 ms and a current time of 8200 ms give a costTime of
                // 3200. With no stored start the default of 0 makes costTime the whole
                // elapsedRealtime.
                if (statsType == 1) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong(HexUtils2.bytesToHex(connectDvd) + "_" + statsInfo.connectionType, SystemClock.elapsedRealtime());
                    editor.apply();
                } else if (statsType == 3) {
                    long startTime = preferences.getLong(HexUtils2.bytesToHex(connectDvd) + "_" + statsInfo.connectionType, 0L);
                    statsInfo.costTime = SystemClock.elapsedRealtime() - startTime;
                }
                // The wall-clock start is worked out backwards from the cost, so for types other
                // than 3 it depends on whatever costTime the info already holds.
                statsInfo.startTime = System.currentTimeMillis() - statsInfo.costTime;
                if (!IoUtils.isAvailable()) {
                    statsInfo.unavailableFlag = 1;
                }
                int connectInfoNum = preferences.getInt("connectInfo_num", 0);
                // Once 200 records are counted, nothing more is appended. Only type 2 raises the
                // count, so other types append without moving toward the cap.
                if (connectInfoNum >= 200) {
                    AppUtils.logDebug("DailyStatiticsRecorder", "countAbilityCostTime : 200 caps");
                    return;
                }
                SharedPreferences.Editor editor2 = preferences.edit();
                AppUtils.logDebug("DailyStatiticsRecorder", "updateConnectInfo, info = " + statsInfo);
                editor2.putInt("connectInfo_num", statsType == 2 ? connectInfoNum + 1 : connectInfoNum);
                // Records are joined by plain concatenation of toString, with no separator.
                editor2.putString("connectInfo", TextUtils.isEmpty(connectInfoStr) ? statsInfo.toString() : connectInfoStr + statsInfo);
                editor2.apply();
                return;
        }
    }
}
