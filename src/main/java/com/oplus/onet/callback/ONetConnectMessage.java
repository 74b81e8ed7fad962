package com.oplus.onet.callback;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The connect request of a peer, as the accessory framework gave it to the advertiser, handed on to
 * the app's IONetAdvertiseCallback.onRequestConnect. It carries the framework's message itself.
 */
public class ONetConnectMessage implements Parcelable {
    private final Parcelable mMessage;

    public ONetConnectMessage(Parcelable message) {
        mMessage = message;
    }

    protected ONetConnectMessage(Parcel in) {
        mMessage = in.readParcelable(ONetConnectMessage.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mMessage, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ONetConnectMessage> CREATOR = new Creator<ONetConnectMessage>() {
        @Override
        public ONetConnectMessage createFromParcel(Parcel in) {
            return new ONetConnectMessage(in);
        }

        @Override
        public ONetConnectMessage[] newArray(int size) {
            return new ONetConnectMessage[size];
        }
    };

    public Parcelable getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "ONetConnectMessage{" + mMessage + '}';
    }
}
