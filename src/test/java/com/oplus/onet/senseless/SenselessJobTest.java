package com.oplus.onet.senseless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.net.Uri;
import android.os.Bundle;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.type.AdvAdditionDataType;
import com.oplus.ndsf.service.AccountServiceStandIn;
import com.oplus.onet.callback.IONetScanCallback;
import com.oplus.onet.callback.ISenselessConnectionCallback;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.host.ONetHost;
import com.oplus.onet.wrapper.ONetScanOption;

import app.ability.AbilityQuerySetting;
import app.nearby.DeviceManager;
import app.onet.account.AccountManager;
import app.util3.CommonUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The senseless blacklists on a phone: the stored ones (by user, and by advert while under a day old)
 * are loaded when the senseless connection starts, and the local ability provider clears them all;
 * then a same-account PC advertising senselessly is connected and the senseless callback hears of it.
 * And the advertising side, on a pad: only a phone of the same account is accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class SenselessJobTest {
    static final class Senseless extends ISenselessConnectionCallback.Stub {
        volatile ONetDevice connected;

        @Override public void onSenselessConnected(ONetDevice device, Bundle extras) { connected = device; }
        @Override public void onSenselessDisconnected(ONetDevice device, Bundle extras) {}
        @Override public void onError(int errorCode, Bundle extras) {}
    }

    static final class Scan extends IONetScanCallback.Stub {
        @Override public void onDeviceFound(ONetDevice device, Bundle bundle) {}
        @Override public void onDeviceLost(ONetDevice device, Bundle bundle) {}
        @Override public void onScanStop(Bundle bundle) {}
    }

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
        ONetHost host = ONetHost.start(Collections.emptyList(), "1001");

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

        // a PC of the same account advertises senselessly; with two displays the phone connects it over
        // insecure Bluetooth and the senseless callback hears of it
        ShadowDisplayManager.addDisplay("");
        ShadowBinder.setCallingPid(4242);
        Senseless senseless = new Senseless();
        host.binder.setSenselessConnectionCallback(senseless);
        AbilityQuerySetting advert = new AbilityQuerySetting();
        advert.mQueryType = 6;
        advert.mAuthType = 2;
        advert.mAccountVersion = AccountManager.InstanceHolder.INSTANCE.accountVersion;
        advert.mAccountHash = AccountManager.InstanceHolder.INSTANCE.accountHash;
        DeviceInfo pc = new DeviceInfo();
        pc.setDeviceId(new byte[] {0x20, 2, 3, 4, 5, 6});
        pc.setTag("tag-pc");
        pc.setMajor(6);
        pc.setScanType(1);
        pc.setAdvertiseType(20);
        pc.setBleMac("AA:BB:CC:DD:EF:06");
        pc.setBtInsecureMac("AA:BB:CC:DD:EE:06");
        pc.setAdditionData(AdvAdditionDataType.ABILITY, CommonUtils.generateAbilityQuery(advert));
        AccessoryHost.get().addPeer(pc);
        host.binder.startScan(new ONetScanOption(1, 12000L, 0L, 2, 0, null,
                ONetScanOption.ScanPolicy.SCAN_MODE_LOW_LATENCY, null), new Scan());
        assertTrue(ONetHost.waitFor(() -> senseless.connected != null, 10_000));
        assertEquals(32, senseless.connected.getConnectType());
        assertEquals(1, AccessoryHost.get().connectedAccessories().size());
    }

    /**
     * The advertising side, on a pad that advertises senselessly: a phone's OOBK negotiation is answered, and its
     * connect request is accepted only when the account service matched the same account; the link manager then has
     * it online and the senseless advertising stops. The app's managers are singletons that decide phone or pad at
     * start, so this test takes a sandbox (class loader) of its own: the package list below is only what sets it apart.
     */
    @Test
    @Config(instrumentedPackages = "com.oplus.onet.senseless.pad")
    public void padAcceptsTheSameAccountsPhoneOnly() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).setSystemFeature("oplus.hardware.type.tablet", true);
        ShadowDisplayManager.addDisplay("");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DeviceInfo other = phone(1);
        DeviceInfo same = phone(2);
        ONetHost.start(new ArrayList<>(Arrays.asList(other, same)), "1001");
        AccessoryHost accessory = AccessoryHost.get();
        assertTrue(ONetHost.waitFor(() -> accessory.advertising() != null
                && accessory.advertising().getAdvertiseType() == 20, 10_000));

        // a phone of another account: its negotiation is answered, its connect request not accepted
        accessory.receiveOobkNego(AccountServiceStandIn.negotiationOf("2002"));
        assertTrue(ONetHost.waitFor(() -> accessory.oobkSent.size() == 1, 10_000));
        accessory.peerRequestsConnect(other);
        ONetHost.idleFor(1000);
        assertTrue(accessory.connectedAccessories().isEmpty());

        // a phone of the same account: accepted and connected, and the pad stops advertising
        accessory.receiveOobkNego(AccountServiceStandIn.negotiationOf("1001"));
        assertTrue(ONetHost.waitFor(() -> accessory.oobkSent.size() == 2, 10_000));
        accessory.peerRequestsConnect(same);
        assertTrue(ONetHost.waitFor(() -> DeviceManager.InstanceHolder.instance.getOnlineDeviceList().stream()
                .anyMatch(device -> "tag-phone-2".equals(device.getTag())), 10_000));
        assertTrue(ONetHost.waitFor(() -> accessory.advertising() == null, 10_000));
        assertEquals(1, accessory.connectedAccessories().size());
    }

    static DeviceInfo phone(int id) {
        DeviceInfo phone = new DeviceInfo();
        phone.setDeviceId(new byte[] {0x30, 2, 3, 4, 5, (byte) id});
        phone.setTag("tag-phone-" + id);
        phone.setMajor(2);
        phone.setScanType(1);
        phone.setBleMac("AA:BB:CC:DD:EF:3" + id);
        return phone;
    }
}
