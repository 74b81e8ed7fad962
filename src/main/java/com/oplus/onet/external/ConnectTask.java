/*
 * Starts an AP connection for one device through ONetLinkManager. Type 0 only re-posts itself as
 * type 1 onto the OafRequest's handler thread, and any other type performs the connect on the
 * thread it runs on. A failed remote call is reported through the request's callback, which must
 * be a RequestManagerCallback.
 */
package com.oplus.onet.external;

import android.content.Context;
import android.os.RemoteException;

import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.link.ONetConnectOption;
import com.oplus.onet.link.ONetLinkManager;

import app.debug.AppUtils;

/**
 * connect器
 * 类型0：切换到OafRequest的线程后再连接；其他类型：直接连接
 */
public final class ConnectTask implements Runnable {
    public final int mType;
    public final OafRequest mManager;
    public final ONetDevice mDevice;
    public final Context mContext;

    public ConnectTask(final OafRequest manager, final ONetDevice device, Context context, int type) {
        mType = type;
        mManager = manager;
        mDevice = device;
        mContext = context;
    }

    @Override
    public void run() {
        switch (mType) {
            case 0:
                if (mDevice != null) {
                    // With type 0 and a null device nothing is posted, so no connect is attempted.
                    mManager.handler.post(new ConnectTask(mManager, mDevice, mContext, 1));
                }
                return;
            default:
                final ONetConnectOption option = new ONetConnectOption(16);
                option.setChannelType(0);

                try {
                    AppUtils.logDebug("AFRequest",
                            "Start internal AP logic [13.1.112]connect:" + mDevice);
                    // Only RemoteException is caught and reported as -2; runtime exceptions
                    // propagate to the handler thread.
                    ONetLinkManager.InstanceHolder.INSTANCE.connect(mContext, mDevice, option);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    ((RequestManagerCallback) mManager.callback).reportError(-2);
                }
                return;
        }
    }
}
