/*
 * Holds one data-bus message's header fields, destination ids, extra data and payload, and turns
 * them into a single byte frame. A Builder collects the values, starting from the same defaults as
 * the fields: version 1, idType 1 and each filter 255. The constructor then copies them across.
 * toBytes sizes a ByteBuffer exactly for the frame and writes each field in order, with putId
 * placing every hex id into a fixed 6-byte slot. toString produces a log line for most of the
 * fields.
 */
package com.oplus.onet.dbr;

import app.codec.HexUtils2;
import app.debug.DebugFormatter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DataBusMsg {
    public String mOriginalAddress = "";
    public long mSeq = 0;
    public String mLocalSrc = "";
    public String mLocalDest = "";
    public byte mMsgType = 0;
    public byte mVersion = 1;
    public short mReserved = 0;

    public byte mFlags = 0;
    /**
     * Each filter starts at 255, the same value the Builder and TopologyLayer.generateMsg use.
     */
    public int mProtocolFilter = 255;
    public int mLinkTypeFilter = 255;
    public int mCostFilter = 255;

    public byte mIdType = 1;
    /**
     * toBytes writes the size of mDesList rather than this field, so the two can disagree without
     * changing the frame.
     */
    public int mDesSize = 0;
    public List<String> mDesList = new ArrayList();

    /**
     * toBytes writes the real length of mExtraData, so this value does not affect the bytes
     * produced.
     */
    public int mExtraDataLength = 0;
    public byte[] mExtraData;
    public byte[] mPayload;

    /**
     * Mutable holder whose public fields are set one by one and then passed to the DataBusMsg
     * constructor. setDesList is the one setter, and it is there so that desSize stays equal to
     * the list's size.
     */
    public static final class Builder {

        public String originalAddress;
        public long seq;
        public String localSrc;
        public String localDest;

        public byte[] payload;
        public byte msgType;
        public byte version;

        public short reserved;
        public byte flags;
        public int protocolFilter;
        public int linkTypeFilter;
        public int costFilter;
        public byte idType;

        public int desSize;
        public List<String> desList;

        public int extraDataLength;
        public byte[] extraData;

        public Builder() {
            this.originalAddress = "";
            this.seq = 0L;
            this.localSrc = "";
            this.localDest = "";
            this.msgType = (byte) 0;
            this.version = (byte) 1;
            this.reserved = (short) 0;
            this.flags = (byte) 0;
            this.protocolFilter = 255;
            this.linkTypeFilter = 255;
            this.costFilter = 255;
            this.idType = (byte) 1;
            this.desSize = 0;
            this.desList = new ArrayList();
            this.extraDataLength = 0;
        }

        /**
         * A null list becomes a new empty list with size 0, so toBytes and the constructor never
         * receive a null destination list from this path.
         */
        public final Builder setDesList(List<String> desList) {
            if (desList == null) {
                this.desList = new ArrayList();
                this.desSize = this.desList.size();
            } else {
                this.desList = desList;
                this.desSize = this.desList.size();
            }
            return this;
        }
    }

    /**
     * Copies field by field. The destination list and the byte arrays are assigned by reference,
     * so the message shares them with the builder.
     */
    public DataBusMsg(Builder builder) {
        this.mOriginalAddress = builder.originalAddress;
        this.mMsgType = builder.msgType;
        this.mSeq = builder.seq;
        this.mVersion = builder.version;
        this.mReserved = builder.reserved;
        this.mLocalSrc = builder.localSrc;
        this.mLocalDest = builder.localDest;
        this.mFlags = builder.flags;
        this.mProtocolFilter = builder.protocolFilter;
        this.mLinkTypeFilter = builder.linkTypeFilter;
        this.mCostFilter = builder.costFilter;
        this.mIdType = builder.idType;
        this.mDesSize = builder.desSize;
        this.mDesList = builder.desList;
        this.mExtraDataLength = builder.extraDataLength;
        this.mExtraData = builder.extraData;
        this.mPayload = builder.payload;
    }

    /**
     * The frame that LinkChannelManager's message listener parses: a 48-byte header (original
     * address 6, seq 8 big-endian, localSrc 6, localDest 6, msgType 1, version 1, reserved 2
     * little-endian, flags 1, protocolFilter 4, linkTypeFilter 4, costFilter 4, idType 1,
     * destination count 4), then 6 bytes per destination, the extra data length (4) and the extra
     * data, and the payload up to the end. Ids are hex text of 6 bytes; an empty id is written as
     * zeros. The count written is the list's own size.
     */
    public final byte[] toBytes() {
        // Null extra data or payload is treated as zero bytes, and a null list as no destinations,
        // so the frame still gets its full header.
        byte[] extraData = this.mExtraData == null ? new byte[0] : this.mExtraData;
        byte[] payload = this.mPayload == null ? new byte[0] : this.mPayload;
        int desSize = this.mDesList == null ? 0 : this.mDesList.size();
        // The 4 counts the extra-data length field. For example, 2 destinations, 3 extra bytes and
        // a 10-byte payload give 48 + 12 + 4 + 3 + 10 = 77 bytes, which leaves no unused space at
        // the end of the array.
        ByteBuffer buffer = ByteBuffer.allocate(48 + desSize * 6 + 4 + extraData.length + payload.length);
        putId(buffer, this.mOriginalAddress);
        buffer.putLong(this.mSeq);
        putId(buffer, this.mLocalSrc);
        putId(buffer, this.mLocalDest);
        buffer.put(this.mMsgType);
        buffer.put(this.mVersion);
        // Low byte first, then high byte. For example, a reserved value of 0x0102 is written as 02
        // 01, while every other multi-byte field uses ByteBuffer's default big-endian order.
        buffer.put((byte) this.mReserved);
        buffer.put((byte) (this.mReserved >> 8));
        buffer.put(this.mFlags);
        buffer.putInt(this.mProtocolFilter);
        buffer.putInt(this.mLinkTypeFilter);
        buffer.putInt(this.mCostFilter);
        buffer.put(this.mIdType);
        buffer.putInt(desSize);
        for (int i = 0; i < desSize; i++) {
            putId(buffer, this.mDesList.get(i));
        }
        // The array's real length is written here, so the parser can find where the payload
        // begins.
        buffer.putInt(extraData.length);
        buffer.put(extraData);
        buffer.put(payload);
        return buffer.array();
    }

    /**
     * Always writes exactly 6 bytes, which keeps the header at a fixed 48 bytes. Decoded bytes
     * longer than 6 are cut off, and shorter ones are padded with zeros on the right. For example,
     * the id "0a0b0c" becomes 0a 0b 0c 00 00 00.
     */
    private static void putId(ByteBuffer buffer, String id) {
        byte[] field = new byte[6];
        if (id != null && !id.isEmpty()) {
            byte[] bytes = HexUtils2.hexToBytes(id);
            System.arraycopy(bytes, 0, field, 0, Math.min(field.length, bytes.length));
        }
        buffer.put(field);
    }

    @Override
    public final String toString() {
        // The flags and the payload bytes are not part of this text. The extra data is printed in
        // full with Arrays.toString.
        StringBuilder sb = logging.ErrorLogger.newBuilder("DataBusMsg{");
        StringBuilder sb2 = logging.ErrorLogger.newBuilder("mOriginalAddress='");
        sb2.append(DebugFormatter.formatString(this.mOriginalAddress));
        sb2.append('\'');
        sb.append(sb2.toString());
        sb.append(", mSeq=" + this.mSeq);
        sb.append(", mLocalSrc='" + DebugFormatter.formatString(this.mLocalSrc) + "'");
        sb.append(", mLocalDest='" + DebugFormatter.formatString(this.mLocalDest) + "'");
        sb.append(", mMsgType=" + ((int) this.mMsgType));
        sb.append(", mVersion=" + ((int) this.mVersion));
        sb.append(", mReserved=" + ((int) this.mReserved));
        sb.append(", mProtocolFilter=" + this.mProtocolFilter);
        sb.append(", mLinkTypeFilter=" + this.mLinkTypeFilter);
        sb.append(", mCostFilter=" + this.mCostFilter);
        sb.append(", mIdType=" + ((int) this.mIdType));
        sb.append(", mDesSize=" + this.mDesSize);
        sb.append(", mDesList=" + DebugFormatter.formatList(this.mDesList));
        sb.append(", mExtraDataLength=" + this.mExtraDataLength);
        sb.append(", mExtraData=" + Arrays.toString(this.mExtraData));
        sb.append("}");
        return sb.toString();
    }
}
