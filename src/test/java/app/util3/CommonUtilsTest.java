/*
 * Tests the ability-query payload that CommonUtils writes with generateAbilityQuery and reads with
 * parseAbilityQuery, then getLinkCost, isInRange and isNeedKeepAlive2. In the payloads used here
 * the first byte's low nibble is the query type (0x13 gives 3, 0x16 gives 6), the auth type is
 * shifted left by five in the second byte (1 is 0x20, 2 is 0x40), and four big-endian bytes of
 * ability follow. Type-6 queries append an account version, account hash bytes and a cut device
 * id. Keep-alive depends on the total memory ActivityManager reports and on two Settings.Global
 * keys.
 */
package app.util3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.provider.Settings;

import app.ability.AbilityQuerySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.InvalidParameterException;

/** The BLE ability-query payload that remote ability requests and responses travel in, and the DBR link costs. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    @Test
    public void abilityResponseRoundTrips() {
        // the response to a peer's request (type 3) carries the local ability in 6 bytes
        AbilityQuerySetting response = new AbilityQuerySetting();
        response.mQueryType = 3;
        response.mAuthType = 1;
        // 0x01020304 is written big-endian, so bytes 2 to 5 of the payload are 1, 2, 3, 4.
        response.mAbility = 0x01020304;
        byte[] advData = CommonUtils.generateAbilityQuery(response);
        assertArrayEquals(new byte[]{0x13, 0x20, 1, 2, 3, 4}, advData);

        AbilityQuerySetting parsed = CommonUtils.parseAbilityQuery("tag", advData);
        assertEquals(3, parsed.mQueryType);
        assertEquals(1, parsed.mAuthType);
        assertEquals(0x01020304, parsed.mAbility);
    }

    @Test
    public void accountQueryFieldsAreRead() {
        // Layout traced: 0x16 type 6, 0x40 auth 2, bytes 0,0,0,7 ability 7, 2 the account version,
        // 0x0A 0x0B 0x0C the hash, 0x5F the cut device id, 11 bytes in all.
        byte[] advData = {0x16, 0x40, 0, 0, 0, 7, 2, 0x0A, 0x0B, 0x0C, 0x5F};
        AbilityQuerySetting parsed = CommonUtils.parseAbilityQuery("tag", advData);
        assertEquals(6, parsed.mQueryType);
        assertEquals(2, parsed.mAuthType);
        assertEquals(7, parsed.mAbility);
        assertEquals(2, parsed.mAccountVersion);
        assertArrayEquals(new byte[]{0x0A, 0x0B, 0x0C}, parsed.mAccountHash);
        assertEquals(0x5F, parsed.mCutDeviceId);
    }

    @Test
    public void invalidQueriesAreRejected() {
        // unknown query type 7, auth type 0, and a type-6 query cut short
        assertNull(CommonUtils.parseAbilityQuery("tag", new byte[]{0x17, 0x20}));
        // 0x00 in the second byte is auth type 0, which is rejected.
        assertNull(CommonUtils.parseAbilityQuery("tag", new byte[]{0x13, 0x00, 1, 2, 3, 4}));
        // A type-6 query stopping after the ability lacks the account fields and gives null.
        assertNull(CommonUtils.parseAbilityQuery("tag", new byte[]{0x16, 0x20, 0, 0, 0, 7}));
        try {
            // Unlike the cases above, a payload shorter than the 2-byte header throws
            // InvalidParameterException instead of returning null.
            CommonUtils.parseAbilityQuery("tag", new byte[]{0x13});
            // Reached only if no exception was thrown, failing the test.
            assertTrue("a 1-byte query must throw", false);
        } catch (InvalidParameterException expected) {
            // below the 2-byte header
        }
    }

    @Test
    public void wifiLinksCostLessThanBluetooth() {
        // Link types 2 and 0x10 cost 2, 1 and 0x20 cost 4, and type 0 gets 65535.
        assertEquals(2, CommonUtils.getLinkCost(2));
        assertEquals(2, CommonUtils.getLinkCost(0x10));
        assertEquals(4, CommonUtils.getLinkCost(1));
        assertEquals(4, CommonUtils.getLinkCost(0x20));
        assertEquals(65535, CommonUtils.getLinkCost(0));
        assertTrue(CommonUtils.isInRange(5, 1, 10, "value"));
        assertFalse(CommonUtils.isInRange(11, 1, 10, "value"));
    }

    @Test
    public void keepAliveNeedsAUserOnSmallDevicesAndTheStrengthSwitch() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 GiB, under the 4 GB limit below which keep-alive needs the used flag.
        memory.totalMem = 3L << 30;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // under 4 GB only once an SDK app has used the service
        assertFalse(CommonUtils.isNeedKeepAlive2());
        // A "1" in key_onet_is_used is what turns keep-alive on for the small device.
        Settings.Global.putString(resolver, "key_onet_is_used", "1");
        assertTrue(CommonUtils.isNeedKeepAlive2());

        Settings.Global.putString(resolver, "key_onet_is_used", "0");
        // At 8 GiB keep-alive holds even with the used flag back at "0".
        memory.totalMem = 8L << 30;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertTrue(CommonUtils.isNeedKeepAlive2());
        // the user's strengthen-service switch off ends keep-alive on any device
        Settings.Global.putString(resolver, "key_settings_strengthen_service_onet", "0");
        assertFalse(CommonUtils.isNeedKeepAlive2());
    }
}
