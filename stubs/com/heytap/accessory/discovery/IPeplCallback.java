// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.discovery;

import com.heytap.accessory.bean.AuthenticateMessage;
import com.heytap.accessory.bean.ConnectMessage;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.Message;

/** Peripheral (advertiser) events. */
public interface IPeplCallback {
    void onAdvertiseSuccess(Message message);

    void onAdvertiseFailure(Message message);

    void onAdvertiseStopped(Message message);

    /** A peer asks to connect; the answer (0 = accept) goes back to it. */
    int onRequestConnect(DeviceInfo deviceInfo, ConnectMessage message);

    /** A peer asks to authenticate; the answer (0 = accept) goes back to it. */
    int onRequestAuthenticate(DeviceInfo deviceInfo, AuthenticateMessage message);

    void onPairSuccess(DeviceInfo deviceInfo);

    void onPairFailure(DeviceInfo deviceInfo, int errorCode);
}
