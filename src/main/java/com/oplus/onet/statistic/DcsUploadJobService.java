/*
 * Scheduled job that hands a daily statistics upload to a background executor and reports itself
 * finished at once; the other callbacks only log.
 */
package com.oplus.onet.statistic;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import app.codec.AppContext;
import app.codec.BackgroundExecutor;

import app.debug.AppUtils;

public class DcsUploadJobService extends JobService {
    private static final String TAG = "DcsUploadJobService";

    @Override
    public final void onCreate() {
        AppUtils.logInfo(TAG, "onCreate--enter.");
        super.onCreate();
    }

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        AppUtils.logInfo(TAG, "onStartJob--enter.");
        Context context = AppContext.getContext();
        AppUtils.logDebug("Statistics", "uploadDailyData");
        BackgroundExecutor.execute(new androidx.core.app.a_2(context, 11));
        return false;
    }

    /**
     * Returning false asks JobScheduler not to reschedule the job when it is stopped early.
     */
    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        AppUtils.logInfo(TAG, "onStopJob--enter.");
        return false;
    }

    @Override
    public final void onDestroy() {
        AppUtils.logInfo(TAG, "onDestory--enter.");
        super.onDestroy();
    }
}
