/*
 * Parcelable carrier for an error number, the peer's account type and a session key byte array.
 * writeToParcel and the Parcel constructor use the same field order.
 */
package com.oplus.ndsf.common;

import android.os.Parcel;
import android.os.Parcelable;

// 封装返回结果
public class SessionResult implements Parcelable {
    public int errorNum;
    public int peerAccountType;
    public byte[] sessionKey;

    public SessionResult(int errorNum, int peerAccountType, byte[] sessionKey) {
        this.errorNum = errorNum;
        this.peerAccountType = peerAccountType;
        this.sessionKey = sessionKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorNum);
        dest.writeInt(peerAccountType);
        dest.writeByteArray(sessionKey);
    }

    /**
     * Reads in write order, two ints and then the array. Changing one side without the other
     * shifts every later field; for example, swapping the ints would put peerAccountType into
     * errorNum.
     */
    public SessionResult(Parcel parcel) {
        errorNum = parcel.readInt();
        peerAccountType = parcel.readInt();
        sessionKey = parcel.createByteArray();
    }

    public static final Creator<SessionResult> CREATOR =
            new Creator<SessionResult>() {
                @Override
                public SessionResult createFromParcel(Parcel in) {
                    return new SessionResult(in);
                }

                @Override
                public SessionResult[] newArray(int size) {
                    return new SessionResult[size];
                }
            };
}
