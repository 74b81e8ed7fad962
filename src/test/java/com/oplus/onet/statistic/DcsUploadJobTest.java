package com.oplus.onet.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.database.Cursor;
import android.net.Uri;

import com.oplus.onet.host.ONetHost;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stats.ConnectStats;

/** The daily statistics job 101 that start-up schedules, run as JobScheduler would: the statistics reach the statistics program. */
@RunWith(RobolectricTestRunner.class)
public class DcsUploadJobTest {
    private static final Uri TRACK_EVENTS = Uri.parse("content://com.oplus.onet.track/events");

    @Test
    public void dailyJobSendsTheStatistics() {
        ONetHost.start(Collections.emptyList(), null);
        // the senseless start-up (1 s later) records the first senseless switch state among the statistics
        // (the day's count first, then the state: the job is run once both are stored)
        assertTrue(ONetHost.waitFor(() -> ConnectStats.isRecordedToday("onet_daily_senseless_switch")
                && RuntimeEnvironment.getApplication().getSharedPreferences(ConnectStats.PREFERENCE, 0)
                        .contains("senselessSwitch"), 15_000));
        JobInfo job = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getPendingJob(101);
        assertEquals(DcsUploadJobService.class.getName(), job.getService().getClassName());

        DcsUploadJobService service = Robolectric.buildService(DcsUploadJobService.class).create().get();
        service.onStartJob(null);
        assertTrue(ONetHost.waitFor(() -> {
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(TRACK_EVENTS, null,
                    "eventID=?", new String[] {"onet_daily_statistics"}, null)) {
                return cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("params")).contains("senselessSwitch");
            }
        }, 15_000));
    }
}
