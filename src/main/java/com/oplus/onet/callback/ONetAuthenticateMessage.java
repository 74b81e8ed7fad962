package com.oplus.onet.callback;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The authenticate request of a peer, as the accessory framework gave it to the advertiser, handed on to
 * the app's IONetAdvertiseCallback.onRequestAuthenticate. It carries the framework's message itself.
 */
public class ONetAuthenticateMessage implements Parcelable {
    private final Parcelable mMessage;

    public ONetAuthenticateMessage(Parcelable message) {
        mMessage = message;
    }

    protected ONetAuthenticateMessage(Parcel in) {
        mMessage = in.readParcelable(ONetAuthenticateMessage.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mMessage, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ONetAuthenticateMessage> CREATOR = new Creator<ONetAuthenticateMessage>() {
        @Override
        public ONetAuthenticateMessage createFromParcel(Parcel in) {
            return new ONetAuthenticateMessage(in);
        }

        @Override
        public ONetAuthenticateMessage[] newArray(int size) {
            return new ONetAuthenticateMessage[size];
        }
    };

    public Parcelable getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "ONetAuthenticateMessage{" + mMessage + '}';
    }
}
