/*
 * Checks that the provider's "launchComponent" call reports KEY_LAUNCH_SUCCESS as true even when
 * it withholds the KEY_REMOTE_TRANSFER binder, and includes that binder once the calling app holds
 * the security permission. The provider is set up through Robolectric under the EPONA authority,
 * and both calls go through the application's ContentResolver, so the caller and the provider are
 * the same test application.
 */
package com.oplus.epona.internal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Epona provider's call hands the remote-transfer binder only to callers holding the security permission. */
@RunWith(RobolectricTestRunner.class)
public class PrinodorProviderTest {
    private static final Uri EPONA = Uri.parse("content://com.oplus.onet.epona");

    @Test
    public void transferBinderOnlyForPermittedCallers() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering under EPONA's authority lets ContentResolver.call on that Uri reach this
        // provider.
        Robolectric.setupContentProvider(PrinodorProvider.class, EPONA.getAuthority());

        Bundle refused = app.getContentResolver().call(EPONA, "launchComponent", null, null);
        assertNull(refused.getBinder("KEY_REMOTE_TRANSFER"));
        assertTrue(refused.getBoolean("KEY_LAUNCH_SUCCESS"));

        // Granting on the application's shadow changes the permission check for the next call,
        // because the caller is this same application.
        shadowOf(app).grantPermissions("com.oplus.permission.safe.SECURITY");
        Bundle granted = app.getContentResolver().call(EPONA, "launchComponent", null, null);
        assertNotNull(granted.getBinder("KEY_REMOTE_TRANSFER"));
    }
}
