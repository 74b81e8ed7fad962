/*
 * Runs the whole service through ONetHost on a simulated tablet with a second display and
 * Bluetooth on, logged in as account 1001. It checks the account binder methods first. It then
 * checks that the senseless advert (type 20) follows the switch setting and the login state. It
 * also checks that a senseless callback is set and removed through the binder, and that the
 * account centre's broadcasts change the login intent's environment extra. Changes travel
 * asynchronously, so each is awaited with ONetHost.waitFor, or with ONetHost.idle after a
 * broadcast.
 */
package app.onet.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.bean.AdvertiseSetting;
import com.oplus.ndsf.service.AccountServiceStandIn;
import com.oplus.onet.IONetService;
import com.oplus.onet.callback.IAccountStateCallback;
import com.oplus.onet.callback.ISenselessConnectionCallback;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.host.ONetHost;
import com.oplus.onet.senseless.SenselessConnectionManager;

import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The account and senseless jobs through the running service on a pad with a second screen: the
 * account binder methods answered from the account service's state, the account broadcasts reaching
 * the account proxy, and the senseless switch setting and the account state starting and stopping
 * the senseless advertising; senseless callbacks set and removed on the binder.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    @Test
    public void accountStateBroadcastsAndSenselessSwitch() throws Exception {
        // Robolectric logs are sent to standard output so that service start-up can be followed.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The tablet feature and the extra display together make the device a pad with a second
        // screen.
        shadowOf(app.getPackageManager()).setSystemFeature("oplus.hardware.type.tablet", true);
        ShadowDisplayManager.addDisplay("w800dp-h600dp");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The host is started logged in as "1001", the same account that is restored after the
        // logout below.
        ONetHost host = ONetHost.start(Collections.emptyList(), "1001");
        IONetService binder = host.binder;

        assertTrue(binder.isAccountLogin());
        assertEquals("online login", "login", queryOnline(binder));
        Intent login = binder.getAccountLoginIntent();
        assertNotNull(login);
        assertEquals("com.oplus.ndsf.action.ACCOUNT_LOGIN", login.getAction());

        // senseless: the pad advertises (type 20) once start-up is done; the switch setting stops and restarts it
        assertTrue(ONetHost.waitFor(AccountJobTest::senselessAdvertising, 10_000));
        // Setting the switch to 0 stops the advert and turns off the manager's switch state.
        // Setting it back to 1 restarts the advert.
        Settings.Global.putInt(app.getContentResolver(), "senseless_connection_switch", 0);
        assertTrue(ONetHost.waitFor(() -> !senselessAdvertising(), 10_000));
        assertFalse(SenselessConnectionManager.getInstance().getSwitchState());
        Settings.Global.putInt(app.getContentResolver(), "senseless_connection_switch", 1);
        assertTrue(ONetHost.waitFor(AccountJobTest::senselessAdvertising, 10_000));

        // An empty callback; only whether the manager holds it is checked.
        ISenselessConnectionCallback.Stub callback = new ISenselessConnectionCallback.Stub() {
            @Override public void onSenselessConnected(ONetDevice device, Bundle extras) {}
            @Override public void onSenselessDisconnected(ONetDevice device, Bundle extras) {}
            @Override public void onError(int errorCode, Bundle extras) {}
        };
        binder.setSenselessConnectionCallback(callback);
        assertTrue(SenselessConnectionManager.getInstance().getCallbacks().containsValue(callback));
        binder.removeSenselessConnectionCallback();
        assertFalse(SenselessConnectionManager.getInstance().getCallbacks().containsValue(callback));

        // logging out at the account service: the service sees it, and the senseless advertising stops
        AccountServiceStandIn.setAccount(app, null);
        // Logout travels from the account service to the binder asynchronously, so the result is
        // polled for up to ten seconds.
        assertTrue(ONetHost.waitFor(() -> !isLogin(binder), 10_000));
        // The online query now answers "logout", where it answered "login" at start-up.
        assertEquals("logout", queryOnline(binder));
        assertTrue(ONetHost.waitFor(() -> !senselessAdvertising(), 10_000));
        // logging in again restarts it
        AccountServiceStandIn.setAccount(app, "1001");
        assertTrue(ONetHost.waitFor(() -> isLogin(binder), 10_000));
        assertTrue(ONetHost.waitFor(AccountJobTest::senselessAdvertising, 10_000));

        // the account centre's broadcasts reach the account proxy, which tells the account service
        app.sendBroadcast(new Intent("oppo.intent.action.usercenter.ACCOUNT_LOGIN"));
        // The broadcast is processed before the login intent is read: environment becomes 2 after
        // the login broadcast and 1 after the logout broadcast.
        ONetHost.idle();
        assertEquals(2, binder.getAccountLoginIntent().getIntExtra("environment", -1));
        app.sendBroadcast(new Intent("oppo.intent.action.usercenter.ACCOUNT_LOGOUT"));
        ONetHost.idle();
        assertEquals(1, binder.getAccountLoginIntent().getIntExtra("environment", -1));
    }

    /**
     * The advert counts as senseless only while one is set and its type is 20.
     */
    private static boolean senselessAdvertising() {
        AdvertiseSetting setting = AccessoryHost.get().advertising();
        return setting != null && setting.getAdvertiseType() == 20;
    }

    /**
     * Turns the binder's checked exception into an AssertionError so the call can be used in a
     * waitFor lambda.
     */
    private static boolean isLogin(IONetService binder) {
        try {
            return binder.isAccountLogin();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String queryOnline(IONetService binder) throws Exception {
        // Room for three answers, one per callback method.
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(3);
        binder.queryAccountLoginStatusOnline(new IAccountStateCallback.Stub() {
            @Override public void onLogin() { answers.add("login"); }
            @Override public void onLogout() { answers.add("logout"); }
            @Override public void onError() { answers.add("error"); }
        });
        String[] answer = new String[1];
        // Polls until an answer arrives or ten seconds pass; on timeout the result is null.
        ONetHost.waitFor(() -> (answer[0] = answers.poll()) != null, 10_000);
        return answer[0];
    }
}
