/*
 * Checks AccessoryManager's connect and disconnect results against peers read from a JSON file,
 * and DeviceTypeFilter's choice among the connected ones. The test writes the file, names it in
 * the AccessoryHost.PEERS_PROPERTY system property and only then calls AccessoryHost.reset(), so
 * the host works from these peers. Listener callbacks are posted to the main looper, which is
 * idled before the recorded events are compared.
 */
package com.oplus.onet.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.accessorymanager.AccessoryManager;
import com.heytap.accessory.accessorymanager.ConnectConfig;
import com.heytap.accessory.bean.PeerAccessory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTypeFilterTest {
    @After
    public void tearDown() {
        // Clears the property so a later test does not read this test's peer file.
        System.clearProperty(AccessoryHost.PEERS_PROPERTY);
    }

    @Test
    public void connectedAccessoriesAreFilteredByExactDeviceType() throws Exception {
        // The peers around come from the file the setting names: a watch (type 5) and a pad (type 3).
        File peers = File.createTempFile("peers", ".json");
        // Each peer's "major" is the device type that DeviceTypeFilter compares: 5 for the watch,
        // 3 for the pad.
        Files.writeString(peers.toPath(), "[{\"deviceId\":[1],\"name\":\"watch\",\"major\":5,\"btMac\":\"AA:01\"},"
                + "{\"deviceId\":[2],\"name\":\"pad\",\"major\":3,\"btMac\":\"AA:02\"}]");
        System.setProperty(AccessoryHost.PEERS_PROPERTY, peers.getPath());
        AccessoryHost.reset();
        List<String> events = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        AccessoryManager manager = AccessoryManager.getInstance(app, new AccessoryManager.AccessoryEventListener() {
            @Override
            public void onAccessoryConnected(PeerAccessory accessory) {
                events.add("connected:" + accessory.getName());
            }

            @Override
            public void onAccessoryDisconnected(PeerAccessory accessory, int connectSource) {
                events.add("disconnected:" + accessory.getName());
            }

            @Override
            public void onAccessoryDormant(PeerAccessory accessory, boolean isDormant) {
            }

            @Override
            public void onError(PeerAccessory accessory, int errorCode) {
                events.add("error:" + errorCode);
            }
        });
        // In order the events are: watch connected, pad connected, -1119 for the pad's repeated
        // connect, -1126 for AA:03, which no peer has, and -1120 for disconnecting AA:03.
        manager.connect(new ConnectConfig("AA:01", 2, null, null));
        manager.connect(new ConnectConfig("AA:02", 2, null, null));
        manager.connect(new ConnectConfig("AA:02", 2, null, null));
        manager.connect(new ConnectConfig("AA:03", 2, null, null));
        manager.disconnect("AA:03", 2, 0);
        // Runs the queued listener callbacks, so events is complete before the comparison.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("connected:watch", "connected:pad", "error:-1119", "error:-1126", "error:-1120"), events);

        // Only accessories of type exactly 5 pass, so the pad of type 3 is dropped.
        List<String> watches = manager.getConnectedAccessories().stream().filter(new DeviceTypeFilter(5))
                .map(PeerAccessory::getName).collect(Collectors.toList());
        assertEquals(List.of("watch"), watches);
    }
}
