/*
 * Tracks outgoing AP connection requests and reacts to link manager events for them. The
 * constructor starts a dedicated HandlerThread whose handler runs connect and retry work, and
 * createDeviceFromIntent turns broadcast extras into an ONetDevice. registerLinkManager installs
 * an ILinkManager that reads and changes requestMap, always under the map's own lock. On error
 * -1126 a request keyed by its AP IP is retried after 90 s, then 360 s, then dropped. Once the map
 * is empty on a connect event, the thread is quit and the owning RequestManager forgets this
 * instance.
 */
package com.oplus.onet.external;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.DirectConnectOption;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.link.ONetLinkManager;
import com.oplus.onet.link.ONetPeer;
import com.oplus.onet.manager.ONetCoreManager;

import util.ByteArrayUtils;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import app.codec.HexUtils2;

import java.util.ArrayList;
import java.util.HashMap;

public final class OafRequest {

    private static final String TAG = "AFRequest";
    /**
     * Delays are in milliseconds: 90000 before the first retry and 360000 before the second.
     */
    private static final int FIRST_RETRY_DELAY = 90 * 1000;
    private static final int SECOND_RETRY_DELAY = 360 * 1000;

    /**
     * 按ip保存连接请求，如果连接失败根据重试次数调用scheduleRetry方法。
     */
    public final HashMap<String, RequestWrapper> requestMap = new HashMap<>();
    /**
     * Cast to RequestManagerCallback on every error path, so it must hold one before any error can
     * be reported.
     */
    public RequestCallback callback = null;
    /**
     * Stays null if the looper could not be obtained; scheduleRetry and ConnectTask post on it
     * without checking.
     */
    public Handler handler = null;


    public OafRequest() {
        // getLooper blocks until the started thread has prepared its looper, which is why start
        // must come first.
        final HandlerThread startCmdThread = new HandlerThread("oaf_request_connect");
        startCmdThread.start();
        final Looper looper = startCmdThread.getLooper();
        if (looper != null) {
            handler = new Handler(looper);
        }
    }

    /**
     * Requires a non-empty provider IP, a non-empty device ID and at least one ksc alias;
     * otherwise it reports -1 and returns null. It does the same when creating the base device
     * fails remotely.
     */
    public final ONetDevice createDeviceFromIntent(Intent intent) {
        String ipAddress = ByteArrayUtils.getStringExtra(intent, "extra_provider_ip");
        String deviceId = ByteArrayUtils.getStringExtra(intent, "extra_device_id");
        ArrayList<String> kscAlias;
        if (intent != null) {
            try {
                // Any exception while reading the list is logged and treated as a missing list,
                // which then fails the check below.
                kscAlias = intent.getStringArrayListExtra("extra_ksc_alias");
            } catch (Exception e) {
                AppUtils.logDebug("IntentUtil", e.toString());
                kscAlias = null;
            }
        } else {
            kscAlias = null;
        }

        if (TextUtils.isEmpty(ipAddress) || TextUtils.isEmpty(deviceId)
            || kscAlias == null || kscAlias.size() <= 0) {
            AppUtils.logError(TAG,
                "Invalid params, ip:" + DebugFormatter.formatString(ipAddress) + ", id:"
                    + DebugFormatter.formatString(deviceId));
            ((RequestManagerCallback) callback).reportError(-1);
            return null;
        }

        int majorType;
        if (intent != null) {
            try {
                // A missing or unreadable major type falls back to 0.
                majorType = intent.getIntExtra("extra_major_type", 0);
            } catch (Exception e) {
                AppUtils.logDebug("IntentUtil", e.toString());
                majorType = 0;
            }
        } else {
            majorType = 0;
        }

        final ONetDevice device;
        try {
            device = ONetCoreManager.getInstance().createDefaultDeviceWithType(majorType);
        } catch (RemoteException e) {
            AppUtils.logError(TAG, "createDefaultDevice, RemoteException=" + e);
            ((RequestManagerCallback) callback).reportError(-1);
            return null;
        }

        DirectConnectOption.Builder builder = new DirectConnectOption.Builder();
        builder.ip = ipAddress;
        // Only the first alias in the list is used.
        builder.deviceKscAlias = kscAlias.get(0);
        builder.dvd = deviceId;
        device.setDirectConnectOption(new DirectConnectOption(builder));
        // The device ID string is hex-decoded into the device's byte ID, while the raw string is
        // kept as the option's dvd.
        device.setDeviceId(HexUtils2.hexToBytes(deviceId));
        return device;
    }

    /**
     * Registers an ILinkManager under the calling process ID; its callbacks update this request's
     * map and, when all requests are done, the RequestManager reached through the callback.
     */
    public static void registerLinkManager(final OafRequest request, final Context context) {
        ONetLinkManager.InstanceHolder.INSTANCE.registerCallback(
            context,
            Binder.getCallingPid(),
            new ILinkManager() {
                @Override
                public void onDeviceConnected(ONetDevice device, Bundle bundle) {
                    // The finished request is found by the peer's AP IP, the same key used in
                    // requestMap. A null device or peer, or an empty IP, removes nothing.
                    if (device != null) {
                        ONetPeer peer = device.getPeer();
                        if (peer != null) {
                            String wifiAddress = peer.getApIpAddress();
                            if (!TextUtils.isEmpty(wifiAddress)) {
                                synchronized (request.requestMap) {
                                    request.requestMap.remove(wifiAddress);
                                }
                            }
                        }
                    }

                    // Emptiness is checked on every connect event, even when nothing was removed
                    // above.
                    boolean isDone;
                    synchronized (request.requestMap) {
                        isDone = (request.requestMap.size() == 0);
                    }
                    RequestManagerCallback managerCallback = (RequestManagerCallback) request.callback;
                    AppUtils.logDebug("RequestManager", "It's all request done:" + isDone);
                    if (isDone) {
                        if (request.handler != null) {
                            // quitSafely lets messages already due run but drops delayed ones, so
                            // any retry still waiting is discarded.
                            request.handler.getLooper().quitSafely();
                        }
                        // Clearing this makes the next accepted broadcast create a fresh
                        // OafRequest with a new thread.
                        managerCallback.manager.requestManager = null;
                    }
                }

                @Override
                public void onLinkManagerReady() {
                }

                @Override
                public void onDeviceDisconnected(ONetDevice device, Bundle bundle) {
                }

                @Override
                public void onError(ONetDevice device, int errorCode, Bundle bundle) {
                    logging.ErrorLogger.logWarn("Error:", errorCode, TAG);
                    boolean reported = false;
                    if (errorCode == -1126) {
                        // This path assumes a non-null device.
                        ONetPeer peer = device.getPeer();
                        if (peer == null) {
                            AppUtils.logError(TAG, "Invalid peer");
                            reported = false;
                        } else {
                            String ipAddress = peer.getApIpAddress();
                            if (TextUtils.isEmpty(ipAddress)) {
                                AppUtils.logError(TAG, "Invalid ipAddress");
                                reported = false;
                            } else {
                                synchronized (request.requestMap) {
                                    RequestWrapper requestWrapper = request.requestMap.get(ipAddress);
                                    AppUtils.logDebug(TAG, "retryConnectDevice ipAddress=" + ipAddress
                                        + ", requestWrapper=" + requestWrapper + ", mRequestMap=" + request.requestMap);
                                    if (requestWrapper != null && requestWrapper.mDevice != null) {
                                        // Trace: the first -1126 sees count 0, schedules a retry
                                        // in 90000 ms and sets the count to 1, with no report. The
                                        // second schedules 360000 ms and sets it to 2. The third
                                        // removes the entry and, since nothing was scheduled,
                                        // reports -1126.
                                        int reConnectNum = requestWrapper.mReconnectNum;
                                        if (reConnectNum == 0) {
                                            request.scheduleRetry(requestWrapper.mDevice,
                                                requestWrapper.mRetryRunnable, FIRST_RETRY_DELAY);
                                            requestWrapper.mReconnectNum++;
                                            reported = true;
                                        } else if (reConnectNum == 1) {
                                            request.scheduleRetry(requestWrapper.mDevice,
                                                requestWrapper.mRetryRunnable, SECOND_RETRY_DELAY);
                                            requestWrapper.mReconnectNum++;
                                            reported = true;
                                        } else {
                                            // reported stays false here, so the error is passed on
                                            // after the entry is dropped.
                                            request.requestMap.remove(ipAddress);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (errorCode == 20001) {
                        // 清除所有请求后上报错误
                        synchronized (request.requestMap) {
                            // Every pending request is forgotten, so a later -1126 finds no
                            // wrapper and is reported directly.
                            request.requestMap.clear();
                        }
                        ((RequestManagerCallback) request.callback).reportError(errorCode);
                        return;
                    }
                    // Reached for -1126 when no retry was scheduled, and for every code other than
                    // -1126 and 20001.
                    if (!reported) {
                        ((RequestManagerCallback) request.callback).reportError(errorCode);
                    }
                }

                @Override
                public int onPairTypeReceived(ONetDevice device, int supportedConnectionTypes) {
                    logging.ErrorLogger.logValue(" supportedConnectionType : ", supportedConnectionTypes, TAG);
                    // 支持AP时选择AP连接
                    if ((supportedConnectionTypes & 0x400) != 0) {
                        AppUtils.logInfo(TAG, "onPairTypeReceived choose AP");
                        return 1024;
                    } else {
                        return 0;
                    }
                }

                @Override
                public byte[] onPairData(int channelType, int requestId, Bundle bundle) {
                    return new byte[0];
                }

                @Override
                public void onDormant(ONetDevice device, boolean isDormant, Bundle data) {
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            });
    }

    /**
     * Reposts the wrapper's stored runnable on this request's handler thread after the delay in
     * milliseconds; earlier posts of the same runnable are not removed.
     */
    public final void scheduleRetry(ONetDevice device, Runnable runnable, int delay) {
        handler.postDelayed(runnable, delay);
        AppUtils.logDebug(TAG,
            "retryConnect device=" + device + " in " + delay + "ms later");
    }
}
