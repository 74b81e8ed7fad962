/*
 * Exercises ONetService's connection handling over its binder, as an SDK client in another
 * process, while the accessory host supplies peers and answers on the main thread. connectionJobs
 * is one ordered scenario: it connects, queues and cancels, disconnects, resets a P2P link, asks
 * for a QR message and saves model ids. It then replays accessory wake-up and Wi-Fi P2P broadcasts
 * and checks the whole sequence of events the Client recorded. Later steps rely on earlier state,
 * such as which devices are linked and the calling pid set before each block. The helpers build
 * peers and devices, decode the protobuf link list, and wait either while idling the main looper
 * or, through until, without it.
 */
package com.oplus.onet.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.bean.DeviceInfo;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.callback.IQrCodeMessageCallback;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.external.OafRequest;
import com.oplus.onet.external.RequestManager;
import com.oplus.onet.external.RequestWrapper;
import com.oplus.onet.host.ONetHost;
import com.oplus.onet.wrapper.QrCodeRequestOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import libcore.util.HexEncoding;
import onet.p2p.ONetP2pManager;
import onet.p2p.WifiSetupManager;
import wificompat.WifiP2pCompat;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

/** The connection jobs of an SDK app, through the bound IONetService, against the accessory stand-in's peers. */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobTest {
    /**
     * The pid the process is set to, also used as the caller for the accessory wake-up broadcasts.
     */
    static final int SERVICE_PID = 1000;
    /**
     * The SDK app's pid, set as the caller for its binder calls.
     */
    static final int CLIENT_PID = 4321;

    /** What the service told the client, in order. */
    static final class Client extends ILinkManager.Stub {
        /**
         * Copy-on-write because callbacks add events while the test thread reads them, and the
         * last assertion compares the full order.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override public void onDeviceConnected(ONetDevice device, Bundle bundle) {
            // Connect type 2 gets a "-2" suffix, so the physical P2P link at the end is told apart
            // from a's BT link.
            events.add("connected " + device.getDvdStr() + (device.getConnectType() == 2 ? "-2" : ""));
        }
        @Override public void onDeviceDisconnected(ONetDevice device, Bundle bundle) {
            events.add("disconnected " + device.getDvdStr() + (device.getConnectType() == 2 ? "-2" : ""));
        }
        @Override public void onError(ONetDevice device, int errorCode, Bundle bundle) { events.add("error " + errorCode); }
        @Override public void onDormant(ONetDevice device, boolean dormant, Bundle bundle) { events.add("dormant " + dormant); }
        @Override public void onLinkManagerReady() { events.add("ready"); }
        @Override public byte[] onPairData(int pairType, int dataType, Bundle bundle) { return new byte[0]; }
        /**
         * Accepts every offered connection type by returning it unchanged.
         */
        @Override public int onPairTypeReceived(ONetDevice device, int supportedConnectionTypes) { return supportedConnectionTypes; }
    }

    static final class QrCallback extends IQrCodeMessageCallback.Stub {
        /**
         * Both fields are volatile, since they are set by a binder callback and polled from the
         * test.
         */
        volatile String message;
        volatile Integer error;

        @Override public void onSuccess(String msg, Bundle bundle) { message = msg; }
        @Override public void onFailure(int errorCode, Bundle bundle) { error = errorCode; }
    }

    /**
     * The device id is 1, 2, 3, 4, 5 followed by id, so peer(1, …) reads as 010203040501 in hex.
     * Each MAC ends in "0" plus the id, which stays two hex digits only for ids below 10.
     */
    static DeviceInfo peer(int id, String tag, int major) {
        DeviceInfo peer = new DeviceInfo();
        peer.setDeviceId(new byte[] {1, 2, 3, 4, 5, (byte) id});
        peer.setTag(tag);
        peer.setName("Peer" + id);
        peer.setMajor(major);
        peer.setBtMac("AA:BB:CC:DD:EE:0" + id);
        peer.setBleMac("AA:BB:CC:DD:EF:0" + id);
        // it could pair insecurely too (on the same radio); a plain BT connect does not ask for that
        peer.setBtInsecureMac(peer.getBtMac());
        return peer;
    }

    /**
     * Copies just the id, the tag and the major (as device type) from the peer, which is all the
     * binder calls are given.
     */
    static ONetDevice device(DeviceInfo peer) {
        ONetDevice device = new ONetDevice();
        device.setDeviceId(peer.getDeviceId());
        device.setTag(peer.getTag());
        device.setDeviceType(peer.getMajor());
        return device;
    }

    /** The link list "getConnectionList" answers, decoded from its protobuf bytes: {type, state, mac} per link. */
    static List<Object[]> connections(Bundle result) {
        // Each top-level entry is one length-delimited link message. Its varint fields 1 and 3
        // fill type and state, and its string field 5 fills mac. Varint fields with other numbers
        // are read and ignored, and other non-varint fields are skipped by their length.
        List<Object[]> links = new ArrayList<>();
        // An empty byte array gives an empty list, as the check after disconnect expects.
        byte[] bytes = result.getByteArray("result");
        // A one-element array, so varint can advance the position shared with this loop.
        int[] pos = {0};
        while (pos[0] < bytes.length) {
            // The top-level key is read but not checked.
            varint(bytes, pos); // field 1, length-delimited
            // The length counts from just after itself, so end is the offset where this link's
            // bytes stop.
            int end = (int) varint(bytes, pos) + pos[0];
            // These defaults stay when a field is absent: type 0, state 0 and an empty mac.
            Object[] link = {0, 0, ""};
            while (pos[0] < end) {
                int key = (int) varint(bytes, pos);
                // The low three bits are the wire type and the rest is the field number. For
                // example, key 0x08 is field 1 as a varint, 0x18 is field 3, and 0x2A is field 5,
                // length-delimited.
                if ((key & 7) == 0) {
                    int value = (int) varint(bytes, pos);
                    if (key >> 3 == 1) link[0] = value;
                    if (key >> 3 == 3) link[1] = value;
                } else {
                    int length = (int) varint(bytes, pos);
                    // The mac bytes are decoded with the platform default charset.
                    if (key >> 3 == 5) link[2] = new String(bytes, pos[0], length);
                    // Skips the value whatever field it belongs to, keeping pos in step.
                    pos[0] += length;
                }
            }
            links.add(link);
        }
        return links;
    }

    /** The Wi-Fi P2P connection broadcast: this device joined (or left) a group as a client. */
    static Intent p2pConnection(boolean connected) {
        // groupFormed, the detailed state and the state all follow the connected flag. An empty
        // WifiP2pGroup goes along as the group info.
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = connected;
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                13, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        return new Intent("android.net.wifi.p2p.CONNECTION_STATE_CHANGE")
                .putExtra("wifiP2pInfo", info)
                .putExtra("p2pGroupInfo", new WifiP2pGroup())
                .putExtra("networkInfo", networkInfo);
    }

    /**
     * Reports whether the link manager's request queue has drained, used to know a connect job is
     * fully finished.
     */
    static boolean queueEmpty() {
        // Synchronizes on the request list itself before reading whether it is empty.
        synchronized (ONetLinkManager.InstanceHolder.INSTANCE.linkRequests) {
            return ONetLinkManager.InstanceHolder.INSTANCE.linkRequests.isEmpty();
        }
    }

    /** Waits without running the main thread (where the accessory stand-in answers). */
    static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after about five seconds: at most 250 checks, 20 ms apart.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        // Returns a final check, so the result reflects the state at the moment the wait gave up.
        return condition.getAsBoolean();
    }

    /**
     * Reads a base-128 varint: the low seven bits of each byte, least significant group first. For
     * example, 0x96 0x01 gives 0x16 + (1 << 7) = 150. pos[0] is advanced past the bytes read.
     */
    static long varint(byte[] bytes, int[] pos) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = bytes[pos[0]++];
            value |= (long) (b & 0x7f) << shift;
            // A signed byte is non-negative exactly when its high bit is clear, which marks the
            // last byte of the varint.
            if (b >= 0) return value;
        }
    }

    @Test
    public void connectionJobs() throws Exception {
        // Sends Android log output to standard output.
        ShadowLog.stream = System.out;
        ShadowProcess.setPid(SERVICE_PID);
        // a and b share major 2, while c has major 3.
        DeviceInfo a = peer(1, "tag-a", 2);
        DeviceInfo b = peer(2, "tag-b", 2);
        // a client may queue one request per device type
        DeviceInfo c = peer(3, "tag-c", 3);
        // The three peers are passed explicitly, with no account id.
        ONetHost host = ONetHost.start(new ArrayList<>(Arrays.asList(a, b, c)), null);
        // the SDK app calls from its own process
        ShadowBinder.setCallingPid(CLIENT_PID);
        Client client = new Client();
        // The ready event must be the first one recorded, as the final list shows.
        host.binder.init(client);
        assertTrue(ONetHost.waitFor(() -> client.events.contains("ready"), 5000));

        // connect over BT: connecting while the request is processed, then connected
        host.binder.connect(device(a), new ONetConnectOption(1));
        // Checked before the main looper runs, so the connect is still being worked on.
        assertEquals(1, host.binder.getConnectionStatus(device(a), 1));
        assertTrue(ONetHost.waitFor(() -> client.events.contains("connected 010203040501"), 10_000));
        // Type 1 now reports 2; type 2, never requested, reports 3, which is what an unlinked type
        // shows throughout this test.
        assertEquals(2, host.binder.getConnectionStatus(device(a), 1));
        assertEquals(3, host.binder.getConnectionStatus(device(a), 2));
        // The accessory host counts one connected accessory, a's.
        assertEquals(1, AccessoryHost.get().connectedAccessories().size());

        // the link list of the device, as protobuf bytes
        List<Object[]> links = connections(host.binder.request("getConnectionList", "010203040501", null));
        assertEquals(1, links.size());
        // One link for a: type 1, state 2, and the peer's BT MAC.
        assertArrayEquals(new Object[] {1, 2, "AA:BB:CC:DD:EE:01"}, links.get(0));

        // a third connect waits behind a second one and is cancelled while it waits
        host.binder.connect(device(b), new ONetConnectOption(1));
        host.binder.connect(device(c), new ONetConnectOption(1));
        // The cancel is sent before any idling, while c's request is still queued behind b's.
        host.binder.cancelConnect(device(c), new ONetConnectOption(1));
        assertTrue(ONetHost.waitFor(() -> client.events.contains("connected 010203040502"), 10_000));
        // Lets a second of main-thread time pass, so a late connect of c would have been recorded.
        ONetHost.idleFor(1000);
        assertFalse(client.events.toString(), client.events.contains("connected 010203040503"));
        // c reports 3, the same as a device with no link.
        assertEquals(3, host.binder.getConnectionStatus(device(c), 1));
        // nothing left to cancel
        host.binder.cancelConnect(device(c), new ONetConnectOption(1));
        // With no request left for c, the repeated cancel is answered through onError, as the last
        // event recorded.
        assertEquals("error -12", client.events.get(client.events.size() - 1));

        // disconnect
        host.binder.disconnect(device(a), new ONetConnectOption(1));
        assertTrue(ONetHost.waitFor(() -> client.events.contains("disconnected 010203040501"), 10_000));
        // a's type 1 status falls back to 3.
        assertEquals(3, host.binder.getConnectionStatus(device(a), 1));
        // a's link list is now empty.
        assertEquals(0, connections(host.binder.request("getConnectionList", "010203040501", null)).size());
        // b is still connected, so the accessory host keeps counting one accessory.
        assertEquals(1, AccessoryHost.get().connectedAccessories().size());

        // resetConnection takes the peer off this device's P2P network
        b.setP2pMac("AA:BB:CC:DD:ED:02");
        // b gets a P2P MAC and joins this device's P2P network, giving resetConnection something
        // to remove.
        AccessoryHost.get().joinP2p(b);
        assertEquals(1, AccessoryHost.get().p2pConnectedDevices().size());
        // The reset is requested with type 2.
        host.binder.resetConnection(device(b), 2);
        assertTrue(ONetHost.waitFor(() -> AccessoryHost.get().p2pConnectedDevices().isEmpty(), 5000));

        // the QR code message: this device's id and a connect key
        QrCallback qr = new QrCallback();
        // The answer comes asynchronously through QrCallback as a JSON string.
        host.binder.getQrCodeMessage(new QrCodeRequestOption("protocol_type_oaf", "wifip2p", 2, "0A0B0C", null), qr);
        assertTrue(ONetHost.waitFor(() -> qr.message != null, 5000));
        JsonObject json = JsonParser.parseString(qr.message).getAsJsonObject();
        // Both sides are upper-cased, so the comparison ignores the case of the hex in the
        // message.
        assertEquals(HexEncoding.encodeToString(AccessoryHost.get().localDeviceId(), true),
                json.get("DeviceId").getAsString().toUpperCase());

        // Each hex string is turned into bytes: 0102030405FF ends in -1 as a signed byte, and
        // 0A0B0C becomes 10, 11, 12.
        host.binder.savePeripheralModelId("0102030405FF", "0A0B0C");
        assertTrue(ONetHost.waitFor(() -> AccessoryHost.get().modelIds != null, 5000));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, -1}, AccessoryHost.get().modelIds[0]);
        assertArrayEquals(new byte[] {10, 11, 12}, AccessoryHost.get().modelIds[1]);

        // the accessory framework wakes the service to connect to a LAN (AP) peer
        ShadowBinder.setCallingPid(SERVICE_PID);
        // d is added only now, with a LAN address, so the wake-up broadcast is what leads to it.
        DeviceInfo d = peer(4, "tag-d", 2);
        d.setLANIp("10.0.0.4");
        AccessoryHost.get().addPeer(d);
        // The broadcast carries the LAN address, the peer id, the major type and an alias list.
        Intent nsd = new Intent("com.heytap.accessory.action.NSD_CONNECT")
                .putExtra("extra_provider_ip", "10.0.0.4")
                .putExtra("extra_device_id", "010203040504")
                .putExtra("extra_major_type", 2)
                .putStringArrayListExtra("extra_ksc_alias", new ArrayList<>(Arrays.asList("0A0B0C0D")));
        // Sent while the caller pid is SERVICE_PID.
        RuntimeEnvironment.getApplication().sendBroadcast(nsd);
        assertTrue(ONetHost.waitFor(() -> AccessoryHost.get().connectedAccessories().stream()
                .anyMatch(acc -> acc.getTransportType() == 8 && "10.0.0.4".equals(acc.getAddress())), 10_000));
        // every request done: the request manager lets its requests go
        assertTrue(ONetHost.waitFor(() -> RequestManager.InstanceHolder.INSTANCE.requestManager == null, 5000));

        // nobody at that address: the request is kept and retried later
        Thread.sleep(1100);
        // The same broadcast, but with an address and an id that no peer has.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(nsd).putExtra("extra_provider_ip", "10.0.0.5")
                .putExtra("extra_device_id", "010203040505"));
        // The request stays in the manager's map under its address, and a reconnect count of 1
        // shows the first retry was made.
        assertTrue(ONetHost.waitFor(() -> {
            OafRequest request = RequestManager.InstanceHolder.INSTANCE.requestManager;
            RequestWrapper wrapper = request == null ? null : request.requestMap.get("10.0.0.5");
            return wrapper != null && wrapper.mReconnectNum == 1;
        }, 10_000));
        // Switches back to the client's pid for the SDK calls that follow.
        ShadowBinder.setCallingPid(CLIENT_PID);

        // Wi-Fi P2P reports a failure while a connect is being worked on: the request ends with -29
        int before = client.events.size();
        // A new peer, so this connect starts from no link.
        DeviceInfo e = peer(5, "tag-e", 2);
        AccessoryHost.get().addPeer(e);
        host.binder.connect(device(e), new ONetConnectOption(1));
        // Sent right after the connect, while its request is still being worked on.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.oplus.P2P_FAIL_EVENT"));
        // Uses until rather than waitFor, so the main looper is not idled during the wait. The
        // queue must also be empty, so the failed job has fully ended.
        assertTrue(until(() -> client.events.size() > before && queueEmpty()));
        // The first event recorded after the count taken before the connect must be the failure.
        assertEquals("error -29", client.events.get(before));
        // Runs a second of main-thread work, so anything left from the failed request is handled
        // before the next step.
        ONetHost.idleFor(1000);

        // on a tablet, a phone's P2P group joining this device completes the physical P2P connect being worked on
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("oplus.hardware.type.tablet", true);
        // Removes a from the accessory host's peer list before the physical P2P connect.
        AccessoryHost.get().peers().remove(a);
        ONetConnectOption physicalP2p = new ONetConnectOption(2);
        // Connection type 2 with channel type 1 is the physical P2P connect the tablet case
        // completes.
        physicalP2p.setChannelType(1);
        host.binder.connect(device(a), physicalP2p);
        // This device joins a group as a client while the connect is queued.
        RuntimeEnvironment.getApplication().sendBroadcast(p2pConnection(true));
        // Requires both the type-2 connected event and a drained queue.
        assertTrue(until(() -> client.events.contains("connected 010203040501-2") && queueEmpty()));
        ONetHost.idleFor(1000);
        // Type 2 now reports 2.
        assertEquals(2, host.binder.getConnectionStatus(device(a), 2));
        // Leaving the group must disconnect the type-2 link.
        RuntimeEnvironment.getApplication().sendBroadcast(p2pConnection(false));
        assertTrue(until(() -> client.events.contains("disconnected 010203040501-2")));
        // Type 2 falls back to 3 after the group is left.
        assertEquals(3, host.binder.getConnectionStatus(device(a), 2));

        // The full record in order: c never connected, and each step added exactly its own events.
        assertEquals(Arrays.asList("ready", "connected 010203040501", "connected 010203040502", "error -12",
                "disconnected 010203040501", "error -29", "connected 010203040501-2", "disconnected 010203040501-2"),
                client.events);
    }

    @Test
    public void anEndedP2pSessionTakesBackThePcGroupOwnerMode() {
        // Builds the setup by hand, with a new P2P manager and a session marked active.
        WifiSetupManager setup = new WifiSetupManager();
        setup.manager = new ONetP2pManager();
        setup.sessionActive = true;
        // Reports the group as formed. The work is posted to the setup's handler thread, so its
        // looper is idled before the flag is checked.
        setup.updateGroupState(true, 2412);
        shadowOf(setup.handlerThread.getLooper()).idle();
        assertTrue(WifiP2pCompat.pcAutonomousGo);
        // a failed connect ends the session, and the group owner mode is set back
        setup.endSession(3);
        // endSession posts its work to the same handler thread, so that looper is idled again
        // before the flag is read.
        shadowOf(setup.handlerThread.getLooper()).idle();
        assertFalse(WifiP2pCompat.pcAutonomousGo);
    }
}
