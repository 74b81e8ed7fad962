/*
 * Binder service side of Wi-Fi onboarding. An authenticated caller runs a Ukey2 key exchange and
 * can read fields of saved Wi-Fi configurations. onTransact casts itself to WifiSupportStub, so
 * only that subclass can serve these calls. Call 1 authenticates the caller, records its version
 * and answers the first handshake message. Call 2 completes that handshake and hands the session
 * key and IV to the listener, so it must follow call 1. Call 3 returns a constant. Call 4 returns
 * requested fields of the connected network, and call 5 returns them for every saved network.
 */
package com.oplus.onet.obcommon;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.debug.AppUtils;
import app.handshake.HandshakeContext;

import com.google.security.cryptauth.lib.securegcm.D2DConnectionContext;
import com.google.security.cryptauth.lib.securegcm.Ukey2Handshake;
import com.google.security.cryptauth.lib.securegcm.d_2;
import com.oplus.ocs.authenticate.Authentication;
import com.oplus.onet.onboarding.wifi.WifiSupportStub;
import com.oplus.onet.onboarding.wifi.WifiSupportStub.UkeyListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public interface IWifiSupport extends IInterface {

    public abstract class Stub extends Binder implements IWifiSupport {

        public static class Proxy implements IWifiSupport {

            @Override
            public final IBinder asBinder() {
                return null;
            }
        }

        /**
         * Registers this object under the descriptor, so local lookups by that name find it.
         */
        public Stub() {
            attachInterface(this, "com.oplus.onet.obcommon.IWifiSupport");
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                WifiConfiguration connectedConfiguration = null;
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            if (code != 5) {
                                // Binder's interface transaction code, which is answered with the
                                // descriptor string.
                                if (code != 1598968902) {
                                    return super.onTransact(code, data, reply, flags);
                                }
                                reply.writeString("com.oplus.onet.obcommon.IWifiSupport");
                                return true;
                            }
                            data.enforceInterface("com.oplus.onet.obcommon.IWifiSupport");
                            // A leading int of 0 marks a null Bundle; otherwise the Bundle follows
                            // in the parcel.
                            Bundle bundle = data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null;
                            WifiSupportStub wifiSupportStub = (WifiSupportStub) this;
                            ArrayList<WifiConfig> arrayList = new ArrayList<>();
                            // params names the configuration fields to copy into each result.
                            ArrayList<String> stringArrayList = bundle.getStringArrayList("params");
                            WifiManager wifiManager = (WifiManager) wifiSupportStub.context.getSystemService("wifi");
                            if (wifiManager != null) {
                                List<WifiConfiguration> wifiConfigurations = wifiSupportStub.getWifiConfigurations(wifiManager);
                                // If either list is missing, the reply is an empty list rather
                                // than an error.
                                if (stringArrayList == null || wifiConfigurations == null) {
                                    AppUtils.logDebug("WifiSupportStub", "params is " + stringArrayList);
                                    AppUtils.logDebug("WifiSupportStub", "wifiConfigurations is " + wifiConfigurations);
                                } else {
                                    // Builds one WifiConfig per saved network, each holding every
                                    // requested field: three networks and two names give three
                                    // entries of two values each.
                                    for (WifiConfiguration wifiConfig2 : wifiConfigurations) {
                                        WifiConfig wifiConfig3 = new WifiConfig();
                                        // Each result carries the stub's version field, which call
                                        // 1 sets from the caller.
                                        wifiConfig3.setVersion(wifiSupportStub.version);
                                        for (int i = 0; i < stringArrayList.size(); i++) {
                                            String str = stringArrayList.get(i);
                                            wifiConfig3.setValue(str, wifiSupportStub.getConfigValue(wifiConfig2, str), true);
                                        }
                                        arrayList.add(wifiConfig3);
                                    }
                                }
                            } else {
                                AppUtils.logError("WifiSupportStub", "wifiManager Error!");
                            }
                            // An empty list is also returned when the Wi-Fi service is
                            // unavailable.
                            reply.writeNoException();
                            reply.writeTypedList(arrayList);
                            return true;
                        }
                        data.enforceInterface("com.oplus.onet.obcommon.IWifiSupport");
                        Bundle createFromParcel = data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null;
                        WifiSupportStub wifiSupportStub2 = (WifiSupportStub) this;
                        WifiConfig wifiConfig4 = new WifiConfig();
                        wifiConfig4.setVersion(wifiSupportStub2.version);
                        ArrayList<String> stringArrayList2 = createFromParcel.getStringArrayList("params");
                        WifiManager wifiManager2 = (WifiManager) wifiSupportStub2.context.getSystemService("wifi");
                        if (wifiManager2 != null) {
                            List<WifiConfiguration> wifiConfigurations2 = wifiSupportStub2.getWifiConfigurations(wifiManager2);
                            if (wifiConfigurations2 == null) {
                                AppUtils.logDebug("WifiSupportStub", "wifiConfigurations is " + wifiConfigurations2);
                            } else {
                                WifiInfo connectionInfo = wifiManager2.getConnectionInfo();
                                if (connectionInfo != null) {
                                    // Find the configuration of the currently connected network
                                    int networkId = connectionInfo.getNetworkId();
                                    Iterator<WifiConfiguration> it = wifiConfigurations2.iterator();
                                    while (it.hasNext()) {
                                        WifiConfiguration candidate = it.next();
                                        // Matches on networkId; if no saved configuration has the
                                        // connected id, connectedConfiguration stays null.
                                        if (candidate.networkId == networkId) {
                                            connectedConfiguration = candidate;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Without params or a match, the reply carries a WifiConfig with only
                            // its version set.
                            if (stringArrayList2 == null || connectedConfiguration == null) {
                                AppUtils.logDebug("WifiSupportStub", "params is " + stringArrayList2);
                                AppUtils.logDebug("WifiSupportStub", "wifiConfigurations is " + wifiConfigurations2);
                            } else {
                                for (int i2 = 0; i2 < stringArrayList2.size(); i2++) {
                                    String str2 = stringArrayList2.get(i2);
                                    wifiConfig4.setValue(str2, wifiSupportStub2.getConfigValue(connectedConfiguration, str2), true);
                                }
                            }
                        } else {
                            AppUtils.logError("WifiSupportStub", "wifiManager Error!");
                        }
                        reply.writeNoException();
                        // 1 marks a non-null parcelable; flag 1 is PARCELABLE_WRITE_RETURN_VALUE,
                        // because the object is a return value.
                        reply.writeInt(1);
                        wifiConfig4.writeToParcel(reply, 1);
                        return true;
                    }
                    data.enforceInterface("com.oplus.onet.obcommon.IWifiSupport");
                    reply.writeNoException();
                    // Returned without reading any arguments or state.
                    reply.writeInt(10000);
                    return true;
                }
                data.enforceInterface("com.oplus.onet.obcommon.IWifiSupport");
                byte[] createByteArray = data.createByteArray();
                // The callback binder is kept on the stub; asInterface gives null if the caller
                // passed no binder.
                IServerCallback asInterface = IServerCallback.Stub.asInterface(data.readStrongBinder());
                WifiSupportStub wifiSupportStub3 = (WifiSupportStub) this;
                wifiSupportStub3.handshakeCallback = asInterface;
                HandshakeContext handshakeContext = wifiSupportStub3.handshakeContext;
                Objects.requireNonNull(handshakeContext);
                try {
                    // Continues the responder handshake created by call 1 with the client's next
                    // message. Parsing, verification or key derivation failures are logged, and
                    // the reply still reports success.
                    handshakeContext.handshake.parseHandshakeMessage(createByteArray);
                    // Without a listener, the message is parsed but never verified or turned into
                    // keys.
                    if (handshakeContext.listener != null) {
                        handshakeContext.handshake.getVerificationString(2);
                        handshakeContext.handshake.verifyHandshake();
                        D2DConnectionContext connectionContext = handshakeContext.handshake.toConnectionContext();
                        byte[] ivSpec = handshakeContext.handshake.getIvSpec();
                        byte[] encoded = connectionContext.getDecodeKey().getEncoded();
                        // The first half of the decode key is handed over as session key
                        ((UkeyListener) handshakeContext.listener).onSessionKeys(Arrays.copyOfRange(encoded, 0, encoded.length / 2), ivSpec);
                    }
                } catch (Ukey2Handshake.AlertException | d_2 e) {
                    AppUtils.logError("UkeyServer", e.getLocalizedMessage());
                }
                reply.writeNoException();
                return true;
            }
            data.enforceInterface("com.oplus.onet.obcommon.IWifiSupport");
            String readString = data.readString();
            int readInt = data.readInt();
            byte[] createByteArray2 = data.createByteArray();
            IServerCallback asInterface2 = IServerCallback.Stub.asInterface(data.readStrongBinder());
            WifiSupportStub wifiSupportStub4 = (WifiSupportStub) this;
            // Stored before authentication, so even a rejected caller sets the version used by
            // calls 4 and 5.
            wifiSupportStub4.version = readInt;
            // Checks the caller named by the string read first against SYNERGY_CLIENT; a null or
            // empty result means rejection, which is only logged.
            byte[] authenticate = Authentication.authenticate(wifiSupportStub4.context, readString, "SYNERGY_CLIENT", false);
            if (authenticate == null || authenticate.length == 0) {
                AppUtils.logError("WifiSupportStub", "Authentication failure: ");
            } else {
                wifiSupportStub4.authCallback = asInterface2;
                HandshakeContext handshakeContext2 = wifiSupportStub4.handshakeContext;
                Objects.requireNonNull(handshakeContext2);
                try {
                    // A fresh P256/SHA-512 responder replaces any earlier handshake, so a repeated
                    // call 1 restarts the exchange.
                    handshakeContext2.handshake = Ukey2Handshake.forResponder(Ukey2Handshake.HandshakeCipher.P256_SHA512);
                    handshakeContext2.handshake.parseHandshakeMessage(createByteArray2);
                    // The responder's answer to the client's first message.
                    byte[] nextHandshakeMessage = handshakeContext2.handshake.getNextHandshakeMessage();
                    HandshakeContext.HandshakeListener handshakeListener = handshakeContext2.listener;
                    // The answer goes out as message 1 through the listener's stub callback, not
                    // through the binder read in this call. With no listener, nothing goes back to
                    // the client.
                    if (handshakeListener != null) {
                        try {
                            ((UkeyListener) handshakeListener).stub.authCallback.onMessage(1, nextHandshakeMessage);
                        } catch (RemoteException e2) {
                            AppUtils.logErrorThrowable("WifiSupportStub", "Exception!", e2);
                        }
                    }
                } catch (d_2 | Ukey2Handshake.AlertException e3) {
                    AppUtils.logError("UkeyServer", e3.getLocalizedMessage());
                }
            }
            // The reply always reports success, even after an authentication or handshake failure;
            // the caller learns of progress only through the callback.
            reply.writeNoException();
            return true;
        }
    }

    /**
     * No-op implementation whose asBinder returns null.
     */
    class Default implements IWifiSupport {

        @Override
        public final IBinder asBinder() {
            return null;
        }
    }
}
