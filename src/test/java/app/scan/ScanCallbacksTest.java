/*
 * Tests how scan events reach registered clients through a CallbackManager and the ScanCallbacks
 * processors. The register helper gives each Client an option with its pid as client id,
 * optionally a SessionManager session holding a ScanState, and a callback added with a
 * DuplicateScanProcessor. Each test then dispatches found, lost or stop events and compares the
 * strings each Client recorded, in dispatch order. SessionManager is a process-wide singleton, so
 * its sessions are cleared before every test, while the CallbackManager is new for each test
 * instance.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.heytap.accessory.bean.DeviceInfo;
import com.oplus.onet.ability.AbilityFilter;
import com.oplus.onet.callback.IONetScanCallback;
import com.oplus.onet.callback.ONetCallback;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.manager.CallbackManager;
import com.oplus.onet.wrapper.ONetScanOption;
import com.oplus.onet.wrapper.ScanState;

import onet.session.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which client hears of a found, lost or stopped scan. */
@RunWith(RobolectricTestRunner.class)
public class ScanCallbacksTest {
    /**
     * Records each callback as one string, "found <tag>", "lost <tag>" or "stop <scanType>", so a
     * whole sequence of events can be checked with one list comparison.
     */
    static class Client extends IONetScanCallback.Stub {
        final List<String> events = new ArrayList<>();

        @Override public void onDeviceFound(ONetDevice device, Bundle bundle) { events.add("found " + device.getTag()); }
        @Override public void onDeviceLost(ONetDevice device, Bundle bundle) { events.add("lost " + device.getTag()); }
        /**
         * The scan type comes from the bundle key "scanType"; Bundle.getInt reads 0 if the key is
         * absent.
         */
        @Override public void onScanStop(Bundle bundle) { events.add("stop " + bundle.getInt("scanType")); }
    }

    private final CallbackManager callbacks = new CallbackManager();

    @Before
    public void setUp() {
        // The singleton keeps its sessions across tests; without this, a pid given a session in an
        // earlier test could still receive events here.
        SessionManager.getInstance().sessions.clear();
    }

    /**
     * Sets the option's client id to pid before anything else, because the ScanState and the
     * ClientContext are both built from that option. With session false no session entry is made
     * for pid, which is how the first test models a client that never called init.
     */
    private ONetCallback register(Client client, int pid, boolean session, ONetScanOption option) {
        option.setClientId(pid);
        if (session) {
            SessionManager.getInstance().sessions.put(pid, new SessionManager.SessionData());
            SessionManager.getInstance().addSessionData2(pid, new ScanState(option, pid));
        }
        ONetCallback callback = new ONetCallback<>(client, new ClientContext(option), null, null);
        callbacks.addCallback2(callback, new ScanCallbacks.DuplicateScanProcessor());
        return callback;
    }

    /**
     * Only the scan type and ability filter vary between tests; both durations are fixed at 10000
     * and the policy at low latency.
     */
    private static ONetScanOption option(int scanType, AbilityFilter abilityFilter) {
        return new ONetScanOption(scanType, 10_000, 10_000, 2, 0, abilityFilter,
                ONetScanOption.ScanPolicy.SCAN_MODE_LOW_LATENCY, null);
    }

    /**
     * The tag doubles as the device id bytes, so equal tags give equal ids; the two "pc" devices
     * in the first test therefore share one id.
     */
    private static ONetInternalDevice device(String tag, int major, int scanType, int ability) {
        DeviceInfo info = new DeviceInfo();
        info.setTag(tag);
        info.setDeviceId(tag.getBytes());
        info.setMajor(major);
        info.setScanType(scanType);
        ONetInternalDevice device = new ONetInternalDevice<>(info);
        device.setAbility(ability);
        return device;
    }

    @Test
    public void foundDevicesReachOnlyClientsWithASessionThroughTheirFilters() {
        Client pcApp = new Client();
        // pcApp scans type 1 only, needs ability 2 for "app" and restricts the class to major 6,
        // so of the devices below it sees just "pc" (major 6, type 1, ability 2|4 = 6 has bit 2
        // set).
        register(pcApp, 11, true, option(1, new AbilityFilter("app", Arrays.asList(2))).addClassFilter(6, 0));
        Client anyApp = new Client();
        // Type 5 covers both types 1 and 4, as the stop test shows when stopping type 4 of a
        // type-5 scan leaves type 1.
        register(anyApp, 12, true, option(5, null));
        Client noInit = new Client();
        register(noInit, 13, false, option(5, null));
        ScanCallbacks.DeviceFoundProcessor found = new ScanCallbacks.DeviceFoundProcessor();

        callbacks.dispatchCallbacks(found, device("pc", 6, 1, 2 | 4), 1);
        // Major 10 fails pcApp's class filter (6, 0), so only anyApp hears of "pad".
        callbacks.dispatchCallbacks(found, device("pad", 10, 1, 2), 1);
        // Ability 4 lacks bit 2, so pcApp's ability filter drops this device.
        callbacks.dispatchCallbacks(found, device("pc-no-ability", 6, 1, 4), 1);
        // Scan type 4 is outside pcApp's type 1 but inside anyApp's type 5.
        callbacks.dispatchCallbacks(found, device("pc-nsd", 6, 4, 2), 1);
        // The lost event for "pc" reaches both clients that were told it was found.
        callbacks.dispatchCallbacks(found, device("pc", 6, 1, 2), 2);

        assertEquals(Arrays.asList("found pc", "lost pc"), pcApp.events);
        assertEquals(Arrays.asList("found pc", "found pad", "found pc-no-ability", "found pc-nsd", "lost pc"),
                anyApp.events);
        // a client that never called init has no session and hears nothing
        assertEquals(new ArrayList<>(), noInit.events);
    }

    @Test
    public void aClientHearsOnlyWhichOfItsOwnTypesStopped() {
        Client both = new Client();
        register(both, 21, true, option(5, null));
        Client ble = new Client();
        register(ble, 22, true, option(1, null));
        // The processor is given the manager because a stop that leaves a client with no scan
        // types removes its callback, as checked below.
        ScanCallbacks.StopScanProcessor stop = new ScanCallbacks.StopScanProcessor(callbacks);

        // the NSD scan of one client stops: it keeps BLE, the BLE-only client hears nothing
        callbacks.dispatchCallbacks(stop, 21, 4);
        assertEquals(Arrays.asList("stop 4"), both.events);
        assertEquals(1, ((ScanState) SessionManager.getInstance().getSessionData2(21)).scanType);
        assertEquals(2, callbacks.getCallbackCount());

        // the framework cancels BLE for everybody (client -1): both stop and are dropped
        List<ONetCallback> all = new ArrayList<>();
        // The snapshot is taken under the list's lock and between beginProcess2 and
        // finishProcess2, the bracket inside which getCallback(i) is indexed up to the returned
        // count.
        synchronized (callbacks.callbacks) {
            int count = callbacks.callbacks.beginProcess2();
            for (int i = 0; i < count; i++) {
                all.add(callbacks.callbacks.getCallback(i));
            }
            callbacks.callbacks.finishProcess2();
        }
        // Client -1 with type 1 and the explicit list: both clients get "stop 1"; client 21 had
        // only type 1 left and client 22 only ever had 1, so both are dropped and client 22's
        // session is gone.
        callbacks.dispatchCallbacks(stop, -1, 1, all);
        assertEquals(Arrays.asList("stop 4", "stop 1"), both.events);
        assertEquals(Arrays.asList("stop 1"), ble.events);
        assertEquals(0, callbacks.getCallbackCount());
        assertNull(SessionManager.getInstance().getSessionData2(22));
    }
}
