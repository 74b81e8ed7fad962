/*
 * Builds link records through mutable builders and writes them as protobuf bytes by hand. A
 * Connection.Builder collects the six fields, and build() freezes them into an immutable
 * Connection. ConnectionList.Builder gathers Connections, and build() copies them into an
 * unmodifiable list. ConnectionList.toByteArray serialises each Connection on its own and wraps
 * its bytes as a length-delimited field 1. The private helpers writeTag, writeVarint, writeInt and
 * writeString produce the wire encoding that both classes share.
 */
package proto;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The link list that ONetCoreManager's "getConnectionList" hands to SDK apps as protobuf bytes:
 * message Connection { int32 connectionType = 1; int32 channelType = 2; int32 state = 3;
 * string ipAddress = 4; string macAddress = 5; string ssid = 6; } and
 * message ConnectionList { repeated Connection list = 1; }. Written in the protobuf wire format
 * (proto3: fields holding their default value are left out).
 */
public final class ConnectionProto {

    /**
     * No instances: the class only groups the two message types and the shared encoders.
     */
    private ConnectionProto() {
    }

    /** One link of a device: its type, channel, state and addresses. */
    public static final class Connection {
        private final int connectionType;
        private final int channelType;
        private final int state;
        private final String ipAddress;
        private final String macAddress;
        private final String ssid;

        private Connection(Builder builder) {
            this.connectionType = builder.connectionType;
            this.channelType = builder.channelType;
            this.state = builder.state;
            this.ipAddress = builder.ipAddress;
            this.macAddress = builder.macAddress;
            this.ssid = builder.ssid;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public int getState() {
            return state;
        }

        /**
         * Fields are written in field-number order, and a Connection with every value at its
         * default encodes to an empty array.
         */
        public byte[] toByteArray() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeInt(out, 1, connectionType);
            writeInt(out, 2, channelType);
            writeInt(out, 3, state);
            writeString(out, 4, ipAddress);
            writeString(out, 5, macAddress);
            writeString(out, 6, ssid);
            return out.toByteArray();
        }

        @Override
        public String toString() {
            return "Connection{connectionType=" + connectionType + ", channelType=" + channelType + ", state="
                    + state + ", ipAddress='" + ipAddress + "', macAddress='" + macAddress + "', ssid='" + ssid + "'}";
        }

        /** Strings default to "", numbers to 0. */
        public static final class Builder {
            private int connectionType;
            private int channelType;
            private int state;
            private String ipAddress = "";
            private String macAddress = "";
            private String ssid = "";

            public Builder setConnectionType(int connectionType) {
                this.connectionType = connectionType;
                return this;
            }

            public Builder setChannelType(int channelType) {
                this.channelType = channelType;
                return this;
            }

            public Builder setState(int state) {
                this.state = state;
                return this;
            }

            public Builder setIpAddress(String ipAddress) {
                this.ipAddress = ipAddress;
                return this;
            }

            public Builder setMacAddress(String macAddress) {
                this.macAddress = macAddress;
                return this;
            }

            public Builder setSsid(String ssid) {
                this.ssid = ssid;
                return this;
            }

            public Connection build() {
                return new Connection(this);
            }
        }
    }

    /** Every link of a device, in the order added. */
    public static final class ConnectionList {
        private final List<Connection> list;

        private ConnectionList(List<Connection> list) {
            // Copies the builder's list, so Connections added to the builder after build() do not
            // change this list.
            this.list = Collections.unmodifiableList(new ArrayList<>(list));
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * An empty list yields an empty array. Each entry is tag 0x0A (field 1, wire type 2), then
         * its length, then its bytes, so an all-default Connection still takes a slot as 0A 00.
         */
        public byte[] toByteArray() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Connection connection : list) {
                byte[] bytes = connection.toByteArray();
                writeTag(out, 1, 2);
                writeVarint(out, bytes.length);
                out.write(bytes, 0, bytes.length);
            }
            return out.toByteArray();
        }

        public static final class Builder {
            private final List<Connection> list = new ArrayList<>();

            public Builder addAllList(Iterable<? extends Connection> values) {
                for (Connection value : values) {
                    list.add(value);
                }
                return this;
            }

            public ConnectionList build() {
                return new ConnectionList(list);
            }
        }
    }

    private static void writeTag(ByteArrayOutputStream out, int field, int wireType) {
        // The field number goes in the high bits and the wire type in the low three: field 4 as a
        // string (type 2) gives (4 << 3) | 2 = 34, the single byte 0x22.
        writeVarint(out, (field << 3) | wireType);
    }

    /** int32 values are written as 64-bit varints, so a negative value takes ten bytes. */
    private static void writeVarint(ByteArrayOutputStream out, long value) {
        // Emits seven bits at a time, low bits first, with the top bit set while more bytes
        // follow: 300 is written as 0xAC then 0x02.
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            // The unsigned shift brings a negative value to zero after ten rounds, so the loop
            // ends.
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static void writeInt(ByteArrayOutputStream out, int field, int value) {
        // Skipping zero matches the proto3 default, so a reader of the missing field gets 0.
        if (value != 0) {
            writeTag(out, field, 0);
            writeVarint(out, value);
        }
    }

    private static void writeString(ByteArrayOutputStream out, int field, String value) {
        // A null or empty string is left out, the same as the default "" that the builder starts
        // with.
        if (value != null && !value.isEmpty()) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            writeTag(out, field, 2);
            // The length counts UTF-8 bytes, not chars: "é" has length 2.
            writeVarint(out, bytes.length);
            out.write(bytes, 0, bytes.length);
        }
    }
}
