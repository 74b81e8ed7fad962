/*
 * Holds one queued connection request: the device, connect option, client callback, flags and
 * timing. Requests are created through LinkRequestBuilder, which rejects any that lack required
 * fields. Equality and hashing use only the request type, the device and the connection type, so
 * two requests for the same device and type count as duplicates even when they come from different
 * clients.
 */
package com.oplus.onet.link;

import android.content.Context;
import android.os.BaseBundle;
import android.os.SystemClock;

import app.codec.HexUtils2;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.ONetInternalDevice;
import app.debug.AppUtils;
import app.debug.DebugFormatter;

import java.util.Arrays;
import java.util.Objects;

public final class LinkRequest {
    /**
     * The time fields are in elapsedRealtime milliseconds. mRequestTime is set at construction,
     * and the other two stay 0 until they are assigned.
     */
    public long mRequestDoneTime;
    public long mRequestTime;
    public int mRetryCount;
    public long mStartProcessingTime;
    public final int mClientId;
    public final ILinkManager mConnectCallback;
    public final ONetConnectOption mConnectOption;
    public final String mClientName;
    public final byte mRequestType;
    public final ONetInternalDevice mDevice;
    public final Context mContext;
    public String mDescription;
    public boolean mEnabled;
    /**
     * Bit 0 marks the request as cancelled.
     */
    public int mFlags = 0;
    /**
     * How far the request has got (1..5); a timeout reports it as error -8001..-8005.
     */
    public int mStage;

    public LinkRequest(LinkRequestBuilder builder) {
        this.mStartProcessingTime = 0L;
        this.mRequestTime = 0L;
        this.mRequestDoneTime = 0L;
        this.mContext = builder.mContext;
        this.mRequestType = builder.mRequestType;
        this.mDevice = builder.mDevice;
        this.mConnectOption = builder.mConnectOption;
        this.mClientId = builder.mClientId;
        this.mConnectCallback = builder.mConnectCallback;
        this.mClientName = builder.mClientName;
        this.mRequestTime = SystemClock.elapsedRealtime();
        this.mEnabled = builder.mEnabled;
        this.mDescription = builder.mDescription;
    }

    /**
     * A request type of 0 marks a request for a discovered device.
     */
    public boolean isDiscovered() {
        return this.mRequestType == 0;
    }

    public boolean isCancelled() {
        return (this.mFlags & 1) != 0;
    }

    /**
     * For a device created with creationType 1, the dvd comes from the hex string under
     * "onet_direct_connect_key_device_id" in its customized data, and a missing bundle means no
     * match. Otherwise the device's own dvd is used.
     */
    public boolean matches(String advTag, byte[] advDvd, int connectionType) {
        String tag = this.mDevice.getTag();
        int creationType = this.mDevice.getCreationType();
        byte[] dvd = null;
        if (creationType == 1) {
            BaseBundle bundle = this.mDevice.getCustomizedData();
            if (bundle == null) {
                AppUtils.logDebug("LinkRequest", "error: Artificial case, bundle=null");
                return false;
            }
            String advDvdUtf = bundle.getString("onet_direct_connect_key_device_id");
            dvd = HexUtils2.hexToBytes(advDvdUtf);
            AppUtils.logDebug("LinkRequest", "Artificial dvd=" + advDvdUtf);
        } else {
            byte[] dvd2 = this.mDevice.getDvd();
            AppUtils.logDebug("LinkRequest", "Discovered dvd=" + DebugFormatter.formatBytes(dvd2));
            dvd = dvd2;
        }
        // A match needs the tag or the dvd to be equal, and in every case the same connection
        // type. Two null dvds count as equal under Arrays.equals.
        return (advTag.equals(tag) || Arrays.equals(advDvd, dvd)) && connectionType == this.mConnectOption.getConnectionType();
    }

    public boolean equals(Object aObject) {
        if (this == aObject) {
            return true;
        }
        if (!(aObject instanceof LinkRequest)) {
            return false;
        }
        LinkRequest linkReq = (LinkRequest) aObject;
        // A request whose device is null equals only itself.
        return this.mRequestType == linkReq.mRequestType && this.mDevice != null && this.mDevice.equals(linkReq.mDevice) && this.mConnectOption.getConnectionType() == linkReq.mConnectOption.getConnectionType();
    }

    public int hashCode() {
        // This uses the same three values as equals, so equal requests hash alike.
        return Objects.hash(Byte.valueOf(this.mRequestType), this.mDevice, Integer.valueOf(this.mConnectOption.getConnectionType()));
    }

    @Override // java.lang.Object
    public String toString() {
        return "LinkRequest{mContext=" + this.mContext + ", mRequestType=" + ((int) this.mRequestType) + ", mDevice=" + this.mDevice + ", mConnectOption=" + this.mConnectOption + ", mClientId=" + this.mClientId + ", mClientName='" + this.mClientName + "', mConnectCallback=" + this.mConnectCallback + ", mFlags=" + this.mFlags + ", mStartProcessingTime=" + this.mStartProcessingTime + ", mRequestTime=" + this.mRequestTime + ", mRequestDoneTime=" + this.mRequestDoneTime + '}';
    }

    public static final class LinkRequestBuilder {
        public byte mRequestType;
        public Context mContext;
        public int mClientId;
        public ILinkManager mConnectCallback;
        public ONetConnectOption mConnectOption;
        public String mClientName;
        public ONetInternalDevice mDevice;
        public boolean mEnabled;
        /**
         * This default is what AccessoryErrorTask falls back to when no request is queued.
         */
        public String mDescription = "no_description";
        /**
         * Set for a request ONet raises itself rather than a client.
         */
        public boolean mInnerRequest;

        public LinkRequest build() {
            AppUtils.logDebug("LinkRequest", "mConnectCallback " + this.mConnectCallback + " ; mConnectOption " + this.mConnectOption + ";mDevice  " + this.mDevice);
            // A client id of 0 counts as missing. Any missing required field throws
            // NullPointerException; the context and client name are not checked.
            if (this.mConnectCallback == null || this.mConnectOption == null || this.mClientId == 0 || this.mDevice == null) {
                AppUtils.logError("LinkRequest", "Invalid parameters");
                throw new NullPointerException();
            }
            return new LinkRequest(this);
        }
    }
}
