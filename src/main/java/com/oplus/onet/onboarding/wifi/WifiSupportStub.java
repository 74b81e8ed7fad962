package com.oplus.onet.onboarding.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import app.debug.AppUtils;
import app.handshake.HandshakeContext;
import com.oplus.onet.obcommon.IServerCallback;
import com.oplus.onet.obcommon.IWifiSupport;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The IWifiSupport binder WifiSupportService hands out: Stub.onTransact does the work on the fields
 * below. Code 1 (after the capability authentication) starts the Ukey2 handshake in the
 * process-wide HandshakeContext, code 2 finishes it and UkeyListener keeps the session keys.
 */
public class WifiSupportStub extends IWifiSupport.Stub {
    private static final String TAG = "WifiSupportStub";

    public final Context context;
    // The protocol version the client announced in code 1.
    public int version;
    // The callback of code 1, which gets the handshake's next message.
    public IServerCallback authCallback;
    // The callback of code 2.
    public IServerCallback handshakeCallback;
    public final HandshakeContext handshakeContext = HandshakeContext.InstanceHolder.INSTANCE;
    public byte[] sessionKey;
    public byte[] sessionIv;

    public WifiSupportStub(Context context) {
        this.context = context;
        handshakeContext.listener = new UkeyListener(this);
    }

    /** The configured networks, or null when the caller may not read them. */
    public List<WifiConfiguration> getWifiConfigurations(WifiManager wifiManager) {
        try {
            return wifiManager.getConfiguredNetworks();
        } catch (SecurityException e) {
            AppUtils.logError(TAG, "getConfiguredNetworks: " + e.getMessage());
            return null;
        }
    }

    /** The public WifiConfiguration field of that name, or null when there is none. */
    public Object getConfigValue(WifiConfiguration configuration, String name) {
        try {
            Field field = WifiConfiguration.class.getField(name);
            return field.get(configuration);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            AppUtils.logWarn(TAG, "no WifiConfiguration field " + name);
            return null;
        }
    }

    public static final class UkeyListener implements HandshakeContext.HandshakeListener {
        public final WifiSupportStub stub;

        public UkeyListener(WifiSupportStub stub) {
            this.stub = stub;
        }

        /** The finished handshake's session key and IV. */
        public void onSessionKeys(byte[] key, byte[] iv) {
            stub.sessionKey = key;
            stub.sessionIv = iv;
            AppUtils.logInfo(TAG, "onSessionKeys: session keys set");
        }
    }
}
