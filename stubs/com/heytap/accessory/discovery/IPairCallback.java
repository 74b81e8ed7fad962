// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.discovery;

import android.os.Bundle;

import com.heytap.accessory.bean.DeviceInfo;

public interface IPairCallback {
    void onPairSuccess(DeviceInfo deviceInfo, Bundle bundle);

    void onPairFailure(DeviceInfo deviceInfo, Bundle bundle);

    /** Asks which pair type to use; the answer is the pair type. */
    int onPairTypeReceived(DeviceInfo deviceInfo, Bundle bundle);

    /** Asks for the data the pairing carries to the peer. */
    byte[] onPairData(DeviceInfo deviceInfo, Bundle bundle);
}
