package stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.codec.AppContext;
import app.codec.IoUtils;
import app.codec.OplusVersion;
import os.version.VersionUtils;
import settings.ContentSettingsReader;

@RunWith(RobolectricTestRunner.class)
public class StatsAndVersionRulesTest {
    @Test
    public void dailyStatisticsCountOnlyForToday() {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences(ConnectStats.PREFERENCE, 0);
        String scan = "onet_daily_devicescan_count";
        assertFalse(ConnectStats.isRecordedToday(scan));
        // a record of another day does not count, and today's count starts again
        preferences.edit().putString(scan + "_date", "20000101").putInt(scan, 5).commit();
        assertFalse(ConnectStats.isRecordedToday(scan));
        ConnectStats.recordStage(3);
        ConnectStats.recordStage(3);
        assertTrue(ConnectStats.isRecordedToday(scan));
        assertEquals(2, preferences.getInt(scan, 0));
        // the first senseless state is kept as the string BackgroundTask checks
        ConnectStats.recordSenselessSwitch(0);
        assertEquals("0", preferences.getString("senselessSwitch", ""));
        assertTrue(ConnectStats.isRecordedToday("onet_daily_senseless_switch"));
        // events are tracked only after statistics setup, and never in a test environment
        ConnectStats.initialized = false;
        ConnectStats.testEnv = false;
        assertTrue(ConnectStats.isEventDisabled("onet_setting_discovery_switch"));
        ConnectStats.initialized = true;
        assertFalse(ConnectStats.isEventDisabled("onet_setting_discovery_switch"));
        ConnectStats.testEnv = true;
        assertTrue(ConnectStats.isEventDisabled("onet_setting_discovery_switch"));
    }

    @Test
    public void osVersionAndSenselessSwitchRules() {
        // an unknown OS version is below 22 and below 13.1 (version 27)
        assertFalse(VersionUtils.isOsVersionSupported());
        assertTrue(OplusVersion.isOplusOsBelow27());
        SystemProperties.set("oplus.os.version", "27");
        assertTrue(VersionUtils.isOsVersionSupported());
        assertFalse(OplusVersion.isOplusOsBelow27());
        // senseless connection is disabled only when its switch is off; absent reads as on
        assertFalse(IoUtils.isDisabled());
        ContentSettingsReader.putString(AppContext.getContext().getContentResolver(), "senseless_connection_switch", "0");
        assertTrue(IoUtils.isDisabled());
    }
}
