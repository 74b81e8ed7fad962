/*
 * Feeds hand-built DBR frames into LinkChannelManager's message listener as if they came from PEER
 * over a protocol 1 channel. It checks two outputs: upward events recorded by DbrRecorder, and
 * EventMessages posted on the default EventBus, which this test instance subscribes to around each
 * test. Frames are built with DataBusMsg.Builder and serialised with toBytes, so the tests also
 * show that writer and reader agree field by field. Unparseable bytes give error -604, and frames
 * that parse but fail a check give -610. Data for this device is delivered upward, while system
 * messages, and data frames that also name another destination, are posted to the bus.
 */
package com.oplus.onet.dbr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.datachannel.DataChannelInfo;
import message.EventMessage;
import util.ByteArrayUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import topology2.DuplicateCheck;

/** The DBR frame as DataBusMsg writes it and LinkChannelManager reads, checks and hands on. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {
    private static final String LOCAL = "0A0B0C0D0E0F";
    private static final String PEER = "010203040506";
    private static final String OTHER = "A1A2A3A4A5A6";

    /**
     * Filled by onEvent from EventBus deliveries; a copy-on-write list lets appends and the
     * assertions' reads not clash.
     */
    private final List<EventMessage> posted = new CopyOnWriteArrayList<>();
    private DbrRecorder recorder;
    private DataChannelInfo channel;

    @Subscribe
    public void onEvent(EventMessage message) {
        posted.add(message);
    }

    @Before
    public void setUp() {
        // LOCAL is set as this device's id before any frame is parsed, so frames whose localDest
        // or destination list names LOCAL count as addressed here.
        ByteArrayUtils.localOnetId = LOCAL;
        DuplicateCheck.clearExpired();
        recorder = DbrRecorder.install();
        channel = new DataChannelInfo();
        channel.dvd = PEER;
        channel.protocolType = 1;
        // Registering makes onEvent receive every EventMessage posted to the default bus. tearDown
        // unregisters, because the default bus outlives this test instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every frame comes from PEER in one hop to LOCAL and carries the four-byte payload "body".
     * Type, sequence and destinations vary per call, and callers may change other builder fields
     * before serialising.
     */
    private static DataBusMsg.Builder frame(int type, long seq, String... destinations) {
        DataBusMsg.Builder builder = new DataBusMsg.Builder();
        builder.originalAddress = PEER;
        builder.localSrc = PEER;
        builder.localDest = LOCAL;
        builder.seq = seq;
        builder.msgType = (byte) type;
        builder.setDesList(Arrays.asList(destinations));
        builder.payload = "body".getBytes(StandardCharsets.UTF_8);
        return builder;
    }

    private void receive(byte[] bytes) {
        // The bytes go straight into the listener, and the assertions that follow expect its
        // handling to be finished when this returns.
        LinkChannelManager.InstanceHolder.instance.messageListener.onMessageReceived(channel, bytes);
    }

    @Test
    public void aWrittenFrameIsReadBackFieldByField() {
        // The sequence fills all eight bytes, so a read with the wrong width or byte order would
        // not match.
        DataBusMsg.Builder builder = frame(2, 0x0102030405060708L, LOCAL, OTHER);
        builder.reserved = 0x1234;
        builder.flags = 5;
        builder.protocolFilter = 7;
        builder.linkTypeFilter = 8;
        builder.costFilter = 9;
        builder.idType = 2;
        builder.extraData = new byte[] {1, 2, 3};
        receive(new DataBusMsg(builder).toBytes());

        // a system message (type 2) goes to the bus as it was read
        assertEquals(1, posted.size());
        // The posted message carries the parsed DataBusMsg itself, which is how each field below
        // is read back.
        assertEquals(2, posted.get(0).type);
        DataBusMsg read = (DataBusMsg) posted.get(0).message;
        assertEquals(PEER, read.mOriginalAddress);
        assertEquals(0x0102030405060708L, read.mSeq);
        assertEquals(PEER, read.mLocalSrc);
        assertEquals(LOCAL, read.mLocalDest);
        assertEquals(0x1234, read.mReserved);
        assertEquals(5, read.mFlags);
        assertEquals(7, read.mProtocolFilter);
        assertEquals(8, read.mLinkTypeFilter);
        assertEquals(9, read.mCostFilter);
        assertEquals(2, read.mIdType);
        assertEquals(Arrays.asList(LOCAL, OTHER), read.mDesList);
        assertArrayEquals(new byte[] {1, 2, 3}, read.mExtraData);
        assertEquals("body", new String(read.mPayload, StandardCharsets.UTF_8));
    }

    @Test
    public void malformedFramesAreReportedAndDropped() {
        byte[] good = new DataBusMsg(frame(81, 1, LOCAL)).toBytes();
        // Forty-seven bytes end inside the destination-count field at 44..47, so the count cannot
        // be read.
        receive(Arrays.copyOf(good, 47));
        byte[] tooManyDestinations = good.clone();
        tooManyDestinations[46] = 1; // 257 destinations, over the 255 a frame may carry
        receive(tooManyDestinations);
        byte[] longExtension = good.clone();
        // With one destination, the extension length occupies 54..57. Setting its last (low) byte
        // makes the length 100, far more than the bytes left.
        longExtension[57] = 100; // the extension would run past the end
        receive(longExtension);

        assertEquals(Arrays.asList("error " + PEER + " -604", "error " + PEER + " -604", "error " + PEER + " -604"),
                recorder.events);
        assertTrue(posted.isEmpty());
    }

    @Test
    public void framesFailingTheChecksAreDropped() {
        // Four checks run in turn: version 2, a localDest other than LOCAL, type 121, and a repeat
        // of origin and sequence. Only the frame with sequence 4 passes, once.
        DataBusMsg.Builder oldVersion = frame(81, 1, LOCAL);
        oldVersion.version = 2;
        receive(new DataBusMsg(oldVersion).toBytes());
        DataBusMsg.Builder forOther = frame(81, 2, LOCAL);
        forOther.localDest = OTHER;
        receive(new DataBusMsg(forOther).toBytes());
        receive(new DataBusMsg(frame(121, 3, LOCAL)).toBytes());
        receive(new DataBusMsg(frame(81, 4, LOCAL)).toBytes());
        receive(new DataBusMsg(frame(81, 4, LOCAL)).toBytes()); // the same origin and sequence again

        // The order shows the first copy of sequence 4 delivered upward and only its repeat
        // rejected with -610.
        assertEquals(Arrays.asList("error " + PEER + " -610", "error " + PEER + " -610", "error " + PEER + " -610",
                "msg " + PEER + " 81 body", "error " + PEER + " -610"), recorder.events);
        assertTrue(posted.isEmpty());
    }

    @Test
    public void dataIsDeliveredHereAndForwardedWhenOthersAreNamed() {
        // A data frame naming only LOCAL is delivered upward and nothing is posted.
        receive(new DataBusMsg(frame(81, 1, LOCAL)).toBytes());
        assertTrue(posted.isEmpty());
        // Naming OTHER as well makes the frame both delivered here and posted to the bus with its
        // type, 82.
        receive(new DataBusMsg(frame(82, 2, LOCAL, OTHER)).toBytes());
        // a broadcast is delivered here only
        receive(new DataBusMsg(frame(41, 3, OTHER)).toBytes());

        assertEquals(Arrays.asList("msg " + PEER + " 81 body", "msg " + PEER + " 82 body", "msg " + PEER + " 41 body"),
                recorder.events);
        // Only the type 82 frame is posted; the type 41 broadcast addressed to OTHER is delivered
        // here but not posted.
        assertEquals(1, posted.size());
        assertEquals(82, posted.get(0).type);
    }
}
