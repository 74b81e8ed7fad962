package com.oplus.onet.senseless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.onet.host.ONetHost;

import java.time.LocalDateTime;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The senseless blacklists on a phone: the stored ones (by user, and by advert while under a day old)
 * are loaded when the senseless connection starts, and the local ability provider clears them all.
 */
@RunWith(RobolectricTestRunner.class)
public class SenselessJobTest {
    @Test
    public void storedBlacklistsLoadAndTheProviderClearsThem() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.getSharedPreferences("senseless_blacklist_by_user", 0).edit()
                .putInt("senseless_blacklist_size", 1).putString("senseless_0", "0A0B0C").commit();
        app.getSharedPreferences("senseless_blacklist_by_adv", 0).edit()
                .putInt("senseless_blacklist_size", 1).putString("senseless_blacklist_date", LocalDateTime.now().toString())
                .putString("senseless_0", "010203040506").commit();
        ONetHost.start(Collections.emptyList(), "1001");

        SenselessConnectionManager manager = SenselessConnectionManager.getInstance();
        assertTrue(ONetHost.waitFor(() -> manager.getBlacklistIds().contains("0A0B0C")
                && manager.getBlacklistPrefixes().contains((byte) 0x0A), 10_000));
        assertTrue(ONetHost.waitFor(() -> manager.getBlacklistValues().size() == 1, 10_000));
        assertEquals(6, manager.getBlacklistValues().get(0).getDeviceType().intValue());

        Uri provider = Uri.parse("content://com.oplus.onet.provider.localability");
        shadowOf(app).grantPermissions("com.oplus.onet.permission.CONNECTIVITY");
        // no installed app declares services: no local ability
        assertEquals(-3, app.getContentResolver().call(provider, "getLocalTotalAbility", null, null)
                .getInt("onet_ability_error_code"));
        Bundle clear = new Bundle();
        clear.putInt("removeBlackList", 5);
        assertTrue(app.getContentResolver().call(provider, "any", null, clear).isEmpty());
        assertTrue(manager.getBlacklistIds().isEmpty());
        assertTrue(manager.getBlacklistValues().isEmpty());
        assertTrue(app.getSharedPreferences("senseless_blacklist_by_user", 0).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("senseless_blacklist_by_adv", 0).getAll().isEmpty());
    }
}
