package com.oplus.onet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.oplus.onet.host.ONetHost;
import com.oplus.onet.manager.ONetCoreManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bind: the SDK action gives the IONetService binder and marks the service used; any other action gets null. */
@RunWith(RobolectricTestRunner.class)
public class ONetServiceBindJobTest {
    @Test
    public void sdkActionGivesTheBinderOtherActionsNull() throws Exception {
        ONetHost host = ONetHost.start(Collections.emptyList(), null);
        assertTrue(host.binder.asBinder() instanceof ONetCoreManager);
        assertNotNull(host.binder.getLocalDevice().getDvd());
        // a full OS (not a low-RAM device) remembers that an app used the service
        assertEquals("1", Settings.Global.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                "key_onet_is_used"));
        // the keep-alive task leaves this app's start state 1 in the accessory framework's table
        assertTrue(ONetHost.waitFor(() -> ONetHost.startState() == 1, 5000));

        Intent other = new Intent("com.oplus.onet.service.OTHER").setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), ONetService.class));
        assertNull(host.controller.get().onBind(other));
    }
}
