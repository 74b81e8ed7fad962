/*
 * Checks the senseless connection rules held by the SenselessConnectionManager singleton. The
 * first test finds that a link counts as senseless only if it has connect type 32, has a tag, and
 * was paired less than 18 s ago. The second test drives connect, disconnect and error through the
 * manager's link callback and reads what reaches a registered callback and the broadcasts. The
 * third test checks the six-byte advert value. Every test except the byte test uses the same
 * singleton, so pair times and callbacks set in one test stay in place for the next.
 */
package com.oplus.onet.senseless;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.oplus.onet.callback.ISenselessConnectionCallback;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.host.ONetHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The senseless connection's rules: the pair window that makes a link senseless, what it tells, and its advert value. */
@RunWith(RobolectricTestRunner.class)
public class SenselessRulesTest {
    @Test
    public void aLinkIsSenselessOnlyWithin18SecondsOfItsPairing() throws Exception {
        SenselessConnectionManager manager = SenselessConnectionManager.getInstance();
        ONetDevice device = device(32);
        // 17 000 ms ago is inside the 18 s window, so the freshly paired device counts as
        // senseless.
        manager.setPairSuccess(device.getDvdStr(), System.currentTimeMillis() - 17_000);
        assertTrue(manager.isSenselessConnection(device));
        // Same tag and id but connect type 2, so it fails the type check even though a pairing is
        // on record.
        assertFalse(manager.isSenselessConnection(device(2)));   // not a senseless link type
        // Clearing the tag alone is enough to make the same device fail.
        device.setTag(null);
        assertFalse(manager.isSenselessConnection(device));
        // The pairing time is set again to 19 s ago, one second past the window, and a new device
        // built the same way is asked.
        manager.setPairSuccess(device(32).getDvdStr(), System.currentTimeMillis() - 19_000);
        assertFalse(manager.isSenselessConnection(device(32)));
        // 512 is 0x200: the test expects that value back for 0x201, which has that bit set, and 0
        // for 0x1, which does not.
        assertEquals(512, manager.getLinkCallback().onPairTypeReceived(device, 0x201));
        assertEquals(0, manager.getLinkCallback().onPairTypeReceived(device, 0x1));
    }

    @Test
    public void aSenselessLinkIsToldToCallbacksAndBroadcast() throws Exception {
        SenselessConnectionManager manager = SenselessConnectionManager.getInstance();
        List<String> told = new CopyOnWriteArrayList<>();
        manager.getCallbacks().put(7, new ISenselessConnectionCallback.Stub() {
            @Override public void onSenselessConnected(ONetDevice device, Bundle extras) { told.add("connected " + device.getDvdStr()); }
            @Override public void onSenselessDisconnected(ONetDevice device, Bundle extras) { told.add("disconnected"); }
            @Override public void onError(int errorCode, Bundle extras) { told.add("error " + errorCode); }
        });
        // Read before any connection so the later true can only come from the connect below.
        assertFalse(manager.isConnectedLastSevenDays());
        ONetDevice device = device(32);
        // Pairing now puts the device inside the window, so the connect that follows is handled as
        // senseless.
        manager.setPairSuccess(device.getDvdStr(), System.currentTimeMillis());
        manager.getLinkCallback().onDeviceConnected(device, new Bundle());
        // The callback is reached asynchronously, so the test polls for up to 5 s instead of
        // asserting at once.
        assertTrue(ONetHost.waitFor(() -> told.size() == 1, 5_000));
        assertEquals("connected " + device.getDvdStr(), told.get(0));
        // The connect path sets the device's same-account flag to 1.
        assertEquals(1, device.getSameAccountFlag());
        assertTrue(manager.isConnectedLastSevenDays());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.oplus.onet.dynamic.broadcast.SENSELESS", sent.get(0).getAction());
        // The first broadcast carries connected_state 2 for this connect; the 0 default would fail
        // if the extra were missing.
        assertEquals(2, sent.get(0).getIntExtra("connected_state", 0));
        assertEquals("com.oplus.linker", sent.get(1).getComponent().getPackageName()); // a phone tells the linker app

        // its end is told; an error on a link of another type is not
        manager.getLinkCallback().onDeviceDisconnected(device, new Bundle());
        // Device(2) has connect type 2, so this error must not reach the callback.
        manager.getLinkCallback().onError(device(2), -13, new Bundle());
        assertTrue(ONetHost.waitFor(() -> told.size() == 2, 5_000));
        // Waits a further 200 ms so that a late error callback would have time to arrive before
        // the list is checked.
        ONetHost.idleFor(200);
        assertEquals("[connected " + device.getDvdStr() + ", disconnected]", told.toString());
    }

    @Test
    public void advertValueIsSixBytes() {
        // The value is built from a 3-byte account hash, then version, device id and type, one
        // byte each.
        SenselessCharacteristicValues values = new SenselessCharacteristicValues();
        values.setAccountHash(new byte[] {1, 2, 3});
        values.setAccountVersion((byte) 4);
        values.setDeviceId((byte) 5);
        values.setDeviceType((byte) 6);
        byte[] bytes = values.toByteArray();
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, bytes);
        // Parsing the bytes back gives an object equal to the one that wrote them.
        assertEquals(values, values.createValues(bytes));
        // Three bytes are shorter than the six the value needs, so parsing gives null.
        assertNull(values.createValues(new byte[] {1, 2, 3}));
    }

    /**
     * Every device built here has the same tag and id and differs only in connect type: 32 passes
     * the senseless type check and 2 does not.
     */
    private static ONetDevice device(int connectType) {
        ONetDevice device = new ONetDevice();
        device.setTag("pad");
        device.setDeviceId(new byte[] {0x0A, 0x0B, 0x0C});
        device.setConnectType(connectType);
        return device;
    }
}
