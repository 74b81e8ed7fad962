package com.oplus.onet.host;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.StartStateProviderStandIn;
import com.heytap.accessory.bean.DeviceInfo;
import com.oplus.ndsf.service.AccountServiceStandIn;
import com.oplus.onet.IONetService;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.service.ONetService;
import com.oplus.romupdate.RomUpdateProviderStandIn;
import com.oplus.statistics.StatisticsProviderStandIn;

import env.OafManagerProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as Android and the other programs would do it: the stand-ins get their input, ONetService is
 * created through Robolectric, and an SDK app binds it with the SDK action.
 */
public final class ONetHost {
    public static final String SDK_ACTION = "com.oplus.onet.service.INTENT_SDK_BIND_SERVICE";

    public final ServiceController<ONetService> controller;
    public final IONetService binder;

    /** An app's link client: hears that the link manager is ready and the errors it reports; takes the offered pair types. */
    public static final class LinkClient extends ILinkManager.Stub {
        public volatile boolean ready;
        public final List<Integer> errors = new CopyOnWriteArrayList<>();

        @Override public void onDeviceConnected(ONetDevice device, Bundle bundle) { }
        @Override public void onDeviceDisconnected(ONetDevice device, Bundle bundle) { }
        @Override public void onError(ONetDevice device, int errorCode, Bundle bundle) { errors.add(errorCode); }
        @Override public void onDormant(ONetDevice device, boolean dormant, Bundle bundle) { }
        @Override public void onLinkManagerReady() { ready = true; }
        @Override public byte[] onPairData(int pairType, int dataType, Bundle bundle) { return new byte[0]; }
        @Override public int onPairTypeReceived(ONetDevice device, int supportedConnectionTypes) { return supportedConnectionTypes; }
    }

    private ONetHost(ServiceController<ONetService> controller, IONetService binder) {
        this.controller = controller;
        this.binder = binder;
    }

    /**
     * The peers around (null: the file named by -Daccessory.peers) and the account are the stand-ins' input; then the
     * service starts and is bound.
     */
    public static ONetHost start(List<DeviceInfo> peers, String accountId) {
        AccessoryHost accessoryHost = AccessoryHost.reset();
        if (peers != null) {
            accessoryHost.setPeers(peers);
        }
        // the accessory framework's ScanService, which its managers bind (OOBK negotiation)
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.heytap.accessory.ScanService").setPackage("com.heytap.accessory"),
                new ComponentName("com.heytap.accessory", "ScanService"), AccessoryHost.get().nativeService());
        Robolectric.setupContentProvider(AccountServiceStandIn.class, AccountServiceStandIn.AUTHORITY);
        Robolectric.setupContentProvider(AccountServiceStandIn.UserCenterProvider.class,
                AccountServiceStandIn.USER_CENTER_URI.getAuthority());
        Robolectric.setupContentProvider(RomUpdateProviderStandIn.class, RomUpdateProviderStandIn.AUTHORITY);
        Robolectric.setupContentProvider(StatisticsProviderStandIn.class, StatisticsProviderStandIn.AUTHORITY);
        Robolectric.setupContentProvider(StartStateProviderStandIn.class, StartStateProviderStandIn.AUTHORITY);
        // Android creates the app's providers at process start; Robolectric only when asked
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.oplus.onet.androidx-startup");
        AccountServiceStandIn.setAccount(RuntimeEnvironment.getApplication(), accountId);
        ServiceController<ONetService> controller = Robolectric.buildService(ONetService.class).create();
        // onCreate hands the start-up to a pool thread, which posts the rest to the main thread (its last step
        // registers the Wi-Fi callback); a slow machine may take a while
        if (!waitFor(() -> app.wifi.WifiInfoManager.WifiManagerHolder.instance.registered, 30_000)) {
            throw new IllegalStateException("the service's start-up did not finish");
        }
        Intent intent = new Intent(SDK_ACTION).setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), ONetService.class));
        IBinder binder = controller.get().onBind(intent);
        idle();
        return new ONetHost(controller, IONetService.Stub.asInterface(binder));
    }

    /** This app's start state in the accessory framework's start-state table; -1 without a row. */
    public static int startState() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(OafManagerProvider.CONTENT_URI,
                null, "packageName = ?", new String[] {RuntimeEnvironment.getApplication().getPackageName()}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("startState")) : -1;
        }
    }

    /** Runs what is due on the main thread, until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    public static void idle() {
        ShadowLooper.shadowMainLooper().idle();
    }

    public static void idleFor(long millis) {
        ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(millis));
    }
}
