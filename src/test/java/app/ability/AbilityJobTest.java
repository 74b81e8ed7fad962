package app.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.oplus.onet.IONetService;
import com.oplus.onet.callback.IAbilityCallback;
import com.oplus.onet.host.ONetHost;
import com.oplus.onet.metistrigger.MetisTrigger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.ability2.RusConstants;
import app.util.WorkExecutor;

/**
 * The ability jobs through the running service: the registry built from installed apps' service
 * profiles, answered on the binder and by the two providers, kept up by package broadcasts; the ROM
 * update config taken in on its broadcast; the metis trigger started by a local ability bit 1 (below OS 13.1)
 * and stopped by the smart reminder switch.
 */
@RunWith(RobolectricTestRunner.class)
public class AbilityJobTest {
    private static final String CAST = "com.example.cast";
    private static final String SHARE = "com.example.share";

    @Test
    public void abilityRegistryRomUpdateAndProviders() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // an app whose mask profile unlocks ability 0x1 (the metis bit) and whose plain profile offers it, with a protocol
        install(app, CAST, 2, "ability_0x1",
                "<protocol name=\"cast\"><attributes><attribute key=\"port\" value=\"7000\"/></attributes></protocol>");
        ONetHost host = ONetHost.start(Collections.emptyList(), "1001");
        IONetService binder = host.binder;

        AtomicInteger initialized = new AtomicInteger();
        binder.setAbilityCallback(new IAbilityCallback.Stub() {
            @Override
            public void onInitialized() {
                initialized.incrementAndGet();
            }
        });
        assertTrue(ONetHost.waitFor(() -> initialized.get() == 1, 10_000));
        assertTrue(binder.checkLocalAbility(CAST, 0x1));
        assertFalse(binder.checkLocalAbility(CAST, 0x4));
        assertEquals(2, binder.getLocalAppId(CAST, -1));
        assertEquals(-1, binder.getLocalAppId(SHARE, -1));
        assertTrue(binder.getLocalFullAbility(null).contains("\"packageName\":\"" + CAST + "\""));
        Bundle profile = binder.getLocalServiceProfile(CAST, "protocol", "cast", null);
        assertNotNull(profile);
        assertTrue(profile.getString("ContentProvider").contains("7000"));
        assertNull(binder.getLocalServiceProfile(CAST, "protocol", "other", null));
        assertFalse(binder.checkRemoteAbility(new byte[] {1, 2, 3}, CAST, 0x1));

        // the providers, first without the connectivity permission
        Uri local = Uri.parse("content://com.oplus.onet.provider.localability");
        Uri ability = Uri.parse("content://com.oplus.onet.provider.ability");
        assertEquals(-1, app.getContentResolver().call(local, "getLocalTotalAbility", null, null)
                .getInt("onet_ability_error_code"));
        assertEquals("failed", app.getContentResolver().call(ability, "any", null, null).getString("result"));
        shadowOf(app).grantPermissions("com.oplus.onet.permission.CONNECTIVITY");
        Bundle total = app.getContentResolver().call(local, "getLocalTotalAbility", null, null);
        assertEquals(0x1, total.getInt("onet_ability_total_ability"));
        assertEquals(3, total.getByteArray("AccountHash").length);
        assertEquals(-2, app.getContentResolver().call(local, "other", null, null).getInt("onet_ability_error_code"));
        assertEquals("success", app.getContentResolver().call(ability, "any", null, null).getString("result"));

        // below OS 13.1 the local metis bit with the smart reminder on starts the metis trigger; the reminder switch stops it
        assertTrue(ONetHost.waitFor(() -> MetisTrigger.MetisTriggerHolder.instance.manager != null, 10_000));
        Settings.Secure.putInt(app.getContentResolver(), "cast_settings_smart_reminder", 0);
        assertTrue(ONetHost.waitFor(() -> MetisTrigger.MetisTriggerHolder.instance.manager == null, 10_000));

        // an app installed later (ability 0x4, unlocked by its own mask profile) joins the registry; removed, it leaves
        install(app, SHARE, 3, "ability_0x4", "");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + SHARE)));
        assertTrue(ONetHost.waitFor(() -> checkLocal(binder, SHARE, 0x4), 10_000));
        assertTrue(checkLocal(binder, CAST, 0x1));
        // the add is handled on the worker pool in two rounds; as on a device, the removal comes after it
        assertTrue(ONetHost.waitFor(() -> WorkExecutor.Holder.instance.pool.getActiveCount() == 0, 10_000));
        shadowOf(app.getPackageManager()).deletePackage(SHARE);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + SHARE)));
        assertTrue(ONetHost.waitFor(() -> !checkLocal(binder, SHARE, 0x4), 10_000));
        assertTrue(checkLocal(binder, CAST, 0x1));

        // a newer config served by the ROM update program is taken in on its broadcast
        assertEquals(1800000, RusConstants.senselessAdvDurationMs);
        ContentValues row = new ContentValues();
        row.put("filtername", "app_onet_service_config");
        row.put("version", 2);
        row.put("xml", "<onet_service_config><version>2</version>"
                + "<device_ability relay_int=\"0x200\" relay_str=\"ability_0x200\" relay_app_id=\"10\"></device_ability>"
                + "<onet_support_app int=\"1\" str=\"com.oplus.onet\"></onet_support_app>"
                + "<senseless_adv_duration_ms>600000</senseless_adv_duration_ms></onet_service_config>");
        app.getContentResolver().insert(Uri.parse("content://com.oplus.romupdate.provider.db/update_list"), row);
        Intent update = new Intent("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS");
        update.putStringArrayListExtra("ROM_UPDATE_CONFIG_LIST", new ArrayList<>(Collections.singletonList("app_onet_service_config")));
        app.sendBroadcast(update);
        assertTrue(ONetHost.waitFor(() -> RusConstants.senselessAdvDurationMs == 600000, 10_000));
        assertEquals(1, RusConstants.deviceAbilityList.size());
        assertEquals(0x200, RusConstants.deviceAbilityList.get(0).relayInt);
    }

    private static boolean checkLocal(IONetService binder, String pkg, int ability) {
        try {
            return binder.checkLocalAbility(pkg, ability);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Installs an app whose apk holds a mask and a plain service profile in its assets, named by its meta-data. */
    private static void install(Application app, String pkg, int appId, String type, String protocol) throws IOException {
        String service = "<services><service urn=\"" + appId + ":" + pkg + "\" name=\"svc\" type=\"" + type
                + "\" account_strategy=\"0\" version=\"1\" status=\"1\"><param_in><param id=\"1\" name=\"n\" type=\"string\" required=\"true\"/>"
                + "</param_in>" + protocol + "</service></services>";
        File apk = File.createTempFile(pkg, ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[] {"assets/mask.xml", "assets/plain.xml"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(service.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("ONetMaskServicesLocation", "/assets/mask.xml");
        info.applicationInfo.metaData.putString("ONetPlainServicesLocation", "/assets/plain.xml");
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
