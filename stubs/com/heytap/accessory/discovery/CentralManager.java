// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.discovery;

import android.content.Context;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.DirectPairInfo;
import com.heytap.accessory.bean.DiscoveryException;
import com.heytap.accessory.bean.PairSetting;
import com.heytap.accessory.bean.ScanSetting;
import com.heytap.accessory.bean.SdkUnsupportedException;

import java.util.List;

/** Scanner side: scans, pairing and queries about the devices around, all answered by the framework service. */
public class CentralManager {
    private static final CentralManager INSTANCE = new CentralManager();

    private CentralManager() {
    }

    public static CentralManager getInstance() {
        return INSTANCE;
    }

    public void initAsync(Context context, IManagerCallback callback) throws SdkUnsupportedException {
        AccessoryHost.get().initAsync(context, callback);
    }

    private static AccessoryHost host() throws DiscoveryException {
        AccessoryHost host = AccessoryHost.get();
        if (!host.isBound()) {
            throw new DiscoveryException("central manager is not initialized");
        }
        return host;
    }

    public void startScan(ScanSetting setting, List<IScanFilter> filters, IScanCallback callback) throws DiscoveryException {
        host().startScan(setting, filters, callback);
    }

    public void cancelScan() throws DiscoveryException {
        host().cancelScan();
    }

    public void startInnerScan() throws DiscoveryException {
        host().innerScan();
    }

    public void enableOnetScan(boolean enable, IScanCallback callback) throws DiscoveryException {
        host().enableBackgroundScan(enable, callback);
    }

    public void enableScreenOffSenselessScan(boolean enable) throws DiscoveryException {
        host().screenOffSenselessScan = enable;
    }

    public void enableDiscoverability(int deviceType, boolean enable) throws DiscoveryException {
        host().discoverability.put(deviceType, enable);
    }

    public boolean checkDiscoverability(int deviceType) throws DiscoveryException {
        return host().isDiscoverable(deviceType);
    }

    public void startPair(DeviceInfo deviceInfo, IPairCallback callback) throws DiscoveryException {
        host().pair(null, deviceInfo, callback);
    }

    public void startPair(PairSetting setting, DeviceInfo deviceInfo, IPairCallback callback) throws DiscoveryException {
        host().pair(setting, deviceInfo, callback);
    }

    public void directPair(DirectPairInfo pairInfo, IDirectCallback callback) throws DiscoveryException {
        host().directPair(pairInfo, callback);
    }

    public void getLanCacheIp(String deviceId, ILanCacheIpCallback callback) throws DiscoveryException {
        host().lanCacheIp(deviceId, callback);
    }

    public void checkLocationIsAvailable(IPermissionGrantCallback callback) throws DiscoveryException {
        host().checkLocation(callback);
    }

    public void getQRCodeContent(String topic, int messageType, String extra, IQRCodeCallback callback) throws DiscoveryException {
        host().qrCodeContent(topic, messageType, extra, callback);
    }
}
