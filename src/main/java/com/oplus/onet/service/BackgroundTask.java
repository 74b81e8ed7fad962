/*
 * Runs one of five background jobs chosen by an integer id, shared as static instances built in
 * the static block and handed to executors elsewhere. Ids 0 to 3 reload the config profile or
 * record connect statistics. Any other id records the senseless switch state once. Ids 1 and 3 use
 * static flags in ConnectStats so their one-time events are recorded only on the first run, while
 * later runs do less or nothing.
 */
package com.oplus.onet.service;

import android.content.ContentResolver;
import android.text.TextUtils;

import app.codec.AppContext;
import app.debug.AppUtils;
import app.ability2.RusProfileManager;
import settings.ContentSettingsReader;
import stats.ConnectStats;

public final class BackgroundTask implements Runnable {
    /**
     * Assigned in the static block below, one instance per task id; INIT_TASK is posted by
     * RomUpdateReceiver and SENSELESS_STATE_TASK by SenselessInitTask.
     */
    public static final BackgroundTask DEVICE_TASK;
    public static final BackgroundTask FRAMEWORK_TASK;
    public static final BackgroundTask INIT_TASK;
    public static final BackgroundTask REPORT_TASK;
    public static final BackgroundTask SENSELESS_STATE_TASK;
    /**
     * Chooses the branch in run; since run has no case for 4, any id outside 0 to 3 takes the
     * default branch.
     */
    public final int taskId;
    private static final int TASK_INIT = 0;
    private static final int TASK_FRAMEWORKREADY = 1;
    private static final int TASK_REPORTANAL = 2;
    private static final int TASK_DEVICE = 3;
    private static final int TASK_SENSELESS_STATE = 4;

    public BackgroundTask(int id) {
        this.taskId = id;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskId) {
            case TASK_INIT /* 0 */:
                new RusProfileManager(AppContext.getContext()).loadConfig();
                return;
            case TASK_FRAMEWORKREADY /* 1 */:
                ConnectStats.recordStage(3);
                // The first run records stage 3 and event 9 and sets the flag; each later run
                // records stage 3 only.
                if (!ConnectStats.statusNineRecorded) {
                    ConnectStats.recordEvent(9);
                    ConnectStats.statusNineRecorded = true;
                    return;
                }
                return;
            case TASK_REPORTANAL /* 2 */:
                ConnectStats.recordStage(3);
                return;
            case TASK_DEVICE /* 3 */:
                // Event 7 is recorded the first time only; later runs do nothing.
                if (!ConnectStats.statusSevenRecorded) {
                    ConnectStats.recordEvent(7);
                    ConnectStats.statusSevenRecorded = true;
                    return;
                }
                return;
            default:
                // A non-empty stored value means the first switch state was already recorded, so
                // the default branch ends there.
                String firstSenselessSwitchState = AppContext.getContext().getSharedPreferences("onet_statics_preference", 0).getString("senselessSwitch", "");
                if (!TextUtils.isEmpty(firstSenselessSwitchState)) {
                    AppUtils.logWarn("Statistics", "recordFirstSenselessSwitchState: has record,don't need add first record again!");
                    return;
                }
                ContentResolver contentResolver = AppContext.getContext().getContentResolver();
                // A missing setting reads as 1, so a device that never touched the switch records
                // 1.
                int mFirstSenselessSwitchState = ContentSettingsReader.getInt(contentResolver, "senseless_connection_switch", 1);
                AppUtils.logDebug("Statistics", " recordFirstSenselessSwitchState: FirstSenselessSwitchState: " + mFirstSenselessSwitchState);
                ConnectStats.recordSenselessSwitch(mFirstSenselessSwitchState);
                return;
        }
    }

    static {
        INIT_TASK = new BackgroundTask(TASK_INIT);
        FRAMEWORK_TASK = new BackgroundTask(TASK_FRAMEWORKREADY);
        REPORT_TASK = new BackgroundTask(TASK_REPORTANAL);
        DEVICE_TASK = new BackgroundTask(TASK_DEVICE);
        SENSELESS_STATE_TASK = new BackgroundTask(TASK_SENSELESS_STATE);
    }
}
