/*
 * Binder contract for a large service surface. The Stub turns each incoming transaction into a
 * call on an implementation, and the Proxy turns each call on a remote binder into a transaction.
 * Every method has a fixed code, and the Proxy writes arguments in the exact order the matching
 * Stub case reads them back, so the two sides must change together. Each Proxy call blocks in
 * transact until the Stub writes its reply: an exception header first, then any return value.
 * Callback parameters cross as binders, through which an implementation can reach the caller.
 */
package com.oplus.onet;

import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;
import android.os.ResultReceiver;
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
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.link.ONetConnectOption;
import com.oplus.onet.wrapper.ONetAdvertiseSetting;
import com.oplus.onet.wrapper.ONetScanOption;
import com.oplus.onet.wrapper.QrCodeRequestOption;

/**
 * The binder an SDK app gets when it binds ONetService with action
 * com.oplus.onet.service.INTENT_SDK_BIND_SERVICE; ONetCoreManager implements it. Sessions, scan, device cache,
 * discoverability, advertising, connections, abilities, account, DBS publish/subscribe, DBR test calls, QR
 * codes, senseless connection and the permission statement.
 */
public interface IONetService extends IInterface {
    /**
     * Every Proxy call writes this as the interface token, and the Stub checks it. asInterface
     * also uses it as the queryLocalInterface key. Changing it on one side alone makes every call
     * fail the token check with a SecurityException.
     */
    String DESCRIPTOR = "com.oplus.onet.IONetService";

    /**
     * The ten test_ methods hold the first ten transaction codes, so the codes of the methods
     * after them start at FIRST_CALL_TRANSACTION + 10.
     */
    void test_sendMsg(List<String> peerOnetIdList, int linkType, byte[] msg, IResultCallback callback) throws RemoteException;

    void test_registerDbrEventCallback(IDbrEventCallback callback) throws RemoteException;

    void test_sendFile(String dstOnetId, String fileId, Uri fileUri, IFileTransferResultCallback callback) throws RemoteException;

    void test_receiveFile(String fileTransferId, Uri fileUri) throws RemoteException;

    List<String> test_getAttachedDevices() throws RemoteException;

    List<String> test_getNeighborDevices() throws RemoteException;

    void test_release() throws RemoteException;

    void test_cancelFile(String dstOnetId, String fileId) throws RemoteException;

    void test_rejectFile(String dstOnetId, String fileId) throws RemoteException;

    void test_broadCastMsg(byte[] msg, IResultCallback callback) throws RemoteException;

    void init(ILinkManager callback) throws RemoteException;

    void deInit() throws RemoteException;

    void connect(ONetDevice device, ONetConnectOption connectOption) throws RemoteException;

    void disconnect(ONetDevice device, ONetConnectOption connectOption) throws RemoteException;

    void cancelConnect(ONetDevice device, ONetConnectOption connectOption) throws RemoteException;

    void registerNearbyDevicesChanged(INearbyDevicesCallback iNearbyDevicesCallback) throws RemoteException;

    void unregisterNearbyDevicesChanged() throws RemoteException;

    void syncData(String dev) throws RemoteException;

    /**
     * receiver crosses as a Parcelable. A ResultReceiver unparcelled in another process carries a
     * binder to the caller's receiver, so results sent on it go back to the caller.
     */
    void sendCmd(int cmd, String dvd, ResultReceiver receiver) throws RemoteException;

    void enableDiscoverability(int majorDeviceType, boolean enable) throws RemoteException;

    boolean checkDiscoverability(int majorDeviceType) throws RemoteException;

    /**
     * Takes an array of major types, so several types change in one call, where
     * enableDiscoverability takes only one.
     */
    void setDevicesDiscoverable(int[] major, boolean enable, Bundle reserved) throws RemoteException;

    boolean isDeviceDiscoverable(int majorDeviceType) throws RemoteException;

    boolean startAdvertise(ONetAdvertiseSetting settings, IONetAdvertiseCallback callback) throws RemoteException;

    boolean stopAdvertise() throws RemoteException;

    void startScan(ONetScanOption scanOption, IONetScanCallback callback) throws RemoteException;

    void stopScan() throws RemoteException;

    void stopCertainScan(IONetScanCallback callback) throws RemoteException;

    boolean stopCertainAdvertise(IONetAdvertiseCallback callback) throws RemoteException;

    void setAbilityCallback(IAbilityCallback callback) throws RemoteException;

    ONetDevice createDefaultDevice() throws RemoteException;

    ONetDevice getDeviceById(byte[] dvd) throws RemoteException;

    ONetDevice createDefaultDeviceWithType(int type) throws RemoteException;

    int getConnectionStatus(ONetDevice device, int connectionType) throws RemoteException;

    void registerContinuousSearch(ONetScanOption scanOption, IONetScanCallback callback) throws RemoteException;

    void unregisterContinuousSearch() throws RemoteException;

    List<ONetDevice> getCachedDevices(ONetScanOption scanOption) throws RemoteException;

    List<ONetDevice> getCachedDevicesByAbilityEx(int ability, Bundle reserved) throws RemoteException;

    List<ONetDevice> getCachedDevicesByAbility(int localAbility, List<String> remoteAbilityList, Bundle reserved) throws RemoteException;

    List<ONetDevice> getCachedDevicesWithBundle(Bundle cachedDevicesBundle) throws RemoteException;

    List<ONetDevice> getDevices(int onlineState) throws RemoteException;

    Intent getAccountLoginIntent() throws RemoteException;

    void queryAccountLoginStatusOnline(IAccountStateCallback callback) throws RemoteException;

    boolean isAccountLogin() throws RemoteException;

    boolean checkLocalAbility(String packageName, int ability) throws RemoteException;

    boolean checkRemoteAbility(byte[] dvd, String packageName, int ability) throws RemoteException;

    /**
     * Generic entry point: the method name and args travel as strings, extra arguments as an
     * optional Bundle, and the answer is an optional Bundle.
     */
    Bundle request(String method, String args, Bundle additionArgumentBndl) throws RemoteException;

    String getLocalFullAbility(Bundle reserved) throws RemoteException;

    int getLocalAppId(String packageName, int caller) throws RemoteException;

    Bundle getLocalServiceProfile(String packageName, String key, String value, Bundle reserved) throws RemoteException;

    ONetDevice getLocalDevice() throws RemoteException;

    void setPassiveCallbackState(boolean state) throws RemoteException;

    void publish(DbsMessage message, Bundle reserved, IDbsEventCallback callback) throws RemoteException;

    void createPublisher(List<ONetTopic> topics, Bundle reserved, IDbsEventCallback callback) throws RemoteException;

    void removePublisher(List<ONetTopic> topics, Bundle reserved, IDbsEventCallback callback) throws RemoteException;

    void createSubscriber(List<ONetTopic> topics, Bundle reserved, IDbsEventCallback callback) throws RemoteException;

    void removeSubscriber(List<ONetTopic> topics, Bundle reserved, IDbsEventCallback callback) throws RemoteException;

    void cancelFile(String fileId, Bundle reserved) throws RemoteException;

    void receiveFile(String fileId, Bundle reserved) throws RemoteException;

    void checkShowPermissionStatement(IPermissionCallback callback) throws RemoteException;

    void savePeripheralModelId(String onetId, String modelId) throws RemoteException;

    void getQrCodeMessage(QrCodeRequestOption option, IQrCodeMessageCallback callback) throws RemoteException;

    void resetConnection(ONetDevice device, int connectionType) throws RemoteException;

    void setSenselessConnectionCallback(ISenselessConnectionCallback callback) throws RemoteException;

    void removeSenselessConnectionCallback() throws RemoteException;

    void confirmConnectRequest(ONetDevice device, int result) throws RemoteException;

    /**
     * The server side: an implementation extends Stub, and attachInterface in the constructor
     * registers it so that asInterface in the same process returns it without any parcel round
     * trip.
     */
    abstract class Stub extends Binder implements IONetService {
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION in declaration order, and the Proxy
         * sends these same constants. Inserting or reordering an entry shifts every later code, so
         * a peer built with different numbering would reach the wrong method.
         */
        static final int TRANSACTION_test_sendMsg = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_test_registerDbrEventCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_test_sendFile = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_test_receiveFile = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_test_getAttachedDevices = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_test_getNeighborDevices = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_test_release = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_test_cancelFile = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_test_rejectFile = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_test_broadCastMsg = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_deInit = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_cancelConnect = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_registerNearbyDevicesChanged = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_unregisterNearbyDevicesChanged = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_syncData = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_sendCmd = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_enableDiscoverability = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_checkDiscoverability = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_setDevicesDiscoverable = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_isDeviceDiscoverable = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_startAdvertise = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_stopAdvertise = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_startScan = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_stopScan = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_stopCertainScan = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_stopCertainAdvertise = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_setAbilityCallback = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_createDefaultDevice = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_getDeviceById = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_createDefaultDeviceWithType = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_getConnectionStatus = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_registerContinuousSearch = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_unregisterContinuousSearch = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_getCachedDevices = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_getCachedDevicesByAbilityEx = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_getCachedDevicesByAbility = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_getCachedDevicesWithBundle = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_getDevices = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_getAccountLoginIntent = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_queryAccountLoginStatusOnline = IBinder.FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_isAccountLogin = IBinder.FIRST_CALL_TRANSACTION + 43;
        static final int TRANSACTION_checkLocalAbility = IBinder.FIRST_CALL_TRANSACTION + 44;
        static final int TRANSACTION_checkRemoteAbility = IBinder.FIRST_CALL_TRANSACTION + 45;
        static final int TRANSACTION_request = IBinder.FIRST_CALL_TRANSACTION + 46;
        static final int TRANSACTION_getLocalFullAbility = IBinder.FIRST_CALL_TRANSACTION + 47;
        static final int TRANSACTION_getLocalAppId = IBinder.FIRST_CALL_TRANSACTION + 48;
        static final int TRANSACTION_getLocalServiceProfile = IBinder.FIRST_CALL_TRANSACTION + 49;
        static final int TRANSACTION_getLocalDevice = IBinder.FIRST_CALL_TRANSACTION + 50;
        static final int TRANSACTION_setPassiveCallbackState = IBinder.FIRST_CALL_TRANSACTION + 51;
        static final int TRANSACTION_publish = IBinder.FIRST_CALL_TRANSACTION + 52;
        static final int TRANSACTION_createPublisher = IBinder.FIRST_CALL_TRANSACTION + 53;
        static final int TRANSACTION_removePublisher = IBinder.FIRST_CALL_TRANSACTION + 54;
        static final int TRANSACTION_createSubscriber = IBinder.FIRST_CALL_TRANSACTION + 55;
        static final int TRANSACTION_removeSubscriber = IBinder.FIRST_CALL_TRANSACTION + 56;
        static final int TRANSACTION_cancelFile = IBinder.FIRST_CALL_TRANSACTION + 57;
        static final int TRANSACTION_receiveFile = IBinder.FIRST_CALL_TRANSACTION + 58;
        static final int TRANSACTION_checkShowPermissionStatement = IBinder.FIRST_CALL_TRANSACTION + 59;
        static final int TRANSACTION_savePeripheralModelId = IBinder.FIRST_CALL_TRANSACTION + 60;
        static final int TRANSACTION_getQrCodeMessage = IBinder.FIRST_CALL_TRANSACTION + 61;
        static final int TRANSACTION_resetConnection = IBinder.FIRST_CALL_TRANSACTION + 62;
        static final int TRANSACTION_setSenselessConnectionCallback = IBinder.FIRST_CALL_TRANSACTION + 63;
        static final int TRANSACTION_removeSenselessConnectionCallback = IBinder.FIRST_CALL_TRANSACTION + 64;
        /**
         * confirmConnectRequest holds the last code, FIRST_CALL_TRANSACTION + 65, so 66 codes are
         * in use; any higher code goes to the default branch of onTransact.
         */
        static final int TRANSACTION_confirmConnectRequest = IBinder.FIRST_CALL_TRANSACTION + 65;

        /**
         * Registers this object as the local IONetService under DESCRIPTOR. Without it,
         * queryLocalInterface would return null and even callers in the same process would get a
         * Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in this process, otherwise a Proxy that calls across the binder.
         */
        public static IONetService asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The object is cast only when the local object is really an IONetService; any other
            // binder gets a Proxy.
            if (iin instanceof IONetService) {
                return (IONetService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder, so asBinder returns this; the Proxy's asBinder
            // returns the remote binder instead.
            return this;
        }

        /**
         * Runs on a binder thread of the serving process for each incoming transaction. Each case
         * reads the arguments in the Proxy's write order, calls the implementation, writes the
         * no-exception header and then writes any result.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry an interface token. System codes such as
            // INTERFACE_TRANSACTION are sent without one, so checking them would fail.
            // enforceInterface throws SecurityException when the token is not DESCRIPTOR.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers the framework's descriptor query, for example a client's
                // IBinder.getInterfaceDescriptor, with no token involved.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Reads the peer id list, the link type, the message bytes and the callback, in
                // the order Proxy.test_sendMsg wrote them. A null list or array arrives as null
                // because its length was written as -1.
                case TRANSACTION_test_sendMsg: {
                    List<String> _arg0 = data.createStringArrayList();
                    int _arg1 = data.readInt();
                    byte[] _arg2 = data.createByteArray();
                    // The callback binder becomes a proxy to the caller's object, or null when the
                    // caller passed none. The reply carries only the exception header, so any
                    // outcome of the send can reach the caller only through this callback.
                    IResultCallback _arg3 = IResultCallback.Stub.asInterface(data.readStrongBinder());
                    this.test_sendMsg(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                // The event callback binder is unwrapped the same way, and is null when the caller
                // passed none.
                case TRANSACTION_test_registerDbrEventCallback: {
                    IDbrEventCallback _arg0 = IDbrEventCallback.Stub.asInterface(data.readStrongBinder());
                    this.test_registerDbrEventCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Reads two strings, then a Uri, then the result callback.
                case TRANSACTION_test_sendFile: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // readTypedObject reads a 0 or 1 marker first, so a null Uri from the caller
                    // stays null here.
                    Uri _arg2 = data.readTypedObject(Uri.CREATOR);
                    IFileTransferResultCallback _arg3 = IFileTransferResultCallback.Stub.asInterface(data.readStrongBinder());
                    this.test_sendFile(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                // Reads the transfer id and the destination Uri. There is no callback, so the
                // reply only tells whether the implementation threw.
                case TRANSACTION_test_receiveFile: {
                    String _arg0 = data.readString();
                    Uri _arg1 = data.readTypedObject(Uri.CREATOR);
                    this.test_receiveFile(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Returns a string list. writeStringList writes -1 for a null list, and the
                // Proxy's createStringArrayList turns that back into null.
                case TRANSACTION_test_getAttachedDevices: {
                    List<String> _result = this.test_getAttachedDevices();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                // Same reply shape as test_getAttachedDevices: the exception header, then the
                // string list.
                case TRANSACTION_test_getNeighborDevices: {
                    List<String> _result = this.test_getNeighborDevices();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                // No arguments and no result; the reply only signals completion or an exception.
                case TRANSACTION_test_release: {
                    this.test_release();
                    reply.writeNoException();
                    return true;
                }
                // Reads the destination id, then the file id. Both are strings, so swapping their
                // order on one side alone would silently pass each id into the wrong parameter.
                case TRANSACTION_test_cancelFile: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.test_cancelFile(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Same two-string layout as test_cancelFile, in the same order.
                case TRANSACTION_test_rejectFile: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.test_rejectFile(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Reads the message bytes and the result callback. Unlike test_sendMsg, no peer
                // list or link type is sent.
                case TRANSACTION_test_broadCastMsg: {
                    byte[] _arg0 = data.createByteArray();
                    IResultCallback _arg1 = IResultCallback.Stub.asInterface(data.readStrongBinder());
                    this.test_broadCastMsg(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Unwraps the link-manager binder from the caller; the implementation receives
                // null when none was passed.
                case TRANSACTION_init: {
                    ILinkManager _arg0 = ILinkManager.Stub.asInterface(data.readStrongBinder());
                    this.init(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // No arguments; the reply carries only the exception header.
                case TRANSACTION_deInit: {
                    this.deInit();
                    reply.writeNoException();
                    return true;
                }
                // The device and the connect option each arrive as an optional Parcelable read
                // through its CREATOR, so either can be null when the caller passed null.
                case TRANSACTION_connect: {
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    ONetConnectOption _arg1 = data.readTypedObject(ONetConnectOption.CREATOR);
                    this.connect(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Same argument layout as connect: the device, then the connect option.
                case TRANSACTION_disconnect: {
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    ONetConnectOption _arg1 = data.readTypedObject(ONetConnectOption.CREATOR);
                    this.disconnect(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Same argument layout as connect and disconnect.
                case TRANSACTION_cancelConnect: {
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    ONetConnectOption _arg1 = data.readTypedObject(ONetConnectOption.CREATOR);
                    this.cancelConnect(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Unwraps the nearby-devices callback binder, or null when the caller passed none.
                case TRANSACTION_registerNearbyDevicesChanged: {
                    INearbyDevicesCallback _arg0 = INearbyDevicesCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerNearbyDevicesChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // No arguments are sent, unlike the register call before it.
                case TRANSACTION_unregisterNearbyDevicesChanged: {
                    this.unregisterNearbyDevicesChanged();
                    reply.writeNoException();
                    return true;
                }
                // Reads a single string, which comes back as null if the caller passed null.
                case TRANSACTION_syncData: {
                    String _arg0 = data.readString();
                    this.syncData(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Reads the command int, the string and the ResultReceiver in the Proxy's order.
                // The receiver is read as a typed Parcelable and is null when the caller sent
                // none.
                case TRANSACTION_sendCmd: {
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    ResultReceiver _arg2 = data.readTypedObject(ResultReceiver.CREATOR);
                    this.sendCmd(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                // Booleans cross as ints: any non-zero value reads as true, matching the Proxy's 1
                // for true and 0 for false.
                case TRANSACTION_enableDiscoverability: {
                    int _arg0 = data.readInt();
                    boolean _arg1 = (0 != data.readInt());
                    this.enableDiscoverability(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // The boolean result goes back as 1 or 0 after the exception header. The Proxy
                // reads it only when readException did not throw.
                case TRANSACTION_checkDiscoverability: {
                    int _arg0 = data.readInt();
                    boolean _result = this.checkDiscoverability(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Reads the int array of major types (null when its length was written as -1),
                // then the enable flag as an int, then an optional Bundle.
                case TRANSACTION_setDevicesDiscoverable: {
                    int[] _arg0 = data.createIntArray();
                    boolean _arg1 = (0 != data.readInt());
                    Bundle _arg2 = data.readTypedObject(Bundle.CREATOR);
                    this.setDevicesDiscoverable(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                // Same shape as checkDiscoverability: one int in, a 1-or-0 result out.
                case TRANSACTION_isDeviceDiscoverable: {
                    int _arg0 = data.readInt();
                    boolean _result = this.isDeviceDiscoverable(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Reads the settings Parcelable and the advertise callback. The implementation's
                // boolean is the only value in the reply, so anything else must travel through the
                // callback.
                case TRANSACTION_startAdvertise: {
                    ONetAdvertiseSetting _arg0 = data.readTypedObject(ONetAdvertiseSetting.CREATOR);
                    IONetAdvertiseCallback _arg1 = IONetAdvertiseCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.startAdvertise(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // No arguments; only the boolean result follows the exception header.
                case TRANSACTION_stopAdvertise: {
                    boolean _result = this.stopAdvertise();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Reads the scan option and the scan callback. Unlike startAdvertise, no value
                // comes back.
                case TRANSACTION_startScan: {
                    ONetScanOption _arg0 = data.readTypedObject(ONetScanOption.CREATOR);
                    IONetScanCallback _arg1 = IONetScanCallback.Stub.asInterface(data.readStrongBinder());
                    this.startScan(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // No arguments; unlike stopCertainScan, no callback is sent with this call.
                case TRANSACTION_stopScan: {
                    this.stopScan();
                    reply.writeNoException();
                    return true;
                }
                // Only the callback binder is sent, and it arrives as null if the caller passed
                // none.
                case TRANSACTION_stopCertainScan: {
                    IONetScanCallback _arg0 = IONetScanCallback.Stub.asInterface(data.readStrongBinder());
                    this.stopCertainScan(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Like stopCertainScan, but the implementation's boolean comes back as 1 or 0.
                case TRANSACTION_stopCertainAdvertise: {
                    IONetAdvertiseCallback _arg0 = IONetAdvertiseCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.stopCertainAdvertise(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Unwraps the ability callback binder, or null.
                case TRANSACTION_setAbilityCallback: {
                    IAbilityCallback _arg0 = IAbilityCallback.Stub.asInterface(data.readStrongBinder());
                    this.setAbilityCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // PARCELABLE_WRITE_RETURN_VALUE marks the device as a return value. A null device
                // is written as the 0 marker and read back as null by the Proxy.
                case TRANSACTION_createDefaultDevice: {
                    ONetDevice _result = this.createDefaultDevice();
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // The device id arrives as a byte array, null when the caller sent null. The
                // looked-up device, possibly null, goes back as a typed object.
                case TRANSACTION_getDeviceById: {
                    byte[] _arg0 = data.createByteArray();
                    ONetDevice _result = this.getDeviceById(_arg0);
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Reads the type int and returns the device the same way as createDefaultDevice.
                case TRANSACTION_createDefaultDeviceWithType: {
                    int _arg0 = data.readInt();
                    ONetDevice _result = this.createDefaultDeviceWithType(_arg0);
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Reads an optional device, then the connection type. The status int is written
                // after the exception header without a marker, since an int cannot be null.
                case TRANSACTION_getConnectionStatus: {
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    int _arg1 = data.readInt();
                    int _result = this.getConnectionStatus(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Same argument layout as startScan: the scan option, then the scan callback.
                case TRANSACTION_registerContinuousSearch: {
                    ONetScanOption _arg0 = data.readTypedObject(ONetScanOption.CREATOR);
                    IONetScanCallback _arg1 = IONetScanCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerContinuousSearch(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // No arguments; the reply carries only the exception header.
                case TRANSACTION_unregisterContinuousSearch: {
                    this.unregisterContinuousSearch();
                    reply.writeNoException();
                    return true;
                }
                // writeTypedList writes the size (-1 for a null list) and then each element with
                // its own null marker; the Proxy's createTypedArrayList reads the same layout.
                case TRANSACTION_getCachedDevices: {
                    ONetScanOption _arg0 = data.readTypedObject(ONetScanOption.CREATOR);
                    List<ONetDevice> _result = this.getCachedDevices(_arg0);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                // Reads the ability int and an optional Bundle. The device list goes back in the
                // same form as getCachedDevices.
                case TRANSACTION_getCachedDevicesByAbilityEx: {
                    int _arg0 = data.readInt();
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    List<ONetDevice> _result = this.getCachedDevicesByAbilityEx(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                // Reads the local ability int, the remote abilities as a string list and an
                // optional Bundle, in that order.
                case TRANSACTION_getCachedDevicesByAbility: {
                    int _arg0 = data.readInt();
                    List<String> _arg1 = data.createStringArrayList();
                    Bundle _arg2 = data.readTypedObject(Bundle.CREATOR);
                    List<ONetDevice> _result = this.getCachedDevicesByAbility(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                // A single optional Bundle carries the query, and the reply is a typed device
                // list.
                case TRANSACTION_getCachedDevicesWithBundle: {
                    Bundle _arg0 = data.readTypedObject(Bundle.CREATOR);
                    List<ONetDevice> _result = this.getCachedDevicesWithBundle(_arg0);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                // Reads the online-state int and returns a typed device list.
                case TRANSACTION_getDevices: {
                    int _arg0 = data.readInt();
                    List<ONetDevice> _result = this.getDevices(_arg0);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                // The Intent goes back as a typed object, so a null Intent reaches the caller as
                // null.
                case TRANSACTION_getAccountLoginIntent: {
                    Intent _result = this.getAccountLoginIntent();
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Unwraps the account-state callback. The reply holds no status, so the status can
                // reach the caller only through this callback.
                case TRANSACTION_queryAccountLoginStatusOnline: {
                    IAccountStateCallback _arg0 = IAccountStateCallback.Stub.asInterface(data.readStrongBinder());
                    this.queryAccountLoginStatusOnline(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // No arguments; the login flag comes back as 1 or 0.
                case TRANSACTION_isAccountLogin: {
                    boolean _result = this.isAccountLogin();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Reads the package name, then the ability int, and returns the check as 1 or 0.
                case TRANSACTION_checkLocalAbility: {
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    boolean _result = this.checkLocalAbility(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Reads the dvd bytes, the package name and the ability int, in that order; a null
                // byte array arrives as null.
                case TRANSACTION_checkRemoteAbility: {
                    byte[] _arg0 = data.createByteArray();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    boolean _result = this.checkRemoteAbility(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Reads the method name, the args string and an optional Bundle. An optional
                // Bundle goes back, marked as a return value.
                case TRANSACTION_request: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    Bundle _arg2 = data.readTypedObject(Bundle.CREATOR);
                    Bundle _result = this.request(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Reads an optional Bundle and returns a plain string. The Proxy reads it with
                // readString, so a null result stays null.
                case TRANSACTION_getLocalFullAbility: {
                    Bundle _arg0 = data.readTypedObject(Bundle.CREATOR);
                    String _result = this.getLocalFullAbility(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Reads the package name and the caller int; the int result follows the exception
                // header.
                case TRANSACTION_getLocalAppId: {
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    int _result = this.getLocalAppId(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Reads three strings (package, key, value), then an optional Bundle. The strings
                // are told apart only by position, so their order must match the Proxy's.
                case TRANSACTION_getLocalServiceProfile: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    Bundle _arg3 = data.readTypedObject(Bundle.CREATOR);
                    Bundle _result = this.getLocalServiceProfile(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // No arguments; returns the local device as a typed object, which can be null.
                case TRANSACTION_getLocalDevice: {
                    ONetDevice _result = this.getLocalDevice();
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // The state flag arrives as an int, and any non-zero value is true.
                case TRANSACTION_setPassiveCallbackState: {
                    boolean _arg0 = (0 != data.readInt());
                    this.setPassiveCallbackState(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Reads the message, the reserved Bundle and the event callback; each of them can
                // be null.
                case TRANSACTION_publish: {
                    DbsMessage _arg0 = data.readTypedObject(DbsMessage.CREATOR);
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    IDbsEventCallback _arg2 = IDbsEventCallback.Stub.asInterface(data.readStrongBinder());
                    this.publish(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                // createTypedArrayList rebuilds the topic list through ONetTopic.CREATOR and
                // returns null when the Proxy wrote -1 for a null list.
                case TRANSACTION_createPublisher: {
                    List<ONetTopic> _arg0 = data.createTypedArrayList(ONetTopic.CREATOR);
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    IDbsEventCallback _arg2 = IDbsEventCallback.Stub.asInterface(data.readStrongBinder());
                    this.createPublisher(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                // Same layout as createPublisher: the topic list, the reserved Bundle, then the
                // event callback.
                case TRANSACTION_removePublisher: {
                    List<ONetTopic> _arg0 = data.createTypedArrayList(ONetTopic.CREATOR);
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    IDbsEventCallback _arg2 = IDbsEventCallback.Stub.asInterface(data.readStrongBinder());
                    this.removePublisher(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                // Reads the same three arguments, in the same order, as the publisher cases.
                case TRANSACTION_createSubscriber: {
                    List<ONetTopic> _arg0 = data.createTypedArrayList(ONetTopic.CREATOR);
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    IDbsEventCallback _arg2 = IDbsEventCallback.Stub.asInterface(data.readStrongBinder());
                    this.createSubscriber(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                // Same layout as createSubscriber.
                case TRANSACTION_removeSubscriber: {
                    List<ONetTopic> _arg0 = data.createTypedArrayList(ONetTopic.CREATOR);
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    IDbsEventCallback _arg2 = IDbsEventCallback.Stub.asInterface(data.readStrongBinder());
                    this.removeSubscriber(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                // Reads the file id, then the reserved Bundle.
                case TRANSACTION_cancelFile: {
                    String _arg0 = data.readString();
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    this.cancelFile(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Same layout as cancelFile: the file id, then an optional Bundle.
                case TRANSACTION_receiveFile: {
                    String _arg0 = data.readString();
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    this.receiveFile(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Unwraps the permission callback; the reply has no result, so any answer must go
                // through the callback.
                case TRANSACTION_checkShowPermissionStatement: {
                    IPermissionCallback _arg0 = IPermissionCallback.Stub.asInterface(data.readStrongBinder());
                    this.checkShowPermissionStatement(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Reads onetId, then modelId, matching the Proxy's order.
                case TRANSACTION_savePeripheralModelId: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.savePeripheralModelId(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Reads the QR request option and the message callback. The message is not in the
                // reply, so it can reach the caller only through the callback.
                case TRANSACTION_getQrCodeMessage: {
                    QrCodeRequestOption _arg0 = data.readTypedObject(QrCodeRequestOption.CREATOR);
                    IQrCodeMessageCallback _arg1 = IQrCodeMessageCallback.Stub.asInterface(data.readStrongBinder());
                    this.getQrCodeMessage(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Reads an optional device, then the connection type int.
                case TRANSACTION_resetConnection: {
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    int _arg1 = data.readInt();
                    this.resetConnection(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Unwraps the senseless-connection callback binder, or null.
                case TRANSACTION_setSenselessConnectionCallback: {
                    ISenselessConnectionCallback _arg0 = ISenselessConnectionCallback.Stub.asInterface(data.readStrongBinder());
                    this.setSenselessConnectionCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // No argument: unlike stopCertainScan, this removal is not keyed by a callback.
                case TRANSACTION_removeSenselessConnectionCallback: {
                    this.removeSenselessConnectionCallback();
                    reply.writeNoException();
                    return true;
                }
                // Reads an optional device, then the result int.
                case TRANSACTION_confirmConnectRequest: {
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    int _arg1 = data.readInt();
                    this.confirmConnectRequest(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Other codes go to Binder.onTransact, which handles the framework's own codes and
                // returns false for unknown ones. An unknown code inside the call range has
                // already passed the interface check at the top.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side, built only by asInterface when the binder lives in another process. Every
         * method follows one pattern: obtain two parcels, write the token and the arguments,
         * transact synchronously, rethrow any remote exception, read the result, and recycle both
         * parcels in finally.
         */
        private static class Proxy implements IONetService {
            /**
             * The serving process's binder; every call goes through its transact.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of IONetService; it returns the same DESCRIPTOR the Stub checks.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void test_sendMsg(List<String> peerOnetIdList, int linkType, byte[] msg, IResultCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must come first, because the Stub's enforceInterface reads it
                    // before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(peerOnetIdList);
                    _data.writeInt(linkType);
                    _data.writeByteArray(msg);
                    // writeStrongInterface writes the callback's binder, or a null binder when
                    // callback is null, which the Stub's asInterface turns into null.
                    _data.writeStrongInterface(callback);
                    // Flags 0 make this a blocking two-way call: transact returns only after the
                    // Stub has written the reply.
                    mRemote.transact(Stub.TRANSACTION_test_sendMsg, _data, _reply, 0);
                    // Reads the header the Stub wrote with writeNoException; if the serving side
                    // wrote an exception instead, it is rethrown here.
                    _reply.readException();
                } finally {
                    // Parcels come from a shared pool. Recycling both in finally returns them even
                    // when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void test_registerDbrEventCallback(IDbrEventCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the event callback binder follows the token.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_test_registerDbrEventCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void test_sendFile(String dstOnetId, String fileId, Uri fileUri, IFileTransferResultCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(dstOnetId);
                    _data.writeString(fileId);
                    // Flags 0 for the Uri: it is an argument, not a return value, so
                    // PARCELABLE_WRITE_RETURN_VALUE does not apply.
                    _data.writeTypedObject(fileUri, 0);
                    // The callback binder goes last, where the Stub's test_sendFile case reads it.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_test_sendFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void test_receiveFile(String fileTransferId, Uri fileUri) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileTransferId);
                    // The Uri is written with its 0-or-1 marker, so the Stub can tell null from a
                    // real Uri.
                    _data.writeTypedObject(fileUri, 0);
                    mRemote.transact(Stub.TRANSACTION_test_receiveFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> test_getAttachedDevices() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // _result is assigned inside try and returned after finally, so both parcels are
                // recycled before the caller sees the list.
                List<String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_test_getAttachedDevices, _data, _reply, 0);
                    _reply.readException();
                    // createStringArrayList returns null when the Stub wrote a null list.
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<String> test_getNeighborDevices() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_test_getNeighborDevices, _data, _reply, 0);
                    _reply.readException();
                    // Same decoding as test_getAttachedDevices, so a null list from the
                    // implementation stays null.
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void test_release() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the reply carries nothing beyond the exception
                    // header.
                    mRemote.transact(Stub.TRANSACTION_test_release, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void test_cancelFile(String dstOnetId, String fileId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // dstOnetId goes before fileId, the order in which the Stub's case reads them.
                    _data.writeString(dstOnetId);
                    _data.writeString(fileId);
                    mRemote.transact(Stub.TRANSACTION_test_cancelFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void test_rejectFile(String dstOnetId, String fileId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same two strings in the same order as test_cancelFile.
                    _data.writeString(dstOnetId);
                    _data.writeString(fileId);
                    mRemote.transact(Stub.TRANSACTION_test_rejectFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void test_broadCastMsg(byte[] msg, IResultCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeByteArray writes the length and then the bytes, or -1 for a null array.
                    _data.writeByteArray(msg);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_test_broadCastMsg, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void init(ILinkManager callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The link-manager binder is the only argument.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deInit() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; deInit has no arguments.
                    mRemote.transact(Stub.TRANSACTION_deInit, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connect(ONetDevice device, ONetConnectOption connectOption) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedObject writes 1 and then the device's fields, or a single 0 for a
                    // null device.
                    _data.writeTypedObject(device, 0);
                    // The connect option follows the device, in the order the Stub reads them.
                    _data.writeTypedObject(connectOption, 0);
                    mRemote.transact(Stub.TRANSACTION_connect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disconnect(ONetDevice device, ONetConnectOption connectOption) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    // Device, then option, the same as connect.
                    _data.writeTypedObject(connectOption, 0);
                    mRemote.transact(Stub.TRANSACTION_disconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelConnect(ONetDevice device, ONetConnectOption connectOption) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    // Device, then option, the same as connect and disconnect.
                    _data.writeTypedObject(connectOption, 0);
                    mRemote.transact(Stub.TRANSACTION_cancelConnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerNearbyDevicesChanged(INearbyDevicesCallback iNearbyDevicesCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The nearby-devices callback binder is the only argument.
                    _data.writeStrongInterface(iNearbyDevicesCallback);
                    mRemote.transact(Stub.TRANSACTION_registerNearbyDevicesChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterNearbyDevicesChanged() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent.
                    mRemote.transact(Stub.TRANSACTION_unregisterNearbyDevicesChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void syncData(String dev) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A single string follows the token; null is written in a form the Stub reads
                    // back as null.
                    _data.writeString(dev);
                    mRemote.transact(Stub.TRANSACTION_syncData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendCmd(int cmd, String dvd, ResultReceiver receiver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cmd);
                    _data.writeString(dvd);
                    // The ResultReceiver is written as a Parcelable with flags 0; it is the
                    // channel the command's results come back on.
                    _data.writeTypedObject(receiver, 0);
                    mRemote.transact(Stub.TRANSACTION_sendCmd, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void enableDiscoverability(int majorDeviceType, boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(majorDeviceType);
                    // true is written as 1 and false as 0; the Stub treats any non-zero value as
                    // true.
                    _data.writeInt(((enable) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_enableDiscoverability, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean checkDiscoverability(int majorDeviceType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(majorDeviceType);
                    mRemote.transact(Stub.TRANSACTION_checkDiscoverability, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int reads as true. It is read only after readException, so when
                    // the remote side threw, this method throws instead of returning.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setDevicesDiscoverable(int[] major, boolean enable, Bundle reserved) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeIntArray writes the length and then each element, or -1 for a null
                    // array.
                    _data.writeIntArray(major);
                    _data.writeInt(((enable) ? (1) : (0)));
                    // The reserved Bundle goes last as an optional typed object.
                    _data.writeTypedObject(reserved, 0);
                    mRemote.transact(Stub.TRANSACTION_setDevicesDiscoverable, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isDeviceDiscoverable(int majorDeviceType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(majorDeviceType);
                    mRemote.transact(Stub.TRANSACTION_isDeviceDiscoverable, _data, _reply, 0);
                    _reply.readException();
                    // Decoded the same way as checkDiscoverability: non-zero means true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean startAdvertise(ONetAdvertiseSetting settings, IONetAdvertiseCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(settings, 0);
                    // The advertise callback follows the settings, in the order the Stub reads
                    // them.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_startAdvertise, _data, _reply, 0);
                    _reply.readException();
                    // The boolean is the implementation's direct answer; it is read only when no
                    // remote exception was rethrown.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean stopAdvertise() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopAdvertise, _data, _reply, 0);
                    _reply.readException();
                    // Only the boolean comes back, since no argument is sent.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void startScan(ONetScanOption scanOption, IONetScanCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(scanOption, 0);
                    // The scan callback is written after the scan option.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_startScan, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopScan() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent.
                    mRemote.transact(Stub.TRANSACTION_stopScan, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopCertainScan(IONetScanCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback binder follows the token.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_stopCertainScan, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean stopCertainAdvertise(IONetAdvertiseCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_stopCertainAdvertise, _data, _reply, 0);
                    _reply.readException();
                    // The 1-or-0 result is decoded as with stopAdvertise.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setAbilityCallback(IAbilityCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The ability callback binder is the only argument.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_setAbilityCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ONetDevice createDefaultDevice() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ONetDevice _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_createDefaultDevice, _data, _reply, 0);
                    _reply.readException();
                    // readTypedObject returns null when the Stub wrote the 0 marker for a null
                    // device.
                    _result = _reply.readTypedObject(ONetDevice.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ONetDevice getDeviceById(byte[] dvd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ONetDevice _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The dvd array is written with its length, so a null array arrives as null.
                    _data.writeByteArray(dvd);
                    mRemote.transact(Stub.TRANSACTION_getDeviceById, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readTypedObject(ONetDevice.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ONetDevice createDefaultDeviceWithType(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ONetDevice _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The type int is the only argument.
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_createDefaultDeviceWithType, _data, _reply, 0);
                    _reply.readException();
                    // The returned device is decoded like createDefaultDevice's result.
                    _result = _reply.readTypedObject(ONetDevice.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getConnectionStatus(ONetDevice device, int connectionType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The device is written with its null marker, then the connection type.
                    _data.writeTypedObject(device, 0);
                    _data.writeInt(connectionType);
                    mRemote.transact(Stub.TRANSACTION_getConnectionStatus, _data, _reply, 0);
                    _reply.readException();
                    // The status is a bare int with no null marker.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerContinuousSearch(ONetScanOption scanOption, IONetScanCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(scanOption, 0);
                    // Same argument order as startScan: the scan option, then the callback.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_registerContinuousSearch, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterContinuousSearch() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent.
                    mRemote.transact(Stub.TRANSACTION_unregisterContinuousSearch, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<ONetDevice> getCachedDevices(ONetScanOption scanOption) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<ONetDevice> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(scanOption, 0);
                    mRemote.transact(Stub.TRANSACTION_getCachedDevices, _data, _reply, 0);
                    _reply.readException();
                    // createTypedArrayList returns null for a size of -1, and otherwise a list
                    // that holds null wherever the Stub wrote a 0 marker.
                    _result = _reply.createTypedArrayList(ONetDevice.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<ONetDevice> getCachedDevicesByAbilityEx(int ability, Bundle reserved) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<ONetDevice> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ability);
                    // The ability int goes first, then the optional Bundle.
                    _data.writeTypedObject(reserved, 0);
                    mRemote.transact(Stub.TRANSACTION_getCachedDevicesByAbilityEx, _data, _reply, 0);
                    _reply.readException();
                    // Decoded like getCachedDevices' result.
                    _result = _reply.createTypedArrayList(ONetDevice.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<ONetDevice> getCachedDevicesByAbility(int localAbility, List<String> remoteAbilityList, Bundle reserved) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<ONetDevice> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(localAbility);
                    // The remote abilities are written as a string list between the local ability
                    // and the Bundle.
                    _data.writeStringList(remoteAbilityList);
                    _data.writeTypedObject(reserved, 0);
                    mRemote.transact(Stub.TRANSACTION_getCachedDevicesByAbility, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(ONetDevice.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<ONetDevice> getCachedDevicesWithBundle(Bundle cachedDevicesBundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<ONetDevice> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The Bundle is the whole query and may be null.
                    _data.writeTypedObject(cachedDevicesBundle, 0);
                    mRemote.transact(Stub.TRANSACTION_getCachedDevicesWithBundle, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(ONetDevice.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<ONetDevice> getDevices(int onlineState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<ONetDevice> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The online-state int is the only argument.
                    _data.writeInt(onlineState);
                    mRemote.transact(Stub.TRANSACTION_getDevices, _data, _reply, 0);
                    _reply.readException();
                    // The device list is decoded with its per-element null markers.
                    _result = _reply.createTypedArrayList(ONetDevice.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Intent getAccountLoginIntent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Intent _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAccountLoginIntent, _data, _reply, 0);
                    _reply.readException();
                    // The Intent is rebuilt through Intent.CREATOR, and is null when the Stub
                    // returned none.
                    _result = _reply.readTypedObject(Intent.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void queryAccountLoginStatusOnline(IAccountStateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The account-state callback binder is the only argument; the status comes
                    // back through it, not through the reply.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_queryAccountLoginStatusOnline, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAccountLogin() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isAccountLogin, _data, _reply, 0);
                    _reply.readException();
                    // Non-zero means logged in.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean checkLocalAbility(String packageName, int ability) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // The package name goes before the ability int.
                    _data.writeInt(ability);
                    mRemote.transact(Stub.TRANSACTION_checkLocalAbility, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean checkRemoteAbility(byte[] dvd, String packageName, int ability) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(dvd);
                    _data.writeString(packageName);
                    _data.writeInt(ability);
                    mRemote.transact(Stub.TRANSACTION_checkRemoteAbility, _data, _reply, 0);
                    _reply.readException();
                    // The check result is decoded as 1 for true and 0 for false.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle request(String method, String args, Bundle additionArgumentBndl) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(method);
                    _data.writeString(args);
                    // The optional Bundle goes last, after the two strings.
                    _data.writeTypedObject(additionArgumentBndl, 0);
                    mRemote.transact(Stub.TRANSACTION_request, _data, _reply, 0);
                    _reply.readException();
                    // The result Bundle was written with PARCELABLE_WRITE_RETURN_VALUE and may be
                    // null.
                    _result = _reply.readTypedObject(Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getLocalFullAbility(Bundle reserved) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(reserved, 0);
                    mRemote.transact(Stub.TRANSACTION_getLocalFullAbility, _data, _reply, 0);
                    _reply.readException();
                    // readString returns null when the Stub wrote a null string.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getLocalAppId(String packageName, int caller) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(caller);
                    mRemote.transact(Stub.TRANSACTION_getLocalAppId, _data, _reply, 0);
                    _reply.readException();
                    // The app id is a bare int after the exception header.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle getLocalServiceProfile(String packageName, String key, String value, Bundle reserved) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(key);
                    // The three strings go in the order package, key, value, and the Stub reads
                    // them by position alone.
                    _data.writeString(value);
                    _data.writeTypedObject(reserved, 0);
                    mRemote.transact(Stub.TRANSACTION_getLocalServiceProfile, _data, _reply, 0);
                    _reply.readException();
                    // The profile Bundle may be null.
                    _result = _reply.readTypedObject(Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ONetDevice getLocalDevice() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ONetDevice _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLocalDevice, _data, _reply, 0);
                    _reply.readException();
                    // The local device is decoded with its null marker.
                    _result = _reply.readTypedObject(ONetDevice.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setPassiveCallbackState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The state flag is written as 1 or 0.
                    _data.writeInt(((state) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setPassiveCallbackState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void publish(DbsMessage message, Bundle reserved, IDbsEventCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(message, 0);
                    _data.writeTypedObject(reserved, 0);
                    // The callback goes last, after the message and the reserved Bundle.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_publish, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void createPublisher(List<ONetTopic> topics, Bundle reserved, IDbsEventCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the size and then each topic with its own null marker,
                    // or -1 for a null list.
                    _data.writeTypedList(topics);
                    _data.writeTypedObject(reserved, 0);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_createPublisher, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removePublisher(List<ONetTopic> topics, Bundle reserved, IDbsEventCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The same three arguments, in the same order, as createPublisher.
                    _data.writeTypedList(topics);
                    _data.writeTypedObject(reserved, 0);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_removePublisher, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void createSubscriber(List<ONetTopic> topics, Bundle reserved, IDbsEventCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The topic list, the Bundle, then the callback, as in the publisher calls.
                    _data.writeTypedList(topics);
                    _data.writeTypedObject(reserved, 0);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_createSubscriber, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeSubscriber(List<ONetTopic> topics, Bundle reserved, IDbsEventCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The same layout as createSubscriber.
                    _data.writeTypedList(topics);
                    _data.writeTypedObject(reserved, 0);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_removeSubscriber, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelFile(String fileId, Bundle reserved) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The file id goes before the optional Bundle.
                    _data.writeString(fileId);
                    _data.writeTypedObject(reserved, 0);
                    mRemote.transact(Stub.TRANSACTION_cancelFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void receiveFile(String fileId, Bundle reserved) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The same layout as cancelFile.
                    _data.writeString(fileId);
                    _data.writeTypedObject(reserved, 0);
                    mRemote.transact(Stub.TRANSACTION_receiveFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkShowPermissionStatement(IPermissionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The permission callback binder is the only argument.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_checkShowPermissionStatement, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void savePeripheralModelId(String onetId, String modelId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // onetId is written before modelId, the order in which the Stub reads them.
                    _data.writeString(onetId);
                    _data.writeString(modelId);
                    mRemote.transact(Stub.TRANSACTION_savePeripheralModelId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getQrCodeMessage(QrCodeRequestOption option, IQrCodeMessageCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(option, 0);
                    // The message callback follows the request option; the QR message comes back
                    // through the callback, not through the reply.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_getQrCodeMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resetConnection(ONetDevice device, int connectionType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The device is written with its null marker, then the connection type.
                    _data.writeTypedObject(device, 0);
                    _data.writeInt(connectionType);
                    mRemote.transact(Stub.TRANSACTION_resetConnection, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSenselessConnectionCallback(ISenselessConnectionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The senseless-connection callback binder is the only argument.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_setSenselessConnectionCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeSenselessConnectionCallback() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; no callback is named.
                    mRemote.transact(Stub.TRANSACTION_removeSenselessConnectionCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void confirmConnectRequest(ONetDevice device, int result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    // The result int follows the device, in the order the Stub's
                    // confirmConnectRequest case reads them.
                    _data.writeInt(result);
                    mRemote.transact(Stub.TRANSACTION_confirmConnectRequest, _data, _reply, 0);
                    // Like every call here, an exception from the serving side is rethrown, and
                    // both parcels are still recycled in finally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
