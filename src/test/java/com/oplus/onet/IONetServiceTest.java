/*
 * Tests the IONetService AIDL interface and its parcelables by sending calls through real Binder
 * transactions. ScanService implements only startScan and getLocalDevice; RemoteBinder hides the
 * local interface, so Stub.asInterface returns the Proxy, which writes each argument into a Parcel
 * that the stub's onTransact reads back before calling the method. The first test checks which
 * ONetScanOption fields survive that crossing, plus the device and bundle the callback receives.
 * The second writes an ONetDevice with a peer, customized data and direct-connect option to a
 * Parcel and reads it back. The last checks the mapping between connection types and transport
 * types in ONetConnectOption.
 */
package com.oplus.onet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.oplus.onet.ability.AbilityFilter;
import com.oplus.onet.callback.IAbilityCallback;
import com.oplus.onet.callback.IAccountStateCallback;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.callback.INearbyDevicesCallback;
import com.oplus.onet.callback.IONetAdvertiseCallback;
import com.oplus.onet.callback.IONetScanCallback;
import com.oplus.onet.callback.IPermissionCallback;
import com.oplus.onet.callback.IQrCodeMessageCallback;
import com.oplus.onet.callback.ISenselessConnectionCallback;
import com.oplus.onet.dbr.IDbrEventCallback;
import com.oplus.onet.dbr.IFileTransferResultCallback;
import com.oplus.onet.dbr.IResultCallback;
import com.oplus.onet.dbs.DbsMessage;
import com.oplus.onet.dbs.IDbsEventCallback;
import com.oplus.onet.dbs.ONetTopic;
import com.oplus.onet.device.DirectConnectOption;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.link.ONetConnectOption;
import com.oplus.onet.link.ONetPeer;
import com.oplus.onet.wrapper.ONetAdvertiseSetting;
import com.oplus.onet.wrapper.ONetScanOption;
import com.oplus.onet.wrapper.QrCodeRequestOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IONetServiceTest {
    /**
     * A service whose startScan reports, through the client's callback, a device carrying the
     * option's scan type and duration; getLocalDevice answers a device with a peer.
     */
    static class ScanService extends IONetService.Stub {
        /**
         * Holds the option as unmarshalled on the service side, so the test can compare it field
         * by field with what the client sent.
         */
        ONetScanOption received;

        @Override
        public void startScan(ONetScanOption scanOption, IONetScanCallback callback) throws RemoteException {
            received = scanOption;
            ONetDevice device = new ONetDevice();
            // Putting the scan type in the tag lets the test check the type arrived: type 5 gives
            // "tag-5".
            device.setTag("tag-" + scanOption.getScanType());
            // getDvdStr reads these bytes back as "0ABC", two hex digits per byte.
            device.setDeviceId(new byte[] {0x0A, (byte) 0xBC});
            Bundle bundle = new Bundle();
            // Echoes the scan duration, the option's second constructor argument, so the test
            // expects 12000 here.
            bundle.putLong("duration", scanOption.getScanDuration());
            callback.onDeviceFound(device, bundle);
        }

        @Override
        public ONetDevice getLocalDevice() {
            ONetDevice device = new ONetDevice();
            ONetPeer peer = new ONetPeer();
            peer.setApIpAddress("10.0.0.2");
            device.setPeer(peer);
            return device;
        }

        /**
         * Every other interface method must be implemented for the Stub to be concrete; these do
         * nothing or return null, false or 0, and no test here calls them.
         */
        @Override public void test_sendMsg(List<String> peerOnetIdList, int linkType, byte[] msg, IResultCallback callback) {}
        @Override public void test_registerDbrEventCallback(IDbrEventCallback callback) {}
        @Override public void test_sendFile(String dstOnetId, String fileId, Uri fileUri, IFileTransferResultCallback callback) {}
        @Override public void test_receiveFile(String fileTransferId, Uri fileUri) {}
        @Override public List<String> test_getAttachedDevices() { return null; }
        @Override public List<String> test_getNeighborDevices() { return null; }
        @Override public void test_release() {}
        @Override public void test_cancelFile(String dstOnetId, String fileId) {}
        @Override public void test_rejectFile(String dstOnetId, String fileId) {}
        @Override public void test_broadCastMsg(byte[] msg, IResultCallback callback) {}
        @Override public void init(ILinkManager callback) {}
        @Override public void deInit() {}
        @Override public void connect(ONetDevice device, ONetConnectOption connectOption) {}
        @Override public void disconnect(ONetDevice device, ONetConnectOption connectOption) {}
        @Override public void cancelConnect(ONetDevice device, ONetConnectOption connectOption) {}
        @Override public void registerNearbyDevicesChanged(INearbyDevicesCallback iNearbyDevicesCallback) {}
        @Override public void unregisterNearbyDevicesChanged() {}
        @Override public void syncData(String dev) {}
        @Override public void sendCmd(int cmd, String dvd, ResultReceiver receiver) {}
        @Override public void enableDiscoverability(int majorDeviceType, boolean enable) {}
        @Override public boolean checkDiscoverability(int majorDeviceType) { return false; }
        @Override public void setDevicesDiscoverable(int[] major, boolean enable, Bundle reserved) {}
        @Override public boolean isDeviceDiscoverable(int majorDeviceType) { return false; }
        @Override public boolean startAdvertise(ONetAdvertiseSetting settings, IONetAdvertiseCallback callback) { return false; }
        @Override public boolean stopAdvertise() { return false; }
        @Override public void stopScan() {}
        @Override public void stopCertainScan(IONetScanCallback callback) {}
        @Override public boolean stopCertainAdvertise(IONetAdvertiseCallback callback) { return false; }
        @Override public void setAbilityCallback(IAbilityCallback callback) {}
        @Override public ONetDevice createDefaultDevice() { return null; }
        @Override public ONetDevice getDeviceById(byte[] dvd) { return null; }
        @Override public ONetDevice createDefaultDeviceWithType(int type) { return null; }
        @Override public int getConnectionStatus(ONetDevice device, int connectionType) { return 0; }
        @Override public void registerContinuousSearch(ONetScanOption scanOption, IONetScanCallback callback) {}
        @Override public void unregisterContinuousSearch() {}
        @Override public List<ONetDevice> getCachedDevices(ONetScanOption scanOption) { return null; }
        @Override public List<ONetDevice> getCachedDevicesByAbilityEx(int ability, Bundle reserved) { return null; }
        @Override public List<ONetDevice> getCachedDevicesByAbility(int localAbility, List<String> remoteAbilityList, Bundle reserved) { return null; }
        @Override public List<ONetDevice> getCachedDevicesWithBundle(Bundle cachedDevicesBundle) { return null; }
        @Override public List<ONetDevice> getDevices(int onlineState) { return null; }
        @Override public Intent getAccountLoginIntent() { return null; }
        @Override public void queryAccountLoginStatusOnline(IAccountStateCallback callback) {}
        @Override public boolean isAccountLogin() { return false; }
        @Override public boolean checkLocalAbility(String packageName, int ability) { return false; }
        @Override public boolean checkRemoteAbility(byte[] dvd, String packageName, int ability) { return false; }
        @Override public Bundle request(String method, String args, Bundle additionArgumentBndl) { return null; }
        @Override public String getLocalFullAbility(Bundle reserved) { return null; }
        @Override public int getLocalAppId(String packageName, int caller) { return 0; }
        @Override public Bundle getLocalServiceProfile(String packageName, String key, String value, Bundle reserved) { return null; }
        @Override public void setPassiveCallbackState(boolean state) {}
        @Override public void publish(DbsMessage message, Bundle reserved, IDbsEventCallback callback) {}
        @Override public void createPublisher(List<ONetTopic> topics, Bundle reserved, IDbsEventCallback callback) {}
        @Override public void removePublisher(List<ONetTopic> topics, Bundle reserved, IDbsEventCallback callback) {}
        @Override public void createSubscriber(List<ONetTopic> topics, Bundle reserved, IDbsEventCallback callback) {}
        @Override public void removeSubscriber(List<ONetTopic> topics, Bundle reserved, IDbsEventCallback callback) {}
        @Override public void cancelFile(String fileId, Bundle reserved) {}
        @Override public void receiveFile(String fileId, Bundle reserved) {}
        @Override public void checkShowPermissionStatement(IPermissionCallback callback) {}
        @Override public void savePeripheralModelId(String onetId, String modelId) {}
        @Override public void getQrCodeMessage(QrCodeRequestOption option, IQrCodeMessageCallback callback) {}
        @Override public void resetConnection(ONetDevice device, int connectionType) {}
        @Override public void setSenselessConnectionCallback(ISenselessConnectionCallback callback) {}
        @Override public void removeSenselessConnectionCallback() {}
        @Override public void confirmConnectRequest(ONetDevice device, int result) {}
    }

    /**
     * Hides the local interface, so asInterface gives the Proxy and every call goes through
     * Parcels and onTransact.
     */
    static class RemoteBinder extends Binder {
        /**
         * The real stub that receives every transaction this binder gets.
         */
        final Binder target;

        RemoteBinder(Binder target) {
            this.target = target;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning null is what makes asInterface build a Proxy; with the local stub
            // returned, calls would skip Parcels entirely.
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Hands the already-marshalled data to the stub's transact, which runs its onTransact
            // to read the arguments, call the method and write any result into reply.
            return target.transact(code, data, reply, flags);
        }
    }

    @Test
    public void scanCallAndItsCallbackCrossTheBinderWithParcelables() throws RemoteException {
        ScanService service = new ScanService();
        // Not the same object as the service, so calls on proxy go through the Parcel path.
        IONetService proxy = IONetService.Stub.asInterface(new RemoteBinder(service));
        assertNotSame(service, proxy);
        List<ONetDevice> found = new ArrayList<>();
        List<Bundle> bundles = new ArrayList<>();
        IONetScanCallback callback = new IONetScanCallback.Stub() {
            @Override
            public void onDeviceFound(ONetDevice device, Bundle bundle) {
                found.add(device);
                bundles.add(bundle);
            }

            @Override
            public void onDeviceLost(ONetDevice device, Bundle bundle) {
            }

            @Override
            public void onScanStop(Bundle bundle) {
            }
        };
        Bundle extra = new Bundle();
        // Checks that a Bundle nested in the option survives marshalling.
        extra.putInt("EXTRA_FILTER_CACHE_LIST", 1);
        // Type 5, scan duration 12000, NSD duration 8000, a filter with two abilities, balanced
        // policy and the extra bundle, each checked below after the crossing.
        ONetScanOption option = new ONetScanOption(5, 12000L, 8000L, 2, 1,
                new AbilityFilter("com.example.app", Arrays.asList(4, 8)), ONetScanOption.ScanPolicy.SCAN_MODE_BALANCED, extra);
        // The client id is set after construction and is still checked on the far side, so it is
        // part of what the option writes to the Parcel.
        option.setClientId(7);

        proxy.startScan(option, callback);

        // A different object shows the service got a copy rebuilt from the Parcel.
        assertNotSame(option, service.received);
        assertEquals(7, service.received.getClientId());
        assertEquals(8000L, service.received.getNsdScanDuration());
        assertEquals(ONetScanOption.ScanPolicy.SCAN_MODE_BALANCED, service.received.getScanPolicy());
        assertEquals("com.example.app", service.received.getAbilityFilter().getPkgName());
        assertEquals(Arrays.asList(4, 8), service.received.getAbilityFilter().getAbilityList());
        assertEquals(1, service.received.getExtraData().getInt("EXTRA_FILTER_CACHE_LIST"));
        assertEquals("tag-5", found.get(0).getTag());
        assertEquals("0ABC", found.get(0).getDvdStr());
        assertEquals(12000L, bundles.get(0).getLong("duration"));
        // getLocalDevice also goes through the proxy, so the peer's AP address has to survive the
        // reply Parcel.
        assertEquals("10.0.0.2", proxy.getLocalDevice().getPeer().getApIpAddress());
    }

    @Test
    public void deviceWithPeerAndDirectOptionRoundTripsThroughAParcel() {
        ONetDevice device = new ONetDevice();
        // getPureTag gives "1234" for this tag, as checked below.
        device.setTag("artificial_1234");
        // State 2 is read back as online by isOnline.
        device.setCurrentState(2);
        device.setAbility(6);
        Bundle data = new Bundle();
        data.putString("onet_direct_connect_key_device_id", "0A0B");
        device.setCustomizedData(data);
        ONetPeer peer = new ONetPeer();
        peer.setBtMacAddress("AA:BB");
        peer.setLinkState(4);
        device.setPeer(peer);
        // The builder's fields are set directly and then passed to the DirectConnectOption
        // constructor.
        DirectConnectOption.Builder builder = new DirectConnectOption.Builder();
        builder.dvd = "0A0B";
        builder.deviceKscAlias = "alias";
        builder.ssid = "DIRECT-xy";
        device.setDirectConnectOption(new DirectConnectOption(builder));

        Parcel parcel = Parcel.obtain();
        device.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; without rewinding, createFromParcel
        // would read from there.
        parcel.setDataPosition(0);
        ONetDevice copy = ONetDevice.CREATOR.createFromParcel(parcel);
        // Recycled only after the copy is built, since the copy is read from this Parcel.
        parcel.recycle();

        // Equality goes through ONetDevice.equals, so the uuid and each field are also checked on
        // their own below.
        assertEquals(device, copy);
        assertEquals(device.getUuid(), copy.getUuid());
        assertEquals("1234", ONetDevice.getPureTag(copy.getTag()));
        assertEquals(true, copy.isOnline());
        assertEquals(6, copy.getAbility());
        assertEquals("0A0B", copy.getCustomizedData().getString("onet_direct_connect_key_device_id"));
        assertEquals("AA:BB", copy.getPeer().getBtMacAddress());
        assertEquals(4, copy.getPeer().getLinkState());
        assertEquals("alias", copy.getDirectConnectOption().getKscAlias());
        assertEquals("DIRECT-xy", copy.getDirectConnectOption().getSsid());
    }

    @Test
    public void connectionTypesMapToFrameworkTransportsAndBack() {
        // Parallel arrays: connection type i maps to transports[i], and transports[i] with
        // uuidTypes[i] maps back to it. Types 1 and 32 both give transport 2, so the uuid type
        // tells them apart on the way back: 0 gives 1, 2 gives 32.
        int[] connectionTypes = {1, 2, 4, 16, 32};
        int[] transports = {2, 1, 4, 8, 2};
        int[] uuidTypes = {0, 0, 0, 0, 2};
        for (int i = 0; i < connectionTypes.length; i++) {
            assertEquals(transports[i], ONetConnectOption.convertToTransportType(connectionTypes[i]));
            assertEquals(connectionTypes[i], ONetConnectOption.convertToConnectionType(transports[i], uuidTypes[i]));
        }
        // A connection type outside the table, 64, maps to transport 0.
        assertEquals(0, ONetConnectOption.convertToTransportType(64));
        ONetConnectOption option = new ONetConnectOption(32);
        // An option of type 32 matches transport 2 with uuid type 2 but not with uuid type 0, the
        // pair that maps to type 1.
        assertEquals(true, option.isSameConnectionType(2, 2));
        assertEquals(false, option.isSameConnectionType(2, 0));
    }
}
