// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** A result or request the framework hands to a callback: a code and its extras; it crosses binders as a parcel. */
public class Message implements Parcelable {
    private final int code;
    private final Bundle bundle;

    public Message(int code, Bundle bundle) {
        this.code = code;
        this.bundle = bundle;
    }

    protected Message(Parcel in) {
        code = in.readInt();
        bundle = in.readBundle(Message.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCode() { return code; }
    public Bundle getBundle() { return bundle; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", bundle=" + bundle + "}";
    }
}
