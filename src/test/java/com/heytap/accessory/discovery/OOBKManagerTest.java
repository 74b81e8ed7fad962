/*
 * Tests OOBKManager, a singleton that binds to the scan service and forwards OOBK negotiation and
 * key setup to it. setUp resets AccessoryHost and adds one peer device, which is why the service
 * reports the channel ready after init; tearDown releases the singleton so each test starts
 * unbound. Events from both callbacks go into one list, so their relative order is checked too.
 * Bind results arrive only after the main looper is idled.
 */
package com.heytap.accessory.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OOBKManagerTest {
    /**
     * Shared by both callbacks, so it keeps manager and OOBK events in the order they arrived.
     */
    private final List<String> events = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The intent Robolectric matches for binding: the first test maps it to the host's service,
     * the second declares its action unbindable.
     */
    private final Intent scanService = new Intent("com.heytap.accessory.ScanService").setPackage("com.heytap.accessory");

    private final IManagerCallback managerCallback = new IManagerCallback() {
        @Override
        public void onInited() {
            events.add("inited");
        }

        @Override
        public void onReleased() {
            events.add("released");
        }

        @Override
        public void onConnectFailed() {
            events.add("connectFailed");
        }
    };

    private final IOOBKCallback oobkCallback = new IOOBKCallback() {
        @Override
        public void onOOBKNegoReceived(byte[] data) {
            events.add("nego:" + new String(data));
        }

        @Override
        public void onOOBKReady() {
            events.add("ready");
        }
    };

    @Before
    public void setUp() {
        // Reset drops peers and recorded sends from earlier tests before this test's single peer
        // is added.
        AccessoryHost host = AccessoryHost.reset();
        DeviceInfo watch = new DeviceInfo();
        watch.setDeviceId(new byte[] {1, 2, 3, 4});
        watch.setScanType(1);
        host.addPeer(watch);
    }

    @After
    public void tearDown() {
        // getInstance returns the same manager in every test, so without this release a bound
        // service would carry into the next test.
        OOBKManager.getInstance().release();
    }

    @Test
    public void negotiationRunsThroughTheBoundScanService() throws Exception {
        // Any bind matching scanService receives the host's native service binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(scanService,
                new ComponentName("com.heytap.accessory", "ScanService"), AccessoryHost.get().nativeService());
        OOBKManager manager = OOBKManager.getInstance();
        manager.initAsync(app, oobkCallback, managerCallback);
        // The service connection is delivered on the main looper; before idling, events is still
        // empty.
        shadowOf(Looper.getMainLooper()).idle();
        // A peer is around, so the service reports the OOB channel ready once the listener is registered.
        assertEquals(List.of("inited", "ready"), events);
        // The manager's package name is the app's own package prefixed with "oobk_".
        assertEquals("oobk_" + app.getPackageName(), manager.getPackageName());

        assertTrue(manager.sendOOBKNego(6000, "hello".getBytes()));
        assertTrue(manager.sendOOBKNego("again".getBytes()));
        assertTrue(manager.setupOOBK(new byte[] {9, 9}));
        AccessoryHost host = AccessoryHost.get();
        assertEquals(6000, host.oobkSent.get(0).channelId);
        assertEquals(0, host.oobkSent.get(1).channelId);
        assertArrayEquals(new byte[] {9, 9}, host.oobkKey);

        // A nego from the peer reaches onOOBKNegoReceived as the third event, after "inited" and
        // "ready".
        host.receiveOobkNego("peer".getBytes());
        assertEquals("nego:peer", events.get(2));

        // Once released, the listener is unregistered and a nego from the peer no longer arrives.
        manager.release();
        // After release the listener is gone, so this nego adds no event and the count stays 3.
        host.receiveOobkNego("late".getBytes());
        assertEquals(3, events.size());
        // with no service bound, a nego or a setup reports false
        assertFalse(manager.sendOOBKNego("late".getBytes()));
        assertFalse(manager.setupOOBK(new byte[] {9, 9}));
    }

    @Test
    public void failedBindTellsTheWaitingCallerOnce() {
        // With the action unbindable, onConnectFailed is reported once, and neither "inited" nor
        // "ready" follows.
        shadowOf(app).declareActionUnbindable("com.heytap.accessory.ScanService");
        OOBKManager.getInstance().initAsync(app, oobkCallback, managerCallback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("connectFailed"), events);
    }
}
