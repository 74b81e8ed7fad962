/*
 * Carries a version number and a bundle of named values between processes. setValue chooses the
 * bundle's put method from the value's runtime type. The Parcel constructor puts an empty bundle
 * in place of a missing one, so values is never null.
 */
package com.oplus.onet.obcommon;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The Wi-Fi configuration values IWifiSupport hands to its client: the protocol version the client
 * announced and the requested WifiConfiguration fields by name.
 */
public final class WifiConfig implements Parcelable {
    public int version;
    public final Bundle values;

    public WifiConfig() {
        this.values = new Bundle();
    }

    private WifiConfig(Parcel in) {
        this.version = in.readInt();
        Bundle read = in.readBundle(WifiConfig.class.getClassLoader());
        // readBundle gives null when a null bundle was written; the empty bundle keeps values
        // usable after unparcelling.
        this.values = read != null ? read : new Bundle();
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /** Stores the value of a field; a null value is stored (as null) only when keepNull is set. */
    public void setValue(String name, Object value, boolean keepNull) {
        // Without keepNull, an existing entry of that name is left as it was rather than removed.
        if (value == null) {
            if (keepNull) {
                values.putString(name, null);
            }
        } else if (value instanceof String) {
            values.putString(name, (String) value);
        } else if (value instanceof Integer) {
            values.putInt(name, (Integer) value);
        } else if (value instanceof Boolean) {
            values.putBoolean(name, (Boolean) value);
        } else if (value instanceof Long) {
            values.putLong(name, (Long) value);
        } else if (value instanceof Serializable) {
            values.putSerializable(name, (Serializable) value);
        } else {
            values.putString(name, String.valueOf(value));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeBundle(values);
    }

    public static final Creator<WifiConfig> CREATOR = new Creator<WifiConfig>() {
        @Override
        public WifiConfig createFromParcel(Parcel in) {
            return new WifiConfig(in);
        }

        @Override
        public WifiConfig[] newArray(int size) {
            return new WifiConfig[size];
        }
    };
}
