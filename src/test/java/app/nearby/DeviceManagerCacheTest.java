/*
 * Tests how DeviceManager keeps devices in its nearby map and its online-and-offline map. Changes
 * records every state change reported to a registered app. Lost records the devices a scanning app
 * is told it has lost. The first test covers adding scanned devices, state changes, the
 * cache-filter bits and unregistering. The second runs MacConnectActionListener as an ageing pass
 * over devices last seen a minute earlier. Each test builds its own DeviceManager and cancels its
 * timer at the end.
 */
package app.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.heytap.accessory.bean.DeviceInfo;
import com.oplus.onet.callback.CallerContext;
import com.oplus.onet.callback.INearbyDevicesCallback;
import com.oplus.onet.callback.IONetScanCallback;
import com.oplus.onet.callback.ONetCallback;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.manager.ONetScanManager;
import com.oplus.onet.wrapper.ONetScanOption;
import com.oplus.onet.wrapper.ScanState;

import app.scan.ClientContext;
import app.scan.ScanCallbacks;
import onet.session.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the device cache moves devices between nearby, discovered, online and offline. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerCacheTest {
    /**
     * Records each change as "tag old->new", so the assertions compare plain strings.
     */
    static class Changes extends INearbyDevicesCallback.Stub {
        final List<String> changes = new ArrayList<>();

        @Override public void onStateChanged(int oldState, int newState, ONetDevice device) {
            changes.add(device.getTag() + " " + oldState + "->" + newState);
        }
        @Override public void onStatusChanged(int type, Bundle bundle) {}
    }

    static class Lost extends IONetScanCallback.Stub {
        final List<String> lost = new ArrayList<>();

        @Override public void onDeviceFound(ONetDevice device, Bundle bundle) {}
        @Override public void onDeviceLost(ONetDevice device, Bundle bundle) { lost.add(device.getTag()); }
        @Override public void onScanStop(Bundle bundle) {}
    }

    /**
     * Builds a scanned device whose tag also serves as its id bytes, with the given major class
     * and scan type 1.
     */
    private static ONetInternalDevice seen(String tag, int major) {
        DeviceInfo info = new DeviceInfo();
        info.setTag(tag);
        info.setDeviceId(tag.getBytes());
        info.setMajor(major);
        info.setScanType(1);
        return new ONetInternalDevice<>(info);
    }

    /**
     * The cache bit mask travels in the scan option's extras under EXTRA_FILTER_CACHE_LIST.
     */
    private static ONetScanOption cacheOption(int cacheFilter) {
        Bundle extra = new Bundle();
        extra.putInt("EXTRA_FILTER_CACHE_LIST", cacheFilter);
        return new ONetScanOption(1, 10_000, 0, 2, 0, null, ONetScanOption.ScanPolicy.SCAN_MODE_LOW_LATENCY, extra);
    }

    private static List<String> tags(List<ONetDevice> devices) {
        List<String> tags = new ArrayList<>();
        for (ONetDevice device : devices) {
            tags.add(device.getTag());
        }
        return tags;
    }

    @Test
    public void scansFillTheNearbyListAndWakeOfflineBondedDevices() {
        DeviceManager cache = new DeviceManager();
        Changes changes = new Changes();
        // The callback is registered under pid 5, the same pid that removeCallbackByPid uses
        // below.
        cache.registerNearbyDevicesChangedCallback(5, changes);
        ONetInternalDevice bonded = seen("bonded", 6);
        // Per the comments below, state 3 is an offline bonded device. Here "bonded" starts at 3
        // and "online" at 2.
        bonded.setCurrentState(3);
        cache.onlineAndOfflineDeviceMap.put("bonded", bonded);
        ONetInternalDevice online = seen("online", 10);
        online.setCurrentState(2);
        cache.onlineAndOfflineDeviceMap.put("online", online);

        // An unknown device is added and returns true. The app hears it as "stranger 1->1".
        assertTrue(cache.addNearbyDevice2(seen("stranger", 6)));
        // seen again: no new entry, no second notice
        assertFalse(cache.addNearbyDevice2(seen("stranger", 6)));
        // a bonded device that was offline is discovered again, and stays out of the nearby list
        assertFalse(cache.addNearbyDevice2(seen("bonded", 6)));

        assertEquals(Arrays.asList("stranger 1->1", "bonded 3->1"), changes.changes);
        assertEquals(1, bonded.getCurrentState());
        assertEquals(Arrays.asList("stranger"), new ArrayList<>(cache.nearbyDeviceMap.keySet()));

        // the cache an app's scan starts from: bit 1 nearby and discovered, bit 2 online, none without them
        assertEquals(Arrays.asList("stranger", "bonded"), tags(cache.getCachedDevices(cacheOption(1))));
        assertEquals(Arrays.asList("online"), tags(cache.getCachedDevices(cacheOption(2))));
        assertEquals(0, cache.getCachedDevices(cacheOption(4)).size());
        // a class filter applies to the cache too
        assertEquals(Arrays.asList("online"), tags(cache.getCachedDevices(cacheOption(3).addClassFilter(10, 0))));

        // once unregistered, the app hears no more
        cache.removeCallbackByPid(5);
        // Without a registered callback, the new device adds no entry, so the count stays at 2.
        cache.addNearbyDevice2(seen("late", 6));
        assertEquals(2, changes.changes.size());
        // The timer is cancelled so the manager's scheduled work does not outlive the test.
        cache.timer.cancel();
    }

    @Test
    public void devicesNoLongerSeenAgeOutAndScanningAppsHearTheyAreLost() {
        DeviceManager cache = new DeviceManager();
        // Client 31 gets a session and a ScanState, and its callback is added to the scan manager.
        // That makes it the scanning app told of devices lost during the ageing pass.
        ONetScanOption option = new ONetScanOption(1, 10_000, 0, 2, 0, null,
                ONetScanOption.ScanPolicy.SCAN_MODE_LOW_LATENCY, null);
        option.setClientId(31);
        SessionManager.getInstance().sessions.put(31, new SessionManager.SessionData());
        SessionManager.getInstance().addSessionData2(31, new ScanState(option, 31));
        Lost app = new Lost();
        ONetScanManager.getInstance().callbackDispatcher.addCallback2(
                new ONetCallback<>(app, new ClientContext(option), null, null), new ScanCallbacks.DuplicateScanProcessor());

        cache.addNearbyDevice2(seen("fresh", 6));
        ONetInternalDevice old = seen("old", 6);
        cache.addNearbyDevice2(old);
        ONetInternalDevice bonded = seen("bonded", 6);
        bonded.setCurrentState(1);
        cache.onlineAndOfflineDeviceMap.put("bonded", bonded);
        // Sixty seconds ago: "old" and "bonded" are made stale, while "fresh" keeps its current
        // time.
        long longAgo = System.currentTimeMillis() - 60_000;
        old.setUpdateTimeTick(longAgo, 1);
        bonded.setUpdateTimeTick(longAgo, 1);

        // One run of the listener does the ageing pass. "old" leaves the nearby map, "bonded" goes
        // from 1 to 3, and both are reported lost in that order.
        new MacConnectActionListener(cache).run();

        assertEquals(Arrays.asList("fresh"), new ArrayList<>(cache.nearbyDeviceMap.keySet()));
        assertEquals(3, bonded.getCurrentState());
        assertEquals(Arrays.asList("old", "bonded"), app.lost);
        cache.timer.cancel();
    }
}
