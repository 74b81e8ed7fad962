/*
 * Parcelable topic value whose identity is its name alone. The Parcel constructor and
 * writeToParcel share one layout: the name, the priority, then the QoS map written as a count
 * followed by key/value string pairs. A count of -1 stands for a null map.
 */
package com.oplus.onet.dbs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A DBS topic: its name, a priority and the quality-of-service options (string pairs) it is
 * published or subscribed with. Topics are the same when their names are.
 */
public class ONetTopic implements Parcelable {
    private final String name;
    private final int priority;
    /**
     * Not final, because setQosOption can replace it after construction; it may be null.
     */
    private Map<String, String> qosOption;

    public ONetTopic(String name, int priority) {
        this(name, priority, null);
    }

    public ONetTopic(String name, int priority, Map<String, String> qosOption) {
        this.name = name;
        this.priority = priority;
        this.qosOption = qosOption;
    }

    protected ONetTopic(Parcel in) {
        name = in.readString();
        priority = in.readInt();
        int size = in.readInt();
        // A negative count means the writer had a null map, which keeps null apart from an empty
        // map (count 0).
        if (size < 0) {
            qosOption = null;
        } else {
            qosOption = new HashMap<>();
            for (int i = 0; i < size; i++) {
                qosOption.put(in.readString(), in.readString());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(priority);
        if (qosOption == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(qosOption.size());
            // For {"a":"b"} this writes 1, "a", "b" after the name and priority; the reader puts
            // the pairs back into a HashMap, so entry order is not kept.
            for (Map.Entry<String, String> entry : qosOption.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ONetTopic> CREATOR = new Creator<ONetTopic>() {
        @Override
        public ONetTopic createFromParcel(Parcel in) {
            return new ONetTopic(in);
        }

        @Override
        public ONetTopic[] newArray(int size) {
            return new ONetTopic[size];
        }
    };

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public Map<String, String> getQosOption() {
        return qosOption;
    }

    public void setQosOption(Map<String, String> qosOption) {
        this.qosOption = qosOption;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Priority and QoS are ignored, so two topics named "x" with priorities 1 and 2 are equal
        // and collide as keys in a set or map; hashCode follows the same rule.
        return obj instanceof ONetTopic && Objects.equals(name, ((ONetTopic) obj).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return "ONetTopic{name='" + name + "', priority=" + priority + ", qosOption=" + qosOption + '}';
    }
}
