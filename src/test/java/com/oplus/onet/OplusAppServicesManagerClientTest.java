package com.oplus.onet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.heytap.accessory.StartStateProviderStandIn;
import com.oplus.onet.host.ONetHost;
import com.oplus.onet.service.ONetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * The keep-alive client created as the system would for the system user: it starts ONetService when keep-alive
 * applies (here a device under 4 GB, so only once an SDK app has used the service), else it kills its process.
 */
@RunWith(RobolectricTestRunner.class)
public class OplusAppServicesManagerClientTest {
    @Test
    public void startsTheCoreServiceOnlyWhenKeepAliveApplies() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 3L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        Robolectric.setupContentProvider(StartStateProviderStandIn.class, StartStateProviderStandIn.AUTHORITY);
        // nobody has used ONet yet: keep-alive off in the accessory framework's start-state table
        Robolectric.buildService(OplusAppServicesManagerClient.class).create();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, ONetHost.startState());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowProcess.clearKilledProcesses();
        Settings.Global.putString(app.getContentResolver(), "key_onet_is_used", "1");
        Robolectric.buildService(OplusAppServicesManagerClient.class).create();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ONetService.class.getName(), started.getComponent().getClassName());
    }
}
