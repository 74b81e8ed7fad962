// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.discovery;

import android.content.Context;
import android.os.RemoteException;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.SdkUnsupportedException;

import java.util.List;

/** The framework's Wi-Fi P2P data network: devices join and leave it; state changes go to the IP2pCallback. */
public class P2pManager {
    private static final P2pManager INSTANCE = new P2pManager();

    private P2pManager() {
    }

    public static P2pManager getInstance() {
        return INSTANCE;
    }

    public void initAsync(Context context, IP2pCallback p2pCallback, IManagerCallback callback) throws SdkUnsupportedException {
        AccessoryHost.get().p2pCallback = p2pCallback;
        AccessoryHost.get().initAsync(context, callback);
    }

    public List<DeviceInfo> getConnectedDevices() throws RemoteException {
        return AccessoryHost.get().p2pConnectedDevices();
    }

    public void joinP2p(DeviceInfo deviceInfo) throws RemoteException {
        AccessoryHost.get().joinP2p(deviceInfo);
    }

    public void leaveP2p(DeviceInfo deviceInfo) throws RemoteException {
        AccessoryHost.get().leaveP2p(deviceInfo);
    }
}
