/*
 * Tests how the shared ONetLinkManager singleton vets and queues link requests, and what its
 * timeout does to the queue. Each test puts LinkRequest objects straight into
 * manager.linkRequests. It then calls checkLinkRequest, produceLinkRequest2 or
 * requestTimeoutRunnable and reads the return codes or the errors the client callback collects.
 * Results that arrive on another thread are polled with waitFor, and emptyQueue clears the queue
 * after every test because the singleton keeps it between tests.
 */
package com.oplus.onet.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.heytap.accessory.bean.DeviceInfo;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.host.ONetHost.LinkClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The link request queue: its limits, duplicates and conflicting options, and the request timeout. */
@RunWith(RobolectricTestRunner.class)
public class LinkRequestRulesTest {
    /**
     * All tests use this one instance, so anything left in its queue would reach the next test.
     */
    final ONetLinkManager manager = ONetLinkManager.InstanceHolder.INSTANCE;

    static LinkRequest request(int clientId, ILinkManager callback, int deviceType, int connectionType) {
        DeviceInfo info = new DeviceInfo();
        // The last id byte is the device type, so requests for different types carry different
        // device ids.
        info.setDeviceId(new byte[] {9, 8, 7, 6, 5, (byte) deviceType});
        info.setTag("tag-" + deviceType);
        ONetInternalDevice device = new ONetInternalDevice(info);
        device.setDeviceType(deviceType);
        LinkRequest.LinkRequestBuilder builder = new LinkRequest.LinkRequestBuilder();
        builder.mContext = RuntimeEnvironment.getApplication();
        builder.mDevice = device;
        builder.mConnectOption = new ONetConnectOption(connectionType);
        builder.mClientId = clientId;
        builder.mConnectCallback = callback;
        return builder.build();
    }

    @After
    public void emptyQueue() {
        manager.linkRequests.clear();
    }

    @Test
    public void checkLinkRequestLimitsDuplicatesAndBlePhysical() {
        LinkClient client = new LinkClient();
        // The arguments are client id, connect option and device type; 0 means the request may be
        // queued.
        assertEquals(0, manager.checkLinkRequest(7, new ONetConnectOption(1), 2));
        ONetConnectOption blePhysical = new ONetConnectOption(4);
        blePhysical.setChannelType(1);
        // Connection type 4 with channel type 1 is refused with -9 even though the queue is empty.
        assertEquals(-9, manager.checkLinkRequest(7, blePhysical, 2));

        // one request per client and device type
        LinkRequest queued = request(7, client, 2, 1);
        manager.linkRequests.add(queued);
        // The same client 7 and device type 2 as the queued request give -4 even with another
        // connection type. Changing either the client or the type gives 0.
        assertEquals(-4, manager.checkLinkRequest(7, new ONetConnectOption(2), 2));
        assertEquals(0, manager.checkLinkRequest(8, new ONetConnectOption(1), 2));
        assertEquals(0, manager.checkLinkRequest(7, new ONetConnectOption(1), 3));
        // a cancelled request no longer counts
        queued.mFlags |= 1;
        assertEquals(0, manager.checkLinkRequest(7, new ONetConnectOption(1), 2));

        // four requests fill the queue
        manager.linkRequests.add(request(8, client, 3, 1));
        manager.linkRequests.add(request(9, client, 4, 1));
        // The queue holds three entries here, the cancelled one among them, and a new request
        // still gets 0. Once a fourth is added, the next request gets -10.
        assertEquals(0, manager.checkLinkRequest(10, new ONetConnectOption(1), 5));
        manager.linkRequests.add(request(10, client, 5, 1));
        assertEquals(-10, manager.checkLinkRequest(11, new ONetConnectOption(1), 6));
    }

    @Test
    public void producedDuplicateIsReportedAndNotQueued() throws Exception {
        LinkClient client = new LinkClient();
        manager.linkRequests.add(request(7, client, 2, 1));
        // The duplicate is not queued, and the refusal reaches the client's callback as -4 from
        // another thread, so it is polled.
        manager.produceLinkRequest2(request(7, client, 2, 2));
        assertEquals(1, manager.linkRequests.size());
        assertTrue(waitFor(() -> client.errors.contains(-4)));
    }

    @Test
    public void timeoutFailsTheHeadAndTheQueueMovesOn() throws Exception {
        LinkClient client = new LinkClient();
        LinkRequest head = request(7, client, 2, 1);
        head.mStage = 2;
        manager.linkRequests.add(head);
        // the next one's client has no registered callback: it is dropped when its turn comes
        manager.linkRequests.add(request(8, new LinkClient(), 3, 1));
        // Runs the timeout at once rather than waiting for its delay.
        manager.requestTimeoutRunnable.run();
        // The head's client is failed with -8; the next request, whose client has no callback, is
        // then dropped until the queue is empty.
        assertTrue(waitFor(() -> client.errors.contains(-8)));
        assertTrue(waitFor(() -> {
            // Locking the list gives a consistent read while the manager's worker may still change
            // it.
            synchronized (manager.linkRequests) {
                return manager.linkRequests.isEmpty();
            }
        }));
        // Only the head's client hears an error; moving on through the queue adds none for it.
        assertEquals(1, client.errors.size());
    }

    /**
     * Checks up to 250 times at 20 ms intervals, about 5 seconds, then checks once more so a
     * condition met during the last sleep still passes.
     */
    static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
