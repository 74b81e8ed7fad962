package status;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.provider.Settings;

import com.oplus.onet.host.ONetHost;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The status items start-up builds: an airplane-mode change and an unlock on a secured device with the unlock
 * switch on reach them (the export version sends no status broadcast, it logs the change).
 */
@RunWith(RobolectricTestRunner.class)
public class StatusJobTest {
    @Test
    public void airplaneModeAndUnlockReachTheStatuses() {
        Application app = RuntimeEnvironment.getApplication();
        ONetHost.start(Collections.emptyList(), null);

        Settings.Global.putInt(app.getContentResolver(), "airplane_mode_on", 1);
        app.getContentResolver().notifyChange(Settings.Global.getUriFor("airplane_mode_on"), null);
        assertTrue(ONetHost.waitFor(() -> logged("ONet:AirplaneModeStatus", "airplaneMode=1"), 5_000));

        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        Settings.Global.putInt(app.getContentResolver(), "enable_phone_unlock_watch", 1);
        app.sendBroadcast(new Intent("android.intent.action.USER_PRESENT"));
        assertTrue(ONetHost.waitFor(() -> logged("ONet:UnlockStatus", "unlock switch is turned on"), 5_000));
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }
}
