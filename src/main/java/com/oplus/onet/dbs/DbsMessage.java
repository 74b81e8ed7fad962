/*
 * Carries one message across binder as a Parcelable; its fields are fixed at construction except
 * for the sender. Builder collects the fields through chained setters, and build() hands them to
 * the private constructor. The Parcel constructor rebuilds an instance by reading the fields in
 * exactly the order writeToParcel writes them, and CREATOR exposes that constructor to the Parcel
 * machinery.
 */
package com.oplus.onet.dbs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * A DBS message: its topic, type ("msg_normal_topic_data", "msg_file", or the service's own
 * file-transfer and topic-sync types), payload (text, a file Uri, or topic sets), priority
 * (publish accepts 96-127), the devices it goes from and to, extra string pairs and the id of the
 * operation (file transfer) it belongs to. Built with Builder.
 */
public class DbsMessage implements Parcelable {
    private final ONetTopic topic;
    private final String type;
    private final Object payload;
    private final int priority;
    private final String toDevice;
    /**
     * Not final, so setFromDevice can fill in the sender after the message is built or received.
     */
    private String fromDevice;
    private final Map<String, String> extra;
    private final String operationId;

    private DbsMessage(Builder builder) {
        topic = builder.topic;
        type = builder.type;
        payload = builder.payload;
        priority = builder.priority;
        toDevice = builder.toDevice;
        fromDevice = builder.fromDevice;
        // The builder's map is stored as is, so later changes to that map show up in this message
        // and in any other message built from the same builder.
        extra = builder.extra;
        operationId = builder.operationId;
    }

    @SuppressWarnings("unchecked")
    protected DbsMessage(Parcel in) {
        topic = in.readTypedObject(ONetTopic.CREATOR);
        type = in.readString();
        // payload goes through writeValue and readValue, so it must be a type Parcel.writeValue
        // supports, such as a String or a Parcelable; anything else makes writeToParcel throw a
        // RuntimeException. The class loader of DbsMessage is passed so that Parcelables in this
        // package can be resolved.
        payload = in.readValue(DbsMessage.class.getClassLoader());
        priority = in.readInt();
        toDevice = in.readString();
        fromDevice = in.readString();
        // readHashMap produces a HashMap, or null when a null map was written, whatever Map type
        // the sender used.
        extra = in.readHashMap(String.class.getClassLoader());
        operationId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor one for one, so a new field has to be
        // added at the same position in both.
        dest.writeTypedObject(topic, flags);
        dest.writeString(type);
        dest.writeValue(payload);
        dest.writeInt(priority);
        dest.writeString(toDevice);
        dest.writeString(fromDevice);
        dest.writeMap(extra);
        dest.writeString(operationId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DbsMessage> CREATOR = new Creator<DbsMessage>() {
        @Override
        public DbsMessage createFromParcel(Parcel in) {
            return new DbsMessage(in);
        }

        @Override
        public DbsMessage[] newArray(int size) {
            return new DbsMessage[size];
        }
    };

    public ONetTopic getTopic() {
        return topic;
    }

    public String getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }

    public int getPriority() {
        return priority;
    }

    public String getToDevice() {
        return toDevice;
    }

    public String getFromDevice() {
        return fromDevice;
    }

    public void setFromDevice(String fromDevice) {
        this.fromDevice = fromDevice;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public String getOperationId() {
        return operationId;
    }

    @Override
    public String toString() {
        return "DbsMessage{topic=" + topic + ", type='" + type + "', payload=" + payload + ", priority=" + priority
                + ", toDevice='" + toDevice + "', fromDevice='" + fromDevice + "', extra=" + extra
                + ", operationId='" + operationId + "'}";
    }

    /**
     * The fields are public as well as settable, and priority has no setter, so a priority other
     * than 96 is set by assigning the field.
     */
    public static class Builder {
        public ONetTopic topic;
        public String type;
        public Object payload;
        /**
         * The lowest priority publish accepts.
         */
        public int priority = 96;
        public String toDevice;
        public String fromDevice;
        public Map<String, String> extra;
        public String operationId;

        public Builder setTopic(ONetTopic topic) {
            this.topic = topic;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setPayload(Object payload) {
            this.payload = payload;
            return this;
        }

        public Builder setToDevice(String toDevice) {
            this.toDevice = toDevice;
            return this;
        }

        public Builder setFromDevice(String fromDevice) {
            this.fromDevice = fromDevice;
            return this;
        }

        public Builder setExtra(Map<String, String> extra) {
            this.extra = extra;
            return this;
        }

        public Builder setOperationId(String operationId) {
            this.operationId = operationId;
            return this;
        }

        /**
         * No field is checked, so a message with a null topic, type or payload is built as is.
         */
        public DbsMessage build() {
            return new DbsMessage(this);
        }
    }
}
