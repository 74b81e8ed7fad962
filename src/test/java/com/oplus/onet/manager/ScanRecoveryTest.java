/*
 * Replays the accessory framework coming back while an app scan was interrupted. Each scan test
 * plants a ScanRecoverOption on the shared manager, fires ScanManagerCallback.onInitialized, then
 * drains the main looper to see whether the scan resumes or is dropped. The resumed length is the
 * setting's duration less the time already spent since startScanTimeMillis. The last test drives
 * the device watchdog by hand: it runs the check directly and backdates the last feed.
 */
package com.oplus.onet.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.ScanSetting;
import com.oplus.onet.util.ONetDeviceWatchDog;
import com.oplus.onet.util.WatchDogRunnable;
import com.oplus.onet.wrapper.ONetScanOption;

import app.ability2.RusConstants;
import app.livedata.ScanStateMachineLiveData;
import app.scan.ScanRecoverOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * What happens to an app scan the accessory framework dropped when it comes back (re-init), and
 * the watchdog that ends a response once the peer's queries stop.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanRecoveryTest {
    private ONetScanManager manager;

    @Before
    public void setUp() {
        DeviceInfo peer = new DeviceInfo();
        peer.setDeviceId(new byte[] {9, 9});
        peer.setTag("peer");
        peer.setMajor(6);
        peer.setScanType(1);
        // Each test starts from a fresh host with a single peer, so scanning state left by another
        // test does not carry over.
        AccessoryHost.reset().setPeers(Collections.singletonList(peer));
        manager = ONetScanManager.getInstance();
    }

    /** The app scan that was running when the framework went away, started secondsAgo. */
    private void interruptedScan(long secondsAgo, int durationMillis) {
        ScanRecoverOption request = new ScanRecoverOption();
        // Backdated start: with secondsAgo 2 and a 12_000 ms setting, about 10_000 ms remain when
        // recovery runs.
        request.startScanTimeMillis = System.currentTimeMillis() - secondsAgo * 1000;
        request.lastSetting = new ScanSetting.Builder().setScanType(1).setLowLatencyDuration(durationMillis).build();
        request.scanFilters = new ArrayList<>();
        request.scanPolicy = ONetScanOption.ScanPolicy.SCAN_MODE_LOW_LATENCY;
        request.scanningType = 1;
        request.scanState = 1;
        manager.scanRequest = request;
    }

    @Test
    public void anInterruptedAppScanResumesForTheTimeItHadLeft() {
        interruptedScan(2, 12_000);
        new ScanManagerCallback(manager).onInitialized();
        // The asserts come after this idle because the recovery is only seen to have acted once
        // the main looper has run.
        ShadowLooper.idleMainLooper();
        assertTrue(AccessoryHost.get().isScanning());
        assertEquals(1, (int) ScanStateMachineLiveData.getInstance().getValue2());

        // about ten seconds were left, not twelve
        ShadowLooper.idleMainLooper(9_000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(AccessoryHost.get().isScanning());
        // 9_000 plus 1_500 is past the roughly 10_000 ms left but under the full 12_000, so a stop
        // here shows the time already spent was taken off.
        ShadowLooper.idleMainLooper(1_500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(AccessoryHost.get().isScanning());
    }

    @Test
    public void anAppScanWithLessThanFiveSecondsLeftGivesWayToTheBackgroundScan() {
        // Nine seconds spent of twelve leaves about 3_000 ms, under five, so no scan is started
        // and the state reads 2.
        interruptedScan(9, 12_000);
        new ScanManagerCallback(manager).onInitialized();
        ShadowLooper.idleMainLooper();
        assertFalse(AccessoryHost.get().isScanning());
        assertEquals(2, (int) ScanStateMachineLiveData.getInstance().getValue2());
    }

    @Test
    public void theWatchdogBarksOnceWhenThePeerStopsQuerying() {
        ONetDeviceWatchDog dog = new ONetDeviceWatchDog();
        AtomicInteger deaths = new AtomicInteger();
        dog.queryWatchListener = new ONetDeviceWatchDog.WatchListener() {
            @Override public void onDeath() { deaths.incrementAndGet(); }
            @Override public android.os.IBinder asBinder() { return null; }
        };
        WatchDogRunnable check = new WatchDogRunnable(dog);
        dog.start();
        check.run();
        assertEquals(0, deaths.get());

        // One millisecond past the stop-response limit, so the next check treats the peer's
        // queries as stopped.
        dog.lastFeedTime = System.currentTimeMillis() - RusConstants.durationStopResponseWhenQueryStop - 1;
        check.run();
        assertEquals(1, deaths.get());
        // a new query feeds it again
        dog.reset();
        check.run();
        // After reset the feed time is current again, so the count stays at one.
        assertEquals(1, deaths.get());
        dog.stop();
    }
}
