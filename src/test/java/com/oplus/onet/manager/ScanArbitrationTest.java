package com.oplus.onet.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.oplus.onet.wrapper.ONetScanOption;
import com.oplus.onet.wrapper.ScanState;

import app.scan.ScanStateResult;
import onet.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How ONetScanManager arbitrates the scans of several clients, per scan type (1 BLE, 4 NSD). */
@RunWith(RobolectricTestRunner.class)
public class ScanArbitrationTest {
    private ONetScanManager manager;

    @Before
    public void setUp() {
        manager = ONetScanManager.getInstance();
        SessionManager.getInstance().sessions.clear();
    }

    private static ScanState request(int client, int scanType, long bleMillis, long nsdMillis) {
        // each client has a session, as init() gives it
        SessionManager.getInstance().sessions.put(client, new SessionManager.SessionData());
        ONetScanOption option = new ONetScanOption(scanType, bleMillis, nsdMillis, 2, 0, null,
                ONetScanOption.ScanPolicy.SCAN_MODE_LOW_LATENCY, null);
        option.setClientId(client);
        return new ScanState(option, client);
    }

    @Test
    public void theLongestScanOfEachTypeIsTheChampion() {
        ScanState first = request(1, 1, 10_000, 0);
        ScanStateResult started = ONetScanManager.processScanRequest(manager, first, 1);
        assertTrue(started.isCurrentChampion);
        // a BLE-only request starts no NSD scan
        assertNull(ONetScanManager.processScanRequest(manager, first, 4));

        // a longer scan of another client takes over the radio
        ScanState longer = request(2, 1, 30_000, 0);
        ScanStateResult takeover = ONetScanManager.processScanRequest(manager, longer, 1);
        assertTrue(takeover.isCurrentChampion);
        assertEquals(30_000, takeover.getScanDuration(1));
        assertSame(longer, manager.getMaxDurationState(1));

        // a shorter one only joins: the champion's remaining time, its own state waiting (1)
        ScanState shorter = request(3, 1, 5_000, 0);
        ScanStateResult joined = ONetScanManager.processScanRequest(manager, shorter, 1);
        assertFalse(joined.isCurrentChampion);
        assertTrue(joined.getScanDuration(1) > 25_000);
        assertEquals(1, shorter.getState(1));
        assertSame(longer, manager.getMaxDurationState(1));

        // NSD is arbitrated on its own: a short NSD scan is its champion while BLE keeps its own
        // (for BLE it gets the running champion's remaining time, not the championship)
        ScanState nsd = request(4, 4, 0, 8_000);
        assertFalse(ONetScanManager.processScanRequest(manager, nsd, 1).isCurrentChampion);
        assertTrue(ONetScanManager.processScanRequest(manager, nsd, 4).isCurrentChampion);
        assertSame(nsd, manager.getMaxDurationState(4));
        assertSame(longer, manager.getMaxDurationState(1));
    }

    @Test
    public void theSameClientAskingForLessTimeStaysChampionWithTheShorterScan() {
        ScanState first = request(7, 1, 20_000, 0);
        ONetScanManager.processScanRequest(manager, first, 1);

        ScanState again = request(7, 1, 4_000, 0);
        ScanStateResult result = ONetScanManager.processScanRequest(manager, again, 1);
        assertTrue(result.isCurrentChampion);
        assertEquals(4_000, result.getScanDuration(1));
        assertSame(again, manager.getMaxDurationState(1));
    }

    @Test
    public void theChampionDroppingItsTypeHandsItToTheWaitingClient() {
        // the champion's later request, made first, as request() starts the client's session afresh
        ScanState nsdNow = request(11, 4, 0, 10_000);
        ScanState champion = request(11, 1, 30_000, 0);
        ONetScanManager.processScanRequest(manager, champion, 1);
        ScanState waiting = request(12, 1, 10_000, 0);
        ONetScanManager.processScanRequest(manager, waiting, 1);
        assertEquals(1, waiting.getState(1));

        // the champion now asks for NSD only: the waiting client's BLE scan becomes the champion
        ONetScanManager.processScanRequest(manager, nsdNow, 1);
        assertEquals(0, waiting.getState(1));
        assertSame(waiting, manager.getMaxDurationState(1));
    }

    @Test
    public void typesAClientDidNotAskForAreNeverPendingOrChampion() {
        ScanState bleOnly = request(9, 1, 10_000, 0);
        assertEquals(2, bleOnly.getState(4));
        ScanState nsdOnly = request(10, 4, 0, 10_000);
        assertEquals(2, nsdOnly.getState(1));
        ONetScanManager.processScanRequest(manager, bleOnly, 1);
        assertNull(manager.getMaxDurationState(4));
        // only the exact types 1 and 4 are arbitrated
        assertNull(manager.getMaxDurationState(5));
    }
}
