package com.oplus.onet.dbr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.bean.DeviceInfo;
import com.oplus.onet.host.ONetHost;
import com.oplus.onet.host.ONetHost.LinkClient;

import app.codec.GsonProvider;
import app.codec.HexUtils2;
import message.HelloMsgPayload;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * DBR through the bound service: a peer opens a logical channel to this device, the program opens its DBR data
 * channel on it and says hello; the peer's hello makes it reachable; messages, broadcasts and files then go both
 * ways over the channel's far end.
 */
@RunWith(RobolectricTestRunner.class)
public class DbrJobTest {
    private static final String PEER = "010203040506";

    /** What the SDK app's IDbrEventCallback heard, in order. */
    static final class Events extends IDbrEventCallback.Stub {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override public void onFilesListed(List<String> list) { events.add("disconnected " + list); }
        @Override public void onItemsUpdated(List<String> list) { events.add("reachable " + list); }
        @Override public void onConnectionEvent(String id, String path, int code) { events.add("fileReceived " + id + " " + code); }
        @Override public void onNameChanged(String id) { events.add("streamRequest " + id); }
        @Override public void onErrorCode(String id, int status) { events.add("streamDone " + id + " " + status); }
        @Override public void onPropertyChanged(String id, String name) { events.add("fileRequest " + id + " " + name); }
        @Override public void onDataReceived(String id, byte[] data) { events.add("data " + id + " " + new String(data, StandardCharsets.UTF_8)); }
        @Override public void onFileOpened(String id, ParcelFileDescriptor fd) { events.add("stream " + id); }
        @Override public void onStateChanged(String id, int progress) { events.add("progress " + id + " " + progress); }
        @Override public void onProgress(String id, int code) { events.add("error " + id + " " + code); }
        @Override public void onListChanged(List<String> list) { events.add("unreachable " + list); }
    }

    static final class Result extends IResultCallback.Stub {
        final List<String> results = new CopyOnWriteArrayList<>();

        @Override public void onSuccess() { results.add("ok"); }
        @Override public void onFailure(String onetId, int errorCode) { results.add("fail " + onetId + " " + errorCode); }
    }

    static final class FileResult extends IFileTransferResultCallback.Stub {
        final List<String> results = new CopyOnWriteArrayList<>();

        @Override public void onFileTransferred(String fileId, int progress) { results.add("progress " + fileId + " " + progress); }
        @Override public void onFileTransferFailed(String fileId, int errorCode) { results.add("done " + fileId + " " + errorCode); }
    }

    /** The next frame this device sent on the channel (waiting for it). */
    private static byte[] nextFrame(AccessoryHost.Channel channel) {
        AccessoryHost.Packet[] packet = new AccessoryHost.Packet[1];
        assertTrue("no frame sent", ONetHost.waitFor(() -> (packet[0] = channel.read()) != null, 5_000));
        return packet[0].data;
    }

    /** A frame as the peer's DBR writes it: from the peer, to one local destination. */
    private static byte[] peerFrame(String to, int type, long seq, byte[] payload) {
        DataBusMsg.Builder builder = new DataBusMsg.Builder();
        builder.originalAddress = PEER;
        builder.localSrc = PEER;
        builder.localDest = to;
        builder.seq = seq;
        builder.msgType = (byte) type;
        builder.setDesList(Collections.singletonList(to));
        builder.payload = payload;
        return new DataBusMsg(builder).toBytes();
    }

    @Test
    public void messagesTopologyAndFilesOverTheDataChannel() throws Exception {
        DeviceInfo peer = new DeviceInfo();
        peer.setDeviceId(HexUtils2.hexToBytes(PEER));
        peer.setName("Peer");
        peer.setMajor(2);
        peer.setBtMac("AA:BB:CC:DD:EE:01");
        ONetHost host = ONetHost.start(Collections.singletonList(peer), null);
        ShadowBinder.setCallingPid(4321);
        Events events = new Events();
        host.binder.test_registerDbrEventCallback(events);
        LinkClient link = new LinkClient();
        host.binder.init(link);
        // the link manager listens to the framework's channels once it says it is ready
        assertTrue(ONetHost.waitFor(() -> link.ready, 5_000));

        // the peer connects over Bluetooth: the program opens its DBR data channel there and says hello (type 3)
        AccessoryHost.get().peerConnects(peer, 2, 0);
        assertTrue(ONetHost.waitFor(() -> !AccessoryHost.get().channels().isEmpty(), 5_000));
        AccessoryHost.Channel channel = AccessoryHost.get().channels().get(0);
        byte[] hello = nextFrame(channel);
        assertEquals(3, hello[26]);
        String local = HexUtils2.bytesToHex(Arrays.copyOfRange(hello, 0, 6));
        DbrDevice us = GsonProvider.fromJson(DbrRecorder.payload(hello), HelloMsgPayload.class).getPayload();
        assertEquals(local, us.getOnetId());

        // the peer's hello makes it reachable
        DbrDevice.DbrDeviceParams params = new DbrDevice.DbrDeviceParams();
        params.onetId = PEER;
        params.deviceName = "Peer";
        params.linkType = 1;
        params.linkCost = 4;
        params.mprMode = 0;
        params.protocol = 1;
        DbrDevice peerDevice = new DbrDevice(params);
        peerDevice.putDeviceIdBond(1, PEER);
        channel.write(1, peerFrame(local, 3, 1, GsonProvider.serializePayload(new HelloMsgPayload(peerDevice))));
        assertTrue(ONetHost.waitFor(() -> events.events.contains("reachable [" + PEER + "]"), 5_000));
        assertEquals(Collections.singletonList(PEER), host.binder.test_getAttachedDevices());
        assertEquals(Collections.singletonList(PEER), host.binder.test_getNeighborDevices());

        // a message to the peer arrives at the channel's far end as a type-81 frame, and the app hears success
        Result sent = new Result();
        host.binder.test_sendMsg(Collections.singletonList(PEER), 1, "hi peer".getBytes(StandardCharsets.UTF_8), sent);
        byte[] frame = nextFrame(channel);
        assertEquals(81, frame[26]);
        assertEquals("hi peer", new String(DbrRecorder.payload(frame), StandardCharsets.UTF_8));
        assertTrue(ONetHost.waitFor(() -> sent.results.contains("ok"), 5_000));

        // a broadcast goes as type 41 to every neighbour
        Result broadcast = new Result();
        host.binder.test_broadCastMsg("to all".getBytes(StandardCharsets.UTF_8), broadcast);
        frame = nextFrame(channel);
        assertEquals(41, frame[26]);
        assertEquals("to all", new String(DbrRecorder.payload(frame), StandardCharsets.UTF_8));
        assertTrue(ONetHost.waitFor(() -> broadcast.results.contains("ok"), 5_000));

        // the peer's message for this device reaches the app; a repeat of its sequence number is dropped
        channel.write(1, peerFrame(local, 81, 7, "hi back".getBytes(StandardCharsets.UTF_8)));
        channel.write(1, peerFrame(local, 81, 7, "hi back".getBytes(StandardCharsets.UTF_8)));
        assertTrue(ONetHost.waitFor(() -> events.events.contains("data " + PEER + " hi back"), 5_000));
        // the repeat's error is reported after the first frame's data
        assertTrue(ONetHost.waitFor(() -> events.events.contains("error " + PEER + " -610"), 5_000));
        assertEquals(1, events.events.stream().filter(e -> e.startsWith("data ")).count());

        // a file to the peer: its content reaches the far end, with progress and the result
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.txt");
        Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        FileResult fileResult = new FileResult();
        host.binder.test_sendFile(PEER, "f1", Uri.fromFile(file), fileResult);
        assertTrue(ONetHost.waitFor(() -> fileResult.results.contains("done f1 0"), 5_000));
        assertTrue(fileResult.results.contains("progress f1 100"));
        assertArrayEquals("file body".getBytes(StandardCharsets.UTF_8), channel.filesReceived.get("f1"));

        // a file from the peer is offered, then taken into the app's uri
        channel.sendFile("f2", "in.txt", "peer file".getBytes(StandardCharsets.UTF_8));
        assertTrue(ONetHost.waitFor(() -> events.events.contains("fileRequest f2 in.txt"), 5_000));
        // the target is a file of the app's own
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "in.txt");
        host.binder.test_receiveFile("f2", Uri.fromFile(target));
        assertTrue(ONetHost.waitFor(() -> events.events.contains("fileReceived f2 0"), 5_000));
        assertTrue(events.events.contains("progress f2 100"));
        assertEquals("peer file", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        // asking for the finished file again brings no second result for it
        host.binder.test_receiveFile("f2", Uri.fromFile(target));
        ONetHost.idle();
        assertEquals(1, events.events.stream().filter(e -> e.startsWith("fileReceived f2")).count());

        // another offered file is cancelled: the peer sees it refused
        channel.sendFile("f3", "no.txt", "unwanted".getBytes(StandardCharsets.UTF_8));
        assertTrue(ONetHost.waitFor(() -> events.events.contains("fileRequest f3 no.txt"), 5_000));
        host.binder.test_cancelFile(PEER, "f3");
        assertTrue(ONetHost.waitFor(() -> channel.filesRefused.contains("f3"), 5_000));

        // a stream from the peer is announced, handed over and completed under one id
        channel.sendStream("s1", "stream body".getBytes(StandardCharsets.UTF_8));
        assertTrue(ONetHost.waitFor(() -> events.events.stream().anyMatch(e -> e.startsWith("streamDone ")), 5_000));
        List<String> streamEvents = events.events.stream().filter(e -> e.startsWith("stream")).collect(Collectors.toList());
        String streamId = streamEvents.get(0).substring("streamRequest ".length());
        assertEquals(Arrays.asList("streamRequest " + streamId, "stream " + streamId, "streamDone " + streamId + " 0"), streamEvents);

        // release forgets the topology: nobody is attached any more
        host.binder.test_release();
        assertEquals(Collections.emptyList(), host.binder.test_getAttachedDevices());
    }
}
