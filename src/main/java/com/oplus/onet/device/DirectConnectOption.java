/*
 * Parcelable holder of the nine strings a direct connect needs, copied once from a Builder's
 * public fields and only read after that. The Parcel constructor reads the nine values in the same
 * order writeToParcel writes them. toString shows only whether the identifying values are present
 * and omits the secret ones.
 */
package com.oplus.onet.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a direct connect (without a scan) needs: the peer's dvd and addresses, its KSC pair and
 * the Wi-Fi P2P group to join. Filled from a QR code or a pad's connect message through Builder.
 */
public class DirectConnectOption implements Parcelable {
    private final String mDvd;
    private final String mMacAddress;
    private final String mAdvFreq;
    private final String mKscAlias;
    private final String mDeviceKsc;
    private final String mSsid;
    private final String mPassWord;
    private final String mRemoteIp;
    private final String mName;

    /**
     * Builder field names differ from the getters: deviceMac goes to mMacAddress, passphrase to
     * mPassWord and ip to mRemoteIp. No field is checked, so any of them may be null.
     */
    public DirectConnectOption(Builder builder) {
        mDvd = builder.dvd;
        mMacAddress = builder.deviceMac;
        mAdvFreq = builder.advFreq;
        mKscAlias = builder.deviceKscAlias;
        mDeviceKsc = builder.deviceKsc;
        mSsid = builder.ssid;
        mPassWord = builder.passphrase;
        mRemoteIp = builder.ip;
        mName = builder.name;
    }

    /**
     * Read order must match writeToParcel exactly; a swapped pair would put one string into the
     * other's field without any error, for example the SSID into the passphrase.
     */
    protected DirectConnectOption(Parcel in) {
        mDvd = in.readString();
        mMacAddress = in.readString();
        mAdvFreq = in.readString();
        mKscAlias = in.readString();
        mDeviceKsc = in.readString();
        mSsid = in.readString();
        mPassWord = in.readString();
        mRemoteIp = in.readString();
        mName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDvd);
        dest.writeString(mMacAddress);
        dest.writeString(mAdvFreq);
        dest.writeString(mKscAlias);
        dest.writeString(mDeviceKsc);
        dest.writeString(mSsid);
        dest.writeString(mPassWord);
        dest.writeString(mRemoteIp);
        dest.writeString(mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DirectConnectOption> CREATOR = new Creator<DirectConnectOption>() {
        @Override
        public DirectConnectOption createFromParcel(Parcel in) {
            return new DirectConnectOption(in);
        }

        @Override
        public DirectConnectOption[] newArray(int size) {
            return new DirectConnectOption[size];
        }
    };

    public String getDvd() {
        return mDvd;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getAdvFreq() {
        return mAdvFreq;
    }

    public String getKscAlias() {
        return mKscAlias;
    }

    public String getDeviceKsc() {
        return mDeviceKsc;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getPassWord() {
        return mPassWord;
    }

    public String getRemoteIp() {
        return mRemoteIp;
    }

    public String getName() {
        return mName;
    }

    /**
     * Secrets (KSC, passphrase) are left out.
     */
    @Override
    public String toString() {
        // dvd, mac, KSC alias and remote IP appear only as true or false for being non-null, while
        // advFreq, ssid and name print as they are.
        return "DirectConnectOption{dvd=" + (mDvd != null) + ", mac=" + (mMacAddress != null) + ", advFreq=" + mAdvFreq
                + ", kscAlias=" + (mKscAlias != null) + ", ssid=" + mSsid + ", remoteIp=" + (mRemoteIp != null)
                + ", name=" + mName + '}';
    }

    /**
     * A plain field holder with no setters and no build(): callers assign the fields and pass the
     * builder to the public constructor. That constructor reads the fields once, so later changes
     * to the builder do not reach an option already built.
     */
    public static class Builder {
        public String dvd;
        public String deviceMac;
        public String advFreq;
        public String deviceKscAlias;
        public String deviceKsc;
        public String ssid;
        public String passphrase;
        public String ip;
        public String name;
    }
}
