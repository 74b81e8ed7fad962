/*
 * Walks the bound IONetService through the steps of an SDK client and prints each answer. It calls
 * init with a link listener, scans until as many devices as the accessory host has peers are
 * found, and connects to the first. It then brings up DBR by reading this device's hello on the
 * peer's channel, writing the peer's hello back, and sending a test message the other way. The
 * three nested Stub classes record callbacks into lists or a volatile field. The main flow polls
 * these with ONetHost.waitFor, which idles the main looper so the callbacks can run. Whether each
 * wait succeeds is not checked; only an empty scan ends the run early.
 */
package com.oplus.onet.host;

import android.os.Bundle;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.bean.DeviceInfo;
import com.oplus.onet.IONetService;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.callback.IONetScanCallback;
import com.oplus.onet.dbr.DataBusMsg;
import com.oplus.onet.dbr.DbrDevice;
import com.oplus.onet.dbr.DbrRecorder;
import com.oplus.onet.dbr.IResultCallback;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.link.ONetConnectOption;
import com.oplus.onet.wrapper.ONetScanOption;

import app.codec.GsonProvider;
import app.codec.HexUtils2;
import message.HelloMsgPayload;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

/**
 * The start (README): the host's part only. The accessory stand-in reads the peers around from the file named by
 * -Daccessory.peers, the account stand-in has a signed-in account, ONetService is created and bound with the SDK
 * action, and what the binder answers is printed. Run by the README's command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ONetExample {
    /**
     * Shared by Link and polled by run. It is copy-on-write because callbacks can add entries
     * while the connect wait streams over it.
     */
    static final List<String> linkEvents = new CopyOnWriteArrayList<>();

    /**
     * Records connect, disconnect, error and ready callbacks as short strings in linkEvents.
     */
    static final class Link extends ILinkManager.Stub {
        @Override public void onDeviceConnected(ONetDevice device, Bundle bundle) { linkEvents.add("connected " + device.getDvdStr()); }
        @Override public void onDeviceDisconnected(ONetDevice device, Bundle bundle) { linkEvents.add("disconnected " + device.getDvdStr()); }
        @Override public void onError(ONetDevice device, int errorCode, Bundle bundle) { linkEvents.add("error " + errorCode); }
        @Override public void onDormant(ONetDevice device, boolean dormant, Bundle bundle) { }
        /**
         * The ready entry is what run waits for after init.
         */
        @Override public void onLinkManagerReady() { linkEvents.add("ready"); }
        /**
         * No pairing data is offered; the callback answers with an empty array.
         */
        @Override public byte[] onPairData(int pairType, int dataType, Bundle bundle) { return new byte[0]; }
        /**
         * Accepts every connection type the peer offers by returning the value unchanged.
         */
        @Override public int onPairTypeReceived(ONetDevice device, int supportedConnectionTypes) { return supportedConnectionTypes; }
    }

    static final class Scan extends IONetScanCallback.Stub {
        /**
         * Devices in discovery order; run connects to the first one.
         */
        final List<ONetDevice> found = new CopyOnWriteArrayList<>();

        @Override public void onDeviceFound(ONetDevice device, Bundle bundle) { found.add(device); }
        @Override public void onDeviceLost(ONetDevice device, Bundle bundle) { }
        @Override public void onScanStop(Bundle bundle) { }
    }

    static final class Result extends IResultCallback.Stub {
        /**
         * Null until one of the callbacks runs. It is volatile so the polling thread sees the
         * write.
         */
        volatile String result;

        @Override public void onSuccess() { result = "success"; }
        @Override public void onFailure(String onetId, int errorCode) { result = "failure " + errorCode; }
    }

    @Test
    public void run() throws Exception {
        // Null peers leaves the peer list as ONetHost loads it by default, and 1001 is the
        // signed-in account id.
        ONetHost host = ONetHost.start(null, "1001");
        IONetService service = host.binder;
        // the SDK app calls from its own process
        ShadowBinder.setCallingPid(4321);
        System.out.println("local device: " + service.getLocalDevice());
        // Registers the listener through which the ready event and later connect results arrive.
        service.init(new Link());
        ONetHost.waitFor(() -> linkEvents.contains("ready"), 5_000);

        Scan scan = new Scan();
        // The scan options are passed as given, with a low-latency scan policy.
        service.startScan(new ONetScanOption(1, 12_000L, 0L, 2, 0, null,
                ONetScanOption.ScanPolicy.SCAN_MODE_LOW_LATENCY, null), scan);
        // The wait ends once the count of found devices reaches the number of peers the accessory
        // host lists, or after five seconds.
        ONetHost.waitFor(() -> scan.found.size() >= AccessoryHost.get().peers().size(), 5_000);
        service.stopScan();
        for (ONetDevice device : scan.found) {
            System.out.println("found: " + device.getPeerDeviceName() + " (" + device.getDvdStr() + ", type " + device.getDeviceType() + ")");
        }
        // With no device found there is nothing to connect to.
        if (scan.found.isEmpty()) {
            return;
        }

        ONetDevice first = scan.found.get(0);
        service.connect(first, new ONetConnectOption(1));
        // A connected entry or an error entry ends the wait, whichever comes first, within ten
        // seconds.
        ONetHost.waitFor(() -> linkEvents.stream().anyMatch(e -> e.startsWith("connected") || e.startsWith("error")), 10_000);
        System.out.println("connect callbacks: " + linkEvents);
        // Asks for the status of connection type 1, the type the connect just used.
        System.out.println("connection status: " + service.getConnectionStatus(first, 1));

        // DBR: the peer opens its channel to this device and answers the program's hello with its own
        DeviceInfo peer = AccessoryHost.get().peers().get(0);
        // The peer's id in hex is how DBR names it, both in the attached list and in frame
        // addresses.
        String peerId = HexUtils2.bytesToHex(peer.getDeviceId());
        AccessoryHost.get().peerConnects(peer, 2, 0);
        // Waits for the channel that the peer's connect opens.
        ONetHost.waitFor(() -> !AccessoryHost.get().channels().isEmpty(), 5_000);
        AccessoryHost.Channel channel = AccessoryHost.get().channels().get(0);
        AccessoryHost.Packet[] hello = new AccessoryHost.Packet[1];
        // The lambda stores the packet it reads in a one-element array, because it cannot assign a
        // local variable. The loop keeps reading until a packet arrives.
        ONetHost.waitFor(() -> (hello[0] = channel.read()) != null, 5_000);
        // The first six bytes of this device's hello hold its id, which the reply frame is
        // addressed to.
        String localId = HexUtils2.bytesToHex(Arrays.copyOfRange(hello[0].data, 0, 6));
        // Describes the peer as a DbrDevice so its own hello payload can be serialized from it.
        DbrDevice.DbrDeviceParams params = new DbrDevice.DbrDeviceParams();
        params.onetId = peerId;
        params.deviceName = peer.getName();
        params.linkType = 1;
        params.linkCost = 4;
        params.protocol = 1;
        DbrDevice peerDevice = new DbrDevice(params);
        // Binds the peer's own id under key 1.
        peerDevice.putDeviceIdBond(1, peerId);
        // Writes the peer's hello as a frame of msgType 3, sent from the peer's id to this
        // device's id.
        channel.write(1, frame(peerId, localId, 3, GsonProvider.serializePayload(new HelloMsgPayload(peerDevice))));
        // test_getAttachedDevices is a remote call, so its RemoteException is caught inside the
        // supplier; a failed call counts as not attached yet.
        ONetHost.waitFor(() -> {
            try {
                return service.test_getAttachedDevices().contains(peerId);
            } catch (android.os.RemoteException e) {
                return false;
            }
        }, 5_000);
        System.out.println("DBR attached devices: " + service.test_getAttachedDevices());

        Result sent = new Result();
        // Sends the UTF-8 text to the peer alone, with type 1, and reports the outcome through
        // sent.
        service.test_sendMsg(Collections.singletonList(peerId), 1, "hello from ONet".getBytes(StandardCharsets.UTF_8), sent);
        AccessoryHost.Packet[] message = new AccessoryHost.Packet[1];
        // The wait needs both the packet at the peer and the send result, in either order.
        ONetHost.waitFor(() -> (message[0] = channel.read()) != null && sent.result != null, 5_000);
        // The wait can time out with no packet read, so the packet is checked before printing.
        if (message[0] != null) {
            // Byte 26 of the frame is printed as the message type, and DbrRecorder.payload
            // extracts the payload bytes from the frame.
            System.out.println("DBR message at the peer: type " + message[0].data[26] + ", \""
                    + new String(DbrRecorder.payload(message[0].data), StandardCharsets.UTF_8) + "\"; send result: " + sent.result);
        }
    }

    /** A DBR frame as the peer's side writes it. */
    private static byte[] frame(String from, String to, int type, byte[] payload) {
        // From the peer's side, the original address and the local source are both its own id, and
        // this device is the only destination.
        DataBusMsg.Builder builder = new DataBusMsg.Builder();
        builder.originalAddress = from;
        builder.localSrc = from;
        builder.localDest = to;
        builder.seq = 1;
        builder.msgType = (byte) type;
        builder.setDesList(Collections.singletonList(to));
        builder.payload = payload;
        // Serializes the built message into the bytes written on the channel.
        return new DataBusMsg(builder).toBytes();
    }
}
