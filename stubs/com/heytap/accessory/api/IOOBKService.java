// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.api;

import android.os.IInterface;
import android.os.RemoteException;

public interface IOOBKService extends IInterface {
    void registerOOBKListener(IOOBKAidlCallback callback) throws RemoteException;

    void unregisterOOBKListener(IOOBKAidlCallback callback) throws RemoteException;

    void sendOOBKNego(int type, byte[] data) throws RemoteException;

    void setupOOBK(byte[] oobk) throws RemoteException;
}
