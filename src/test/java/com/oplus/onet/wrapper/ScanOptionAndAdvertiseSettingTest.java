/*
 * Checks the conversions that the wrapper types make for the accessory framework. A scan option's
 * class filter is sent through a Parcel and must still filter peers by their major value, while an
 * empty filter lets every peer through. An advertise setting's addition data is split into
 * per-type entries for the framework's setting, which also keeps the whole array, the duration and
 * the major value.
 */
package com.oplus.onet.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.bean.AdvertiseSetting;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.discovery.IScanFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanOptionAndAdvertiseSettingTest {
    /**
     * A peer with the given major value and scan type 1, which the filters compare against.
     */
    private static DeviceInfo peer(int major) {
        DeviceInfo device = new DeviceInfo();
        device.setMajor(major);
        device.setScanType(1);
        return device;
    }

    @Test
    public void classesAskedForByAnAppFilterTheScanAfterCrossingTheBinder() {
        AccessoryHost host = AccessoryHost.reset();
        ONetScanOption option = new ONetScanOption(1, 12000L, 0L, 2, 0, null, ONetScanOption.ScanPolicy.SCAN_MODE_LOW_LATENCY, null);
        // Copies the filter into a mutable list to pass to the host.
        List<IScanFilter> none = new ArrayList<>(Collections.singletonList(option.getClassScanFilter()));
        // No class asked for: an empty filter, every class passes.
        assertTrue(host.passes(peer(3), 1, none));

        option.addClassFilter(5, 0);
        // Sends the option through a Parcel, as happens across a binder, so the class filter must
        // survive writeToParcel and CREATOR.
        Parcel parcel = Parcel.obtain();
        option.writeToParcel(parcel, 0);
        // Rewinds to the start so that reading begins where writing began.
        parcel.setDataPosition(0);
        ONetScanOption received = ONetScanOption.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        List<IScanFilter> filters = new ArrayList<>(Collections.singletonList(received.getClassScanFilter()));
        // Major 5 was asked for and passes; major 3 was not and is rejected.
        assertTrue(host.passes(peer(5), 1, filters));
        assertFalse(host.passes(peer(3), 1, filters));
    }

    @Test
    public void appAdditionDataIsSplitByTypeForTheFramework() {
        // The expected results match reading the bytes as type, count, data: type 1 with two bytes
        // 0x0A 0x0B, then type 2 with one byte 0x0C.
        byte[] additionData = {1, 2, 0x0A, 0x0B, 2, 1, 0x0C};
        ONetAdvertiseSetting setting = new ONetAdvertiseSetting(1, 55, 1, 30000L, 1, null, "pad".getBytes(), additionData,
                (byte) 15, 0, 8, 2, 0, false, 3, null, null);

        AdvertiseSetting afSetting = setting.getAdvertiseSetting();

        assertArrayEquals(new byte[]{0x0A, 0x0B}, afSetting.getAdditionData(1));
        assertArrayEquals(new byte[]{0x0C}, afSetting.getAdditionData(2));
        // The whole array is kept alongside the split entries.
        assertArrayEquals(additionData, afSetting.getAdditionData());
        assertNull(afSetting.getModelId());
        // Duration and major come from the constructor arguments 30000L and 8.
        assertEquals(30000, afSetting.getDurationMillis());
        assertEquals(8, afSetting.getMajor());
    }
}
