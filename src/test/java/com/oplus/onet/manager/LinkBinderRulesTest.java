/*
 * Tests what ONetCoreManager answers over the binder from the state of the ONetLinkManager
 * singleton: its request queue and the links in linkInfoManager. Each test fills that state
 * directly through request() and createLinkInfo, then calls core. forget() clears the queue and
 * the link map afterwards, since both outlive the test. Refusals are read from a LinkClient
 * registered in linkManagers under the calling pid that ShadowBinder reports.
 */
package com.oplus.onet.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.heytap.accessory.bean.DeviceInfo;
import com.oplus.onet.callback.IQrCodeMessageCallback;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.link.LinkInfo;
import com.oplus.onet.link.LinkRequest;
import com.oplus.onet.link.ONetConnectOption;
import com.oplus.onet.link.ONetLinkManager;
import com.oplus.onet.wrapper.QrCodeRequestOption;
import com.oplus.onet.host.ONetHost.LinkClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** What the binder answers about links: status codes, the encoded link list, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class LinkBinderRulesTest {
    /**
     * Serves both as the requests' client id and as the calling pid under which the error callback
     * is registered.
     */
    static final int PID = 4321;
    /**
     * In hex this id is "090807060504", the form getConnectionList takes.
     */
    static final byte[] DVD = {9, 8, 7, 6, 5, 4};

    final ONetLinkManager links = ONetLinkManager.InstanceHolder.INSTANCE;
    final ONetCoreManager core = ONetCoreManager.getInstance();

    /**
     * Keeps the last failure code and ignores success.
     */
    static final class QrClient extends IQrCodeMessageCallback.Stub {
        Integer error;

        @Override public void onSuccess(String message, Bundle bundle) { }
        @Override public void onFailure(int errorCode, Bundle bundle) { error = errorCode; }
    }

    /**
     * Same id and tag as the requests and links, so core matches this device to them.
     */
    static ONetDevice device() {
        ONetDevice device = new ONetDevice();
        device.setDeviceId(DVD);
        device.setTag("tag-x");
        return device;
    }

    static LinkRequest request(int requestType, int connectionType) {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceId(DVD);
        info.setTag("tag-x");
        LinkRequest.LinkRequestBuilder builder = new LinkRequest.LinkRequestBuilder();
        builder.mContext = RuntimeEnvironment.getApplication();
        builder.mRequestType = (byte) requestType;
        builder.mDevice = new ONetInternalDevice(info);
        builder.mConnectOption = new ONetConnectOption(connectionType);
        builder.mClientId = PID;
        builder.mConnectCallback = new LinkClient();
        return builder.build();
    }

    @After
    public void forget() {
        links.linkRequests.clear();
        links.linkInfoManager.linkInfoMap.clear();
    }

    @Test
    public void connectionStatusCodes() {
        // No device gives 0; a device with nothing queued or linked gives 3.
        assertEquals(0, core.getConnectionStatus(null, 1));
        assertEquals(3, core.getConnectionStatus(device(), 1));
        // a connect request of this device at the head: connecting, for its type only
        links.linkRequests.add(request(0, 1));
        assertEquals(1, core.getConnectionStatus(device(), 1));
        assertEquals(3, core.getConnectionStatus(device(), 2));
        // a disconnect request is not connecting
        links.linkRequests.clear();
        links.linkRequests.add(request(1, 1));
        assertEquals(3, core.getConnectionStatus(device(), 1));
        // a link of a type in the asked bit set: connected
        links.createLinkInfo(DVD, 16, 0, null).linkState = 2;
        assertEquals(2, core.getConnectionStatus(device(), 16));
        assertEquals(2, core.getConnectionStatus(device(), 1 | 16));
        assertEquals(3, core.getConnectionStatus(device(), 2));
    }

    @Test
    public void connectionListHoldsTheConnectedLinksAsProtobuf() {
        LinkInfo bt = links.createLinkInfo(DVD, 1, 0, null);
        bt.linkState = 2;
        bt.networkInfo.btMcAddress = "AA";
        LinkInfo ap = links.createLinkInfo(DVD, 16, 1, null);
        ap.linkState = 2;
        ap.networkInfo.apIpAddress = "10.0.0.7";
        // still connecting: left out
        links.createLinkInfo(DVD, 2, 0, null).linkState = 1;

        byte[] result = core.request("getConnectionList", "090807060504", null).getByteArray("result");
        // In each link message, tag 0x08 holds the connection type, 0x10 the third createLinkInfo
        // argument and 0x18 the link state. Tag 0x22 holds the AP IP and 0x2a the Bluetooth
        // address, each after its length. The Bluetooth link's third argument is 0, so its 0x10
        // field is absent, as protobuf leaves zero values out.
        byte[] btBytes = {0x08, 0x01, 0x18, 0x02, 0x2a, 0x02, 'A', 'A'};
        byte[] apBytes = {0x08, 0x10, 0x10, 0x01, 0x18, 0x02, 0x22, 0x08, '1', '0', '.', '0', '.', '0', '.', '7'};
        byte[] expected = new byte[2 + btBytes.length + 2 + apBytes.length];
        // Each link is wrapped as repeated field 1 (tag 0x0a) followed by its byte length, the
        // Bluetooth link first and then the AP link.
        expected[0] = 0x0a;
        expected[1] = (byte) btBytes.length;
        System.arraycopy(btBytes, 0, expected, 2, btBytes.length);
        expected[2 + btBytes.length] = 0x0a;
        expected[3 + btBytes.length] = (byte) apBytes.length;
        System.arraycopy(apBytes, 0, expected, 4 + btBytes.length, apBytes.length);
        assertArrayEquals(expected, result);

        // no device named, or another method: nothing
        assertEquals(0, core.request("getConnectionList", "", null).getByteArray("result").length);
        // Any other method name gives Bundle.EMPTY.
        assertEquals(Bundle.EMPTY, core.request("getLinkList", "090807060504", null));
    }

    @Test
    public void refusalsReachTheCaller() throws Exception {
        // core looks the error callback up by this pid.
        ShadowBinder.setCallingPid(PID);
        LinkClient client = new LinkClient();
        links.linkManagers.put(PID, client);
        // nothing queued to cancel
        core.cancelConnect(device(), new ONetConnectOption(1));
        // a device made by the app must name its device id
        ONetDevice artificial = device();
        artificial.setCreationType(1);
        core.cancelConnect(artificial, new ONetConnectOption(1));
        // Both refusals arrive on the registered client in call order.
        assertEquals(java.util.Arrays.asList(-12, -17), client.errors);
        // a queued request of another connection type is no match either
        links.linkRequests.add(request(0, 2));
        core.cancelConnect(device(), new ONetConnectOption(1));
        assertEquals(java.util.Arrays.asList(-12, -17, -12), client.errors);

        // QR codes only for the accessory framework, and only with P2P information
        QrClient qr = new QrClient();
        core.getQrCodeMessage(new QrCodeRequestOption("protocol_type_other", "wifip2p", 2, "0A0B0C", null), qr);
        assertEquals(Integer.valueOf(-21), qr.error);
        Bundle btOnly = new Bundle();
        btOnly.putBoolean("connect_type_flag", true);
        // Cleared so the next assertion sees a fresh -21 and not the one left from the call above.
        qr.error = null;
        // With connect_type_flag set, even an accessory-framework request is refused with -21.
        core.getQrCodeMessage(new QrCodeRequestOption("protocol_type_oaf", "1", 2, "0A0B0C", btOnly), qr);
        assertEquals(Integer.valueOf(-21), qr.error);
        // Removed so the singleton does not keep this client for later tests.
        links.linkManagers.remove(PID);
    }
}
