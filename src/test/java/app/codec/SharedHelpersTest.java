/*
 * Checks the hex conversion of HexUtils2, the inclusive slicing and big-endian reading of
 * ByteArrayUtils on a frame, and that the running application and ContentSettingsReader give the
 * expected defaults and read-back values.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import org.robolectric.RuntimeEnvironment;

import com.oplus.onet.ONetApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.feature.FeatureManager;
import settings.ContentSettingsReader;
import util.ByteArrayUtils;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {
    @Test
    public void hexIsUpperCaseAndRoundTripsFromEitherCase() {
        // 0x88 and 0xFF are negative as Java bytes; the expected text shows they still come out as
        // two upper-case hex digits.
        byte[] id = {(byte) 0x2B, (byte) 0x14, (byte) 0x88, (byte) 0xFF, 0x00};
        assertEquals("2B1488FF00", HexUtils2.bytesToHex(id));
        assertArrayEquals(id, HexUtils2.hexToBytes("2b1488ff00"));
        assertEquals(HexUtils2.bytesToHex(id), HexUtils2.bytesToHex(HexUtils2.hexToBytes("2b1488Ff00")));
        assertNull(HexUtils2.bytesToHex(null));
        // An odd number of digits and non-hex characters are both rejected.
        assertThrows(IllegalArgumentException.class, () -> HexUtils2.hexToBytes("ABC"));
        assertThrows(IllegalArgumentException.class, () -> HexUtils2.hexToBytes("ZZ"));
    }

    @Test
    public void dbrFrameFieldsAndLocalIdentity() {
        // Bytes 0..5 form the id, 6..9 a four-byte number and 10 a single byte.
        byte[] frame = {1, 2, 3, 4, 5, 6, 0, 0, 1, 2, (byte) 0x80};
        // the end index is included: an origin of bytes 0..5 is six bytes
        assertEquals("010203040506", HexUtils2.bytesToHex(ByteArrayUtils.subArray(frame, 0, 5)));
        assertArrayEquals(new byte[]{(byte) 0x80}, ByteArrayUtils.subArray(frame, 10, 10));
        // Bytes 6..9 are 0, 0, 1, 2, so the value is (1 << 8) | 2 = 0x102 = 258.
        assertEquals(0x102, ByteArrayUtils.toInt(ByteArrayUtils.subArray(frame, 6, 9)));
        // localOnetId is static, so getOnetId on any new instance returns it.
        ByteArrayUtils.localOnetId = HexUtils2.bytesToHex(ByteArrayUtils.subArray(frame, 0, 5));
        assertEquals("010203040506", new ByteArrayUtils().getOnetId());
    }

    @Test
    public void applicationMarksTheSystemUserAndSettingsReadBackAsWritten() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ONetApplication);
        assertTrue(FeatureManager.getInstance().systemUser);
        ContentResolver resolver = AppContext.getContext().getContentResolver();
        // an absent switch reads as its default, so the strengthen service starts on
        assertEquals(1, ContentSettingsReader.getInt(resolver, "senseless_connection_switch", 1));
        assertTrue(PermissionChecker.isStrengthServiceEnabled(AppContext.getContext()));
        // Settings are stored as strings; writing "0" reads back as 0 and turns the strengthen
        // service off.
        ContentSettingsReader.putString(resolver, "key_settings_strengthen_service_onet", Integer.toString(0));
        assertEquals(0, ContentSettingsReader.getInt(resolver, "key_settings_strengthen_service_onet", 1));
        assertFalse(PermissionChecker.isStrengthServiceEnabled(AppContext.getContext()));
        // "on" is not a number, so getInt falls back to the default 1.
        ContentSettingsReader.putString(resolver, "senseless_connection_switch", "on");
        assertEquals(1, ContentSettingsReader.getInt(resolver, "senseless_connection_switch", 1));
    }
}
