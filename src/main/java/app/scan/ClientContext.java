/*
 * Wraps a client's scan option so it can serve as the settings of a registered scan callback;
 * ScanCallbacks casts callback settings to this type to read the client id and to report stopped
 * scans.
 */
package app.scan;

import android.os.Bundle;
import android.os.RemoteException;

import com.oplus.onet.callback.IONetScanCallback;
import com.oplus.onet.wrapper.ONetScanOption;

public class ClientContext {
    public ONetScanOption scanOption;

    public ClientContext(ONetScanOption scanOption) {
        this.scanOption = scanOption;
    }

    /**
     * Sends the stopped type bits to the client in a Bundle under "scanType"; a RemoteException
     * from the client is printed and swallowed.
     */
    public void stopScan(IONetScanCallback callback, int scanType) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("scanType", scanType);
            callback.onScanStop(bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
