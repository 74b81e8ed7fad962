// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.discovery;

import android.os.RemoteException;

public interface IQRCodeCallback {
    void onSuccess(String content) throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;
}
