/*
 * Binds WifiSupportService under Robolectric and sends transaction code 1 through the raw binder
 * in a hand-built parcel. It then checks that the callback got no message and that no auth
 * callback or handshake was left set.
 */
package com.oplus.onet.onboarding.wifi;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.oplus.onet.obcommon.IServerCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.handshake.HandshakeContext;

/**
 * WifiSupportService bound as a client would: the Ukey2 handshake (code 1) starts only after the capability
 * authentication, which refuses here, so the client's callback gets no handshake message.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSupportServiceTest {
    @Test
    public void handshakeIsRefusedWithoutAuthentication() throws Exception {
        IBinder binder = Robolectric.buildService(WifiSupportService.class).create().get()
                .onBind(new Intent("com.oplus.onet.onboarding.WIFI_SUPPORT"));
        List<byte[]> messages = new ArrayList<>();
        IServerCallback callback = new IServerCallback.Stub() {
            @Override
            public void onMessage(int message, byte[] data) {
                messages.add(data);
            }
        };

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.oplus.onet.obcommon.IWifiSupport");
        data.writeString("com.example.client");
        data.writeInt(1);
        data.writeByteArray(new byte[] {1, 2, 3});
        data.writeStrongBinder(callback.asBinder());
        // Rewinds the parcel so the stub reads it from the interface token onward.
        data.setDataPosition(0);
        assertTrue(binder.transact(1, data, reply, 0));
        reply.setDataPosition(0);
        // readException rethrows any exception the service wrote into the reply, so a failing call
        // fails the test here.
        reply.readException();

        assertTrue(messages.isEmpty());
        // A null auth callback and a null handshake show the refusal left no state behind for a
        // later handshake.
        assertNull(((WifiSupportStub) binder).authCallback);
        assertNull(HandshakeContext.InstanceHolder.INSTANCE.handshake);
    }
}
