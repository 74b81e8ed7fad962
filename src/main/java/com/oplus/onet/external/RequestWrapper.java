/*
 * Per-IP state of one pending AP request: the device to connect, the runnable reposted on each
 * retry, and the count of retries scheduled. OafRequest's onError advances that count from 0 to 2
 * and drops the entry on the next error.
 */
package com.oplus.onet.external;

import com.oplus.onet.device.ONetDevice;

import app.debug.DebugFormatter;

public final class RequestWrapper {
    public ONetDevice mDevice;
    public final String mIpAddress;
    public int mReconnectNum = 0;
    public Runnable mRetryRunnable;

    public RequestWrapper(ONetDevice device, String ipAddress, Runnable retryRunnable) {
        mDevice = device;
        mIpAddress = ipAddress;
        mRetryRunnable = retryRunnable;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("RequestWrapper{");
        builder.append("mDevice=");
        builder.append(mDevice);
        builder.append(", mIpAddress='");
        // The IP goes through DebugFormatter instead of being printed raw.
        builder.append(DebugFormatter.formatString(mIpAddress));
        builder.append(", mReconnectNum=");
        builder.append(mReconnectNum);
        builder.append(", mRetryRunnable='");
        builder.append(mRetryRunnable);
        builder.append("}");
        return builder.toString();
    }
}
