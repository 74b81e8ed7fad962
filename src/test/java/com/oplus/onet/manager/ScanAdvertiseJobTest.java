/*
 * Runs one scenario through the IONetService binder of an ONetHost against the AccessoryHost peer
 * simulation. It covers session set-up, scanning, cache queries, discoverability, advertising with
 * pairing, local and default devices, and a peer ageing out. Steps build on each other: the
 * devices cached by the first scan are what the cache queries return, and the phone added during
 * advertising is the one later paired. Scan, Advertise and Nearby append callbacks to lists the
 * test can read while binder threads write, and each result is polled with ONetHost.waitFor
 * because callbacks arrive asynchronously.
 */
package com.oplus.onet.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.type.AdvAdditionDataType;
import com.oplus.onet.IONetService;
import com.oplus.onet.callback.INearbyDevicesCallback;
import com.oplus.onet.callback.IONetAdvertiseCallback;
import com.oplus.onet.callback.IONetScanCallback;
import com.oplus.onet.callback.ONetAuthenticateMessage;
import com.oplus.onet.callback.ONetConnectMessage;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.host.ONetHost;
import com.oplus.onet.host.ONetHost.LinkClient;
import com.oplus.onet.statemachine.adv.JaltaLioMachine;
import com.oplus.onet.wrapper.ONetAdvertiseSetting;
import com.oplus.onet.wrapper.ONetScanOption;

import app.ability.AbilityQuerySetting;
import app.ability2.RusConstants;
import app.util3.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class ScanAdvertiseJobTest {
    /**
     * The peer's device id, tag, name and BLE address all end with id. Its model id ends with 0x0B
     * + id - 1, so peer 2's is 0A0B0C, the value the model-id query below looks for.
     */
    static DeviceInfo peer(int id, int major, int scanType) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId(new byte[] {1, 2, 3, 4, 5, (byte) id});
        device.setTag("tag-" + id);
        device.setName("peer-" + id);
        device.setMajor(major);
        device.setScanType(scanType);
        device.setBleMac("AA:BB:CC:DD:EE:0" + id);
        device.setModelId(new byte[] {0x0A, 0x0B, (byte) (0x0B + id - 1)});
        return device;
    }

    /**
     * Records found and lost devices and, for each stop, the scanType from the stop bundle.
     */
    static class Scan extends IONetScanCallback.Stub {
        final List<ONetDevice> found = new CopyOnWriteArrayList<>();
        final List<ONetDevice> lost = new CopyOnWriteArrayList<>();
        final List<Integer> stops = new CopyOnWriteArrayList<>();

        @Override public void onDeviceFound(ONetDevice device, Bundle bundle) { found.add(device); }
        @Override public void onDeviceLost(ONetDevice device, Bundle bundle) { lost.add(device); }
        @Override public void onScanStop(Bundle bundle) { stops.add(bundle.getInt("scanType")); }
    }

    static class Advertise extends IONetAdvertiseCallback.Stub {
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * volatile because the binder thread writes these while the test's waitFor reads them.
         */
        volatile ONetDevice requester;
        volatile ONetDevice paired;

        @Override public void onAdvertiseStart(Bundle bundle) { events.add("start"); }
        @Override public void onAdvertiseSuccess(Bundle bundle) { events.add("success"); }
        @Override public void onAdvertiseStopped(Bundle bundle) { events.add("stopped"); }
        @Override public void onAdvertiseFailure(Bundle bundle) { events.add("failure"); }
        @Override public void onPairSuccess(ONetDevice device, Bundle bundle) { paired = device; events.add("paired"); }
        @Override public void onPairFailure(ONetDevice device, int errorCode, Bundle bundle) { events.add("pairFailed " + errorCode); }
        @Override public void onRequestAuthenticate(ONetDevice device, ONetAuthenticateMessage message) { events.add("auth"); }
        @Override public void onRequestConnect(ONetDevice device, ONetConnectMessage message) { requester = device; events.add("request"); }
    }

    static class Nearby extends INearbyDevicesCallback.Stub {
        final List<String> changes = new CopyOnWriteArrayList<>();

        /**
         * Logs each change as tag:old->new, the form the assertions match.
         */
        @Override public void onStateChanged(int oldState, int newState, ONetDevice device) {
            changes.add(device.getTag() + ":" + oldState + "->" + newState);
        }
        @Override public void onStatusChanged(int type, Bundle bundle) {}
    }

    @Test
    public void scanAdvertiseAndDeviceCacheThroughTheBoundService() throws RemoteException {
        // Bluetooth is on: advertising needs it
        org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The PC has major 6, the class the first scan filters on; the pad below has major 10.
        DeviceInfo pc = peer(1, 6, 1);
        // the PC answers ability queries with ability 4
        AbilityQuerySetting response = new AbilityQuerySetting();
        response.mQueryType = 3;
        response.mAuthType = 1;
        response.mAbility = 4;
        response.mScanType = 1;
        // The encoded answer sits in the PC's ability addition data, so the ability query for 4
        // later finds the PC and the one for 8 finds nothing.
        pc.setAdditionData(AdvAdditionDataType.ABILITY, CommonUtils.generateAbilityQuery(response));
        DeviceInfo pad = peer(2, 10, 1);
        ONetHost host = ONetHost.start(new ArrayList<>(), "1001");
        // the peers come near after the start-up's background scan
        AccessoryHost.get().setPeers(Arrays.asList(pc, pad));
        IONetService service = host.binder;
        // the SDK app's process
        ShadowBinder.setCallingPid(4242);
        // init: the client's session; its link callback hears the link manager is ready
        LinkClient link = new LinkClient();
        service.init(link);
        // Polled because readiness reaches the callback from another thread.
        assertTrue(ONetHost.waitFor(() -> link.ready, 5000));

        // registerNearbyDevicesChanged: the cache tells of each device a scan adds
        Nearby nearby = new Nearby();
        service.registerNearbyDevicesChanged(nearby);

        // startScan: found peers go to the client through its class filter (the pad is filtered out)
        Scan scan = new Scan();
        // The second argument is the scan duration in milliseconds: the 2000 ms scan below ends
        // after 2.5 seconds. The class filter keeps major 6 only.
        ONetScanOption option = new ONetScanOption(1, 12000L, 0L, 2, 0, null,
                ONetScanOption.ScanPolicy.SCAN_MODE_LOW_LATENCY, null).addClassFilter(6, 0);
        service.startScan(option, scan);
        // There are two changes, one per peer: the nearby cache takes in the pad even though this
        // client's filter drops it.
        assertTrue(ONetHost.waitFor(() -> nearby.changes.size() == 2, 5000));
        assertEquals(1, scan.found.size());
        assertEquals("tag-1", scan.found.get(0).getTag());
        assertTrue(nearby.changes.containsAll(Arrays.asList("tag-1:1->1", "tag-2:1->1")));

        // getCachedDevices / getCachedDevicesWithBundle: what the scan found is now cached as nearby
        List<ONetDevice> cached = service.getCachedDevices(option);
        assertEquals(1, cached.size());
        assertEquals("tag-1", cached.get(0).getTag());
        Bundle nearbyQuery = new Bundle();
        // Online state 4 returns both cached peers, without the class filter.
        nearbyQuery.putInt("cached_dev_bundle_key_online_state", 4);
        assertEquals(2, service.getCachedDevicesWithBundle(nearbyQuery).size());
        Bundle byModel = new Bundle();
        byModel.putString("cached_dev_bundle_key_model_id", "0A0B0C");
        // Model id 0A0B0C is the pad's, as derived in peer().
        assertEquals("tag-2", service.getCachedDevicesWithBundle(byModel).get(0).getTag());
        List<ONetDevice> able = service.getCachedDevicesByAbility(4, null, new Bundle());
        assertEquals(1, able.size());
        assertEquals("tag-1", able.get(0).getTag());
        assertEquals(0, service.getCachedDevicesByAbility(8, null, new Bundle()).size());
        // nothing paired yet: no online or offline device
        assertEquals(0, service.getDevices(3).size());

        // stopScan: the client hears which of its types stopped, the radio scan ends
        service.stopScan();
        assertTrue(ONetHost.waitFor(() -> !scan.stops.isEmpty(), 5000));
        // One stop, reporting scan type 1.
        assertEquals(1, (int) scan.stops.get(0));
        assertTrue(ONetHost.waitFor(() -> !AccessoryHost.get().isScanning(), 5000));

        // stopCertainScan ends a second scan the same way
        Scan second = new Scan();
        service.startScan(new ONetScanOption(1, 12000L, 0L, 2, 0, null,
                ONetScanOption.ScanPolicy.SCAN_MODE_BALANCED, null), second);
        // Only two peers are near, so waiting for four reports means they are reported again while
        // the scan runs. stopCertainScan then ends the scan for this callback.
        assertTrue(ONetHost.waitFor(() -> AccessoryHost.get().isScanning() && second.found.size() >= 4, 5000));
        service.stopCertainScan(second);
        assertTrue(ONetHost.waitFor(() -> second.stops.size() == 1, 5000));

        // a scan ends by itself after its duration
        Scan brief = new Scan();
        service.startScan(new ONetScanOption(1, 2000L, 0L, 2, 0, null,
                ONetScanOption.ScanPolicy.SCAN_MODE_LOW_LATENCY, null), brief);
        assertTrue(ONetHost.waitFor(() -> AccessoryHost.get().isScanning() && brief.found.size() >= 4, 5000));
        assertTrue(brief.stops.isEmpty());
        // 2.5 seconds is past the 2000 ms duration, so the scan stops with no stop call.
        ONetHost.idleFor(2500);
        assertTrue(ONetHost.waitFor(() -> brief.stops.size() == 1, 5000));
        assertFalse(AccessoryHost.get().isScanning());

        // registerContinuousSearch: the framework's scan state asks for a live scan, the registered
        // client gets the peers and no stop while it stays registered
        Scan live = new Scan();
        service.registerContinuousSearch(new ONetScanOption(1, 12000L, 0L, 2, 0, null,
                ONetScanOption.ScanPolicy.SCAN_MODE_LOW_POWER, null), live);
        // Written to Settings.Secure through the host's content resolver.
        Settings.Secure.putInt(host.controller.get().getContentResolver(), "oaf_scan_state", 2);
        assertTrue(ONetHost.waitFor(() -> AccessoryHost.get().isScanning() && live.found.size() >= 4, 5000));
        service.unregisterContinuousSearch();
        // The live scan hears its single stop only once it is unregistered and the scan is
        // stopped.
        service.stopScan();
        assertTrue(ONetHost.waitFor(() -> live.stops.size() == 1, 5000));

        // setDevicesDiscoverable / isDeviceDiscoverable, and the deprecated pair
        service.setDevicesDiscoverable(new int[] {10}, false, null);
        assertTrue(ONetHost.waitFor(() -> !AccessoryHost.get().isDiscoverable(10), 5000));
        assertFalse(service.isDeviceDiscoverable(10));
        assertTrue(service.isDeviceDiscoverable(6));
        service.enableDiscoverability(10, true);
        assertTrue(ONetHost.waitFor(() -> AccessoryHost.get().isDiscoverable(10), 5000));
        assertTrue(service.checkDiscoverability(10));

        // startAdvertise: the stand-in shows this device advertising; a peer's connect request reaches
        // the app, confirmConnectRequest accepts it (1) and pairs it
        Advertise adv = new Advertise();
        // Of these settings, the 8 is the major that the advertisement then shows.
        ONetAdvertiseSetting setting = new ONetAdvertiseSetting(1, 55, 1, 30000L, 1, null, "me".getBytes(), null,
                (byte) 15, 0, 8, 2, 0, false, 3, null, null);
        assertTrue(service.startAdvertise(setting, adv));
        assertTrue(ONetHost.waitFor(() -> adv.events.contains("success"), 5000));
        // start is reported before success.
        assertEquals("start", adv.events.get(0));
        assertEquals(8, AccessoryHost.get().advertising().getMajor());
        DeviceInfo phone = peer(3, 2, 1);
        AccessoryHost.get().addPeer(phone);
        // The phone is added as a peer before it asks to connect.
        assertEquals(0, AccessoryHost.get().peerRequestsConnect(phone));
        assertTrue(ONetHost.waitFor(() -> adv.requester != null, 5000));
        assertEquals("tag-3", adv.requester.getTag());
        service.confirmConnectRequest(adv.requester, 1);
        assertTrue(ONetHost.waitFor(() -> adv.paired != null, 5000));
        // The paired device's dvd is the phone's framework device id.
        assertArrayEquals(phone.getDeviceId(), adv.paired.getDvd());

        // stopAdvertise: the app hears the stop and the device is no longer visible
        assertTrue(ONetHost.waitFor(() -> JaltaLioMachine.getInstance().isAppJaltaLio(), 5000));
        assertTrue(service.stopAdvertise());
        assertTrue(ONetHost.waitFor(() -> adv.events.contains("stopped"), 5000));
        assertNull(AccessoryHost.get().advertising());
        // stopCertainAdvertise stops a second advertisement the same way
        Advertise again = new Advertise();
        // The same setting starts a second advertisement for a new callback.
        assertTrue(service.startAdvertise(setting, again));
        assertTrue(ONetHost.waitFor(() -> again.events.contains("success"), 5000));
        // the advertise state machine takes the app advertisement on asynchronously
        assertTrue(ONetHost.waitFor(() -> JaltaLioMachine.getInstance().isAppJaltaLio(), 5000));
        assertTrue(service.stopCertainAdvertise(again));
        assertTrue(ONetHost.waitFor(() -> again.events.contains("stopped"), 5000));
        assertNull(AccessoryHost.get().advertising());

        // getLocalDevice: the framework's id of this device; createDefaultDevice(WithType): artificial devices
        ONetDevice local = service.getLocalDevice();
        assertArrayEquals(AccessoryHost.get().localDeviceId(), local.getDvd());
        // Type 8 matches the major this device advertised.
        assertEquals(8, local.getDeviceType());
        // Both create calls give their devices creation type 1; the typed one also carries the
        // asked type 10.
        assertEquals(1, service.createDefaultDevice().getCreationType());
        ONetDevice artificialPad = service.createDefaultDeviceWithType(10);
        assertEquals(1, artificialPad.getCreationType());
        assertEquals(10, artificialPad.getDeviceType());

        // the PC leaves: no scan sees it any more, it ages out and the nearby-devices client hears it go
        AccessoryHost.get().peers().remove(pc);
        // internalOldCheck is set to 1000 before the wait, and the PC's change from state 1 to 3
        // is expected within 10 seconds.
        RusConstants.internalOldCheck = 1000;
        assertTrue(ONetHost.waitFor(() -> nearby.changes.contains("tag-1:1->3"), 10_000));

        // unregisterNearbyDevicesChanged, deInit: the client is gone, its callbacks hear nothing more
        service.unregisterNearbyDevicesChanged();
        service.deInit();
    }
}
