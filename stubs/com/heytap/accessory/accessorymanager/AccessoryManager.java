// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.accessorymanager;

import android.content.Context;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.bean.PeerAccessory;
import com.heytap.accessory.bean.SdkUnsupportedException;

import java.io.IOException;
import java.util.List;

/** Logical channels to accessories: connect, disconnect, the list of connected ones and their events. */
public class AccessoryManager {
    private static AccessoryManager sInstance;

    public interface AccessoryEventListener {
        void onAccessoryConnected(PeerAccessory peerAccessory);

        void onAccessoryDisconnected(PeerAccessory peerAccessory, int connectSource);

        void onAccessoryDormant(PeerAccessory peerAccessory, boolean isDormant);

        void onError(PeerAccessory peerAccessory, int errorCode);
    }

    private AccessoryManager() {
    }

    /** One manager per process; the listener given last receives the events. */
    public static synchronized AccessoryManager getInstance(Context context, AccessoryEventListener listener)
            throws SdkUnsupportedException {
        AccessoryHost host = AccessoryHost.get();
        if (!host.installed) {
            throw new SdkUnsupportedException("accessory framework is not installed");
        }
        host.attach(context);
        host.eventListener = listener;
        if (sInstance == null) {
            sInstance = new AccessoryManager();
        }
        return sInstance;
    }

    public boolean hasBoundFramework() {
        return AccessoryHost.get().installed;
    }

    public void connect(ConnectConfig config) throws IOException {
        AccessoryHost.get().connect(config);
    }

    public void disconnect(String address, int transportType, int uidType) {
        AccessoryHost.get().disconnect(address, transportType, uidType);
    }

    /** Closes every channel to the device with this id (all its transports). */
    public void disconnect(byte[] deviceId) {
        for (PeerAccessory accessory : AccessoryHost.get().connectedAccessories()) {
            if (java.util.Arrays.equals(accessory.getDeviceId(), deviceId)) {
                AccessoryHost.get().drop(accessory, 0);
            }
        }
    }

    public List<PeerAccessory> getConnectedAccessories() {
        return AccessoryHost.get().connectedAccessories();
    }

    public byte[] getLocalDeviceId() {
        return AccessoryHost.get().localDeviceId();
    }

    /** The framework's own id of this device; null when the framework has none. */
    public byte[] getOafId() {
        return AccessoryHost.get().oafId;
    }

    /** Stores the key a peer proves itself with; connects to a peer with that alias need it. */
    public boolean setKsc(byte[] deviceId, byte[] kscAlias, byte[] ksc) {
        return AccessoryHost.get().setKsc(kscAlias, ksc);
    }
}
