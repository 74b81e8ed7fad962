package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.ByteArrayUtils;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {
    @Test
    public void hexIsUpperCaseAndRoundTripsFromEitherCase() {
        byte[] id = {(byte) 0x2B, (byte) 0x14, (byte) 0x88, (byte) 0xFF, 0x00};
        assertEquals("2B1488FF00", HexUtils2.bytesToHex(id));
        assertArrayEquals(id, HexUtils2.hexToBytes("2b1488ff00"));
        assertEquals(HexUtils2.bytesToHex(id), HexUtils2.bytesToHex(HexUtils2.hexToBytes("2b1488Ff00")));
        assertNull(HexUtils2.bytesToHex(null));
        assertThrows(IllegalArgumentException.class, () -> HexUtils2.hexToBytes("ABC"));
        assertThrows(IllegalArgumentException.class, () -> HexUtils2.hexToBytes("ZZ"));
    }

    @Test
    public void dbrFrameFieldsAndLocalIdentity() {
        byte[] frame = {1, 2, 3, 4, 5, 6, 0, 0, 1, 2, (byte) 0x80};
        // the end index is included: an origin of bytes 0..5 is six bytes
        assertEquals("010203040506", HexUtils2.bytesToHex(ByteArrayUtils.subArray(frame, 0, 5)));
        assertArrayEquals(new byte[]{(byte) 0x80}, ByteArrayUtils.subArray(frame, 10, 10));
        assertEquals(0x102, ByteArrayUtils.toInt(ByteArrayUtils.subArray(frame, 6, 9)));
        ByteArrayUtils.localOnetId = HexUtils2.bytesToHex(ByteArrayUtils.subArray(frame, 0, 5));
        assertEquals("010203040506", new ByteArrayUtils().getOnetId());
    }
}
