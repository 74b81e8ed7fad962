package com.oplus.onet.link;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.os.BaseBundle;
import android.text.TextUtils;
import bluetooth.BluetoothSetupManager;
import app.codec.BackgroundExecutor;
import app.codec.HexUtils2;
import com.heytap.accessory.accessorymanager.AccessoryManager;
import com.heytap.accessory.accessorymanager.ConnectConfig;
import com.heytap.accessory.bean.ClassScanFilter;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.ScanSetting;
import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.bean.StateScanFilter;
import com.heytap.accessory.discovery.CentralManager;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.DirectConnectOption;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.manager.DirectPairApCallback;
import com.oplus.onet.manager.ONetAccessoryManager;
import com.oplus.onet.manager.PairDeviceCallback;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import java.util.ArrayList;
import java.util.Observer;
import logging.ErrorLogger;
import metrics.MetricsTracker;
import app.nearby.DeviceManager;
import onet.p2p.DisconnectPcGroupListener;
import onet.p2p.GroupMacMatchListener;
import onet.p2p.WifiSetupManager;
import app.bluetooth.pair.BluetoothPairCallback;
import app.bluetooth.pair.ScanConfig;
import stats.ConnectStats;

/**
 * This class picks and starts a link for a device by connection type. Per-link state is kept in
 * linkInfoManager, and connectionMonitor carries the Wi-Fi P2P session parameters to the posted
 * listeners.
 */
public final class ONetLinkManager implements Observer {
    public WifiSetupManager connectionMonitor;
    public final LinkInfoManager linkInfoManager = new LinkInfoManager();

    /**
     * Connects an artificial device, choosing a path by its connection type and its pairing state.
     */
    public final boolean connectArtificialDevice(final Context appContext, final ONetInternalDevice device, final int clientId, final int channelType, final int channelMode, final ILinkManager linkHelper) {
        // The return value means a connect attempt was started. It does not mean the link is up.
        // Many failures are reported through linkHelper, reportConnectError or a callback, and
        // some of those paths still return true.
        AppUtils.logDebug("LinkManager", "connectArtificialDevice: device" + " connectionType=" + channelType + " device:" + device);
        // The connect type is stored before any check, so even paths that fail or return false
        // leave it set on the device.
        device.setConnectType(channelType);
        boolean ok = true;
        // The log text maps the channel types: 1 is BT, 32 is BT_INSECURE, 2 is P2P and 16 is AP.
        // Any other value returns false at 287.
        if (channelType != 1) {
            if (channelType == 32) {
                final BaseBundle dv_bundle5 = device.getCustomizedData();
                boolean btInsecurePaired;
                if (dv_bundle5 == null) {
                    AppUtils.logError("LinkManager", "isBtInsecurePaired:dv.bundle == null");
                    btInsecurePaired = false;
                }
                else {
                    final String macAddr = dv_bundle5.getString("onet_direct_connect_key_mac_addr");
                    final String dvd = dv_bundle5.getString("onet_direct_connect_key_device_id");
                    final String akStr = dv_bundle5.getString("onet_direct_connect_key_ksc_alias");
                    AppUtils.logDebug("LinkManager", "isBtInsecurePaired: macAddr=" + DebugFormatter.formatString(macAddr) + ", dvd=" + DebugFormatter.formatString(dvd) + ", as=" + DebugFormatter.formatString(akStr));
                    // BT_INSECURE counts as paired only when MAC, device id and KSC alias are all
                    // non-empty.
                    btInsecurePaired = !TextUtils.isEmpty(macAddr) && !TextUtils.isEmpty(dvd) && !TextUtils.isEmpty(akStr);
                }
                if (!btInsecurePaired) {
                    AppUtils.logError("LinkManager", "device connectionType: BT_INSECURE, unknown case");
                    return false;
                }
                AppUtils.logDebug("LinkManager", "device connectionType: BT_INSECURE, paired, logic");
                ConnectStats.record(1);
                // The bundle is read again and null-checked again. The check at 57 only decided
                // the pairing state.
                final BaseBundle dvBundle = device.getCustomizedData();
                if (dvBundle == null) {
                    AppUtils.logInfo("LinkManager", "connectBtInsecureDeviceWithOaf bundle==null, notifyErrorOccurred");
                    this.reportConnectError(device, linkHelper, -18, 49);
                    return false;
                }
                final String macAddr2 = dvBundle.getString("onet_direct_connect_key_mac_addr");
                final String dvd6 = dvBundle.getString("onet_direct_connect_key_device_id");
                final String akStr2 = dvBundle.getString("onet_direct_connect_key_ksc_alias");
                final String dkStsStr3 = dvBundle.getString("onet_direct_connect_key_device_ksc");
                this.ensureDeviceInfo(device);
                ((DeviceInfo) device.getDeviceInfo()).setBtInsecureMac(macAddr2);
                // The device id is taken from the hex string in the bundle, for example "0a1b"
                // becomes the bytes 0x0a, 0x1b. It must be set before getDvd() is used as the link
                // key below.
                device.setDeviceId(HexUtils2.hexToBytes(dvd6));
                // The link entry is created before the channel connect is attempted. If
                // connectAccessoryChannel fails, removeLinkInfoByType below undoes it, so keep the
                // create and the remove paired with the same dvd and type.
                final LinkInfo linkInfo3 = this.createLinkInfo(device.getDvd(), channelType, channelMode, null);
                linkInfo3.networkInfo.btMcAddress = macAddr2;
                linkInfo3.addClient(clientId);
                final boolean flagKeepAlive = dvBundle.getBoolean("onet_direct_connect_key_flag_keep_alive");
                ErrorLogger.logValue("checkFlagKeepAlive: flagKeepAlive=", flagKeepAlive, "LinkManager");
                if (flagKeepAlive) {
                    // With keep-alive set, Integer.MAX_VALUE is added as a second client id next
                    // to the caller's clientId. The entry then holds one more client than the
                    // caller registered.
                    linkInfo3.addClient(Integer.MAX_VALUE);
                }
                // The value 2 passed here differs from the 0 used on the P2P and AP paths at 276
                // and 349.
                final ConnectConfig connectConfig2 = ONetAccessoryManager.getInstance().getConnectConfig(macAddr2, channelType, dvd6, akStr2, 2, device.getDeviceType());
                if (!ONetAccessoryManager.getInstance().connectAccessoryChannel(connectConfig2, dkStsStr3)) {
                    AppUtils.logDebug("LinkManager", "ONetAccessoryManager.connect return false;");
                    this.removeLinkInfoByType(device.getDvd(), channelType);
                    this.reportConnectError(device, linkHelper, -5, 49);
                    return false;
                }
            }
            else if (channelType == 2) {
                final BaseBundle dv_bundle = device.getCustomizedData();
                boolean quickConnect;
                if (dv_bundle == null) {
                    AppUtils.logError("LinkManager", "isPaired:dv.bundle == null");
                    quickConnect = false;
                }
                else {
                    final String remote_ip = dv_bundle.getString("onet_direct_connect_key_remote_ip");
                    final String dvd = dv_bundle.getString("onet_direct_connect_key_device_id");
                    final String as = dv_bundle.getString("onet_direct_connect_key_ksc_alias");
                    final String dk_s = dv_bundle.getString("onet_direct_connect_key_device_ksc");
                    AppUtils.logDebug("LinkManager", "isP2pPaired: ip=" + DebugFormatter.formatString(remote_ip) + ", dvd=" + DebugFormatter.formatString(dvd) + ", as=" + DebugFormatter.formatString(as) + ", dKs=" + DebugFormatter.formatString(dk_s));
                    // The device KSC (dk_s) is only logged. Only IP, device id and alias decide
                    // the logical-connect path, and a missing KSC is passed on as null at 277.
                    quickConnect = !TextUtils.isEmpty(remote_ip) && !TextUtils.isEmpty(dvd) && !TextUtils.isEmpty(as);
                }
                if (!quickConnect) {
                    final BaseBundle dv_bundle2 = device.getCustomizedData();
                    boolean pairing;
                    if (dv_bundle2 == null) {
                        AppUtils.logError("LinkManager", "isP2pPairing:dv.bundle == null");
                        pairing = false;
                    }
                    else {
                        final String dvd2 = dv_bundle2.getString("onet_direct_connect_key_device_id");
                        final String ssStr = dv_bundle2.getString("onet_direct_connect_key_ssid");
                        final String pwd = dv_bundle2.getString("onet_direct_connect_key_device_password");
                        AppUtils.logDebug("LinkManager", "isP2pDirectPairingWithOaf: dvd=" + DebugFormatter.formatString(dvd2) + ", ssStr=" + DebugFormatter.formatString(ssStr));
                        // An empty password is required here. The SSID path at 193 requires a
                        // non-empty password, so one bundle cannot match both of these paths.
                        pairing = !TextUtils.isEmpty(dvd2) && !TextUtils.isEmpty(ssStr) && TextUtils.isEmpty(pwd);
                    }
                    if (pairing) {
                        AppUtils.logDebug("LinkManager", "connectArtificialDevice: ONetConnectOption.CONNECTION_TYPE_P2P, isP2pPairing, physic, direct");
                        ConnectStats.record(1);
                        // pairing is true only when the bundle is non-null, so getCustomizedData()
                        // cannot be null on this line.
                        return this.directConnectWithOaf(appContext, device.getCustomizedData().getString("onet_direct_connect_key_ssid"), device, clientId, 2, channelMode, linkHelper);
                    }
                    if (this.isP2pPairedByMac(device)) {
                        AppUtils.logDebug("LinkManager", "connect artificial dvd, direct with mc");
                        ConnectStats.record(2);
                        AppUtils.logInfo("LinkManager", "QrCase directConnectWifiP2pDeviceWith m");
                        final DirectConnectOption option = device.getDirectConnectOption();
                        device.setDeviceId(HexUtils2.hexToBytes(option.getDvd()));
                        this.startQrCodeLink(appContext, device, linkHelper);
                        // Only channel modes 0 and 1 proceed. startQrCodeLink has already run
                        // above, so an unsupported mode still starts it. The mode is then reported
                        // as error -5, the next queued link request is polled, and false is
                        // returned.
                        if (channelMode != 1 && channelMode != 0) {
                            AppUtils.logDebug("LinkManager", "unknown case !");
                            this.reportConnectError(device.convertToParent(), linkHelper, -5, 32);
                            AppUtils.logDebug("LinkManager", "QrCode unknown  pollLinkRequestLocked");
                            this.pollLinkRequestSynced();
                            ok = false;
                        }
                        else {
                            // The option must carry both a dvd and a MAC. Otherwise false is
                            // returned without any error callback.
                            if (TextUtils.isEmpty(option.getDvd()) || TextUtils.isEmpty(option.getMacAddress())) {
                                AppUtils.logError("LinkManager", "Connect WifiP2p Device With mc err,  dvd : " + TextUtils.isEmpty(option.getDvd()) + " mc : " + TextUtils.isEmpty(option.getMacAddress()));
                                return false;
                            }
                            MetricsTracker.track("QRTrack Connect QR");
                            AppUtils.logDebug("LinkManager", "Connect WifiP2p Device With mc , option : " + option.toString());
                            final WifiSetupManager connection = this.connectionMonitor;
                            final QrTrackCallback callback = new QrTrackCallback(this, device, option, channelMode, clientId, appContext, linkHelper, channelType);
                            AppUtils.logDebug("WifiSetupManager", "connectP2pByMac start");
                            // These fields on the shared connectionMonitor are the input of the
                            // posted GroupMacMatchListener, which gets the whole connection
                            // object. Assign them before the post at 172, or the listener may read
                            // the previous session's values.
                            connection.device = device;
                            connection.linkHelper = callback;
                            connection.targetMac = device.getCustomizedData().getString("onet_direct_connect_key_mac_addr");
                            try {
                                // Float.parseFloat accepts a decimal value and the cast drops the
                                // fraction, so "2412.7" gives 2412. A null or malformed value
                                // throws, and the catch sets 0. The SSID path at 213 uses
                                // Integer.parseInt instead, so the same "2412.7" falls back to 0
                                // there.
                                connection.groupState = (int) Float.parseFloat(device.getCustomizedData().getString("onet_direct_connect_key_adv_freq"));
                            }
                            catch (Exception e2) {
                                connection.groupState = 0;
                                ErrorLogger.logException("parse advFreq err : ", e2, "WifiSetupManager");
                            }
                            connection.sessionActive = true;
                            connection.manager.post(new GroupMacMatchListener(connection));
                            ok = true;
                        }
                        ErrorLogger.logValue("return isContinue : ", ok, "LinkManager");
                        return ok;
                    }
                    if (this.isP2pPairedBySsid(device)) {
                        AppUtils.logDebug("LinkManager", "connect artificial dvd, direct with ssd");
                        ConnectStats.record(2);
                        AppUtils.logInfo("LinkManager", "QrCase directConnectWifiP2pDeviceWithSsd");
                        final DirectConnectOption option = device.getDirectConnectOption();
                        device.setDeviceId(HexUtils2.hexToBytes(option.getDvd()));
                        this.startQrCodeLink(appContext, device, linkHelper);
                        if (channelMode != 1 && channelMode != 0) {
                            AppUtils.logDebug("LinkManager", "unknown case !");
                            this.reportConnectError(device, linkHelper, -5, 34);
                            AppUtils.logDebug("LinkManager", "QrCode unknown  pollLinkRequestLocked");
                            this.pollLinkRequestSynced();
                            ok = false;
                        }
                        else {
                            // The SSID path needs dvd, password and SSID from the option. Missing
                            // any of them returns false without notifying linkHelper.
                            if (TextUtils.isEmpty(option.getDvd()) || TextUtils.isEmpty(option.getPassWord()) || TextUtils.isEmpty(option.getSsid())) {
                                ok = false;
                                AppUtils.logError("LinkManager", "Connect WifiP2p Device With ssid err,  option: " + option.toString());
                                return ok;
                            }
                            // A link entry already exists for this dvd and type. Only the logical
                            // channel is reconnected, with linkMode set to 2, and the Wi-Fi group
                            // setup below is skipped. The method returns true.
                            final LinkInfo linkInfo = this.linkInfoManager.findLinkInfoByBytes(device.getDvd(), channelType);
                            if (linkInfo != null) {
                                linkInfo.linkMode = 2;
                                this.connectLogicalChannel(option, channelType, device.getDeviceType());
                                return true;
                            }
                            MetricsTracker.track("QRTrack Connect QR");
                            final WifiSetupManager connection = this.connectionMonitor;
                            final QrCallback callback2 = new QrCallback(this, device, option, channelMode, clientId, appContext, linkHelper, channelType);
                            AppUtils.logDebug("WifiSetupManager", "connectP2pBySsd start");
                            // As at 161, peerName, groupName and groupState must be set before
                            // DisconnectPcGroupListener is posted. The listener runs later on
                            // connection.manager.
                            connection.device = device;
                            connection.linkHelper = callback2;
                            connection.peerName = device.getCustomizedData().getString("onet_direct_connect_key_ssid");
                            connection.groupName = device.getCustomizedData().getString("onet_direct_connect_key_device_password");
                            try {
                                connection.groupState = Integer.parseInt(device.getCustomizedData().getString("onet_direct_connect_key_adv_freq"));
                            }
                            catch (Exception e3) {
                                connection.groupState = 0;
                                ErrorLogger.logException("parse advFreq err : ", e3, "WifiSetupManager");
                            }
                            // Empty SSID or password is reported to the callback as state 5100,
                            // but the method still returns true at 237. On this path, failure
                            // reaches the caller only through the callback.
                            if (!TextUtils.isEmpty(connection.peerName) && !TextUtils.isEmpty(connection.groupName)) {
                                connection.sessionActive = true;
                                final String ssid2 = connection.peerName;
                                final String pw = connection.groupName;
                                final int freq = connection.groupState;
                                AppUtils.logDebug("WifiSetupManager", " Android version is equal or higher than Q");
                                // WifiP2pConfig.Builder needs Android Q or later. Persistent mode
                                // is off, so the group is not remembered. When the frequency could
                                // not be parsed, groupState is 0.
                                final WifiP2pConfig config = new WifiP2pConfig.Builder().setNetworkName(ssid2).setPassphrase(pw).setGroupOperatingFrequency(freq).enablePersistentMode(false).build();
                                if (config == null) {
                                    connection.linkHelper.onLinkStateChanged(5100);
                                }
                                else {
                                    connection.manager.post(new DisconnectPcGroupListener(connection, config));
                                }
                            }
                            else {
                                AppUtils.logError("WifiSetupManager", "parse parameter err, ssid=" + DebugFormatter.formatString(connection.peerName) + ", pwd=" + DebugFormatter.formatString(connection.groupName));
                                connection.linkHelper.onLinkStateChanged(5100);
                            }
                            ok = true;
                        }
                        ErrorLogger.logValue("return isContinue : ", ok, "LinkManager");
                        return ok;
                    }
                    AppUtils.logDebug("LinkManager", "connect artificial dvd,  p2p unknown case !");
                    return false;
                }
                AppUtils.logDebug("LinkManager", "connectArtificialDevice: ONetConnectOption.CONNECTION_TYPE_P2P, isP2pPaired, logic");
                ConnectStats.record(3);
                // This is the logically paired P2P path: a remote IP, device id and alias are
                // present.
                final BaseBundle dvBundle = device.getCustomizedData();
                if (dvBundle == null) {
                    AppUtils.logInfo("LinkManager", "connectWifiP2pDeviceWithOaf bundle==null, notifyErrorOccurred");
                    this.reportConnectError(device, linkHelper, -18, 27);
                    return false;
                }
                final String remote_ip2 = dvBundle.getString("onet_direct_connect_key_remote_ip");
                final String dvd3 = dvBundle.getString("onet_direct_connect_key_device_id");
                final String akStr = dvBundle.getString("onet_direct_connect_key_ksc_alias");
                final String dkStsStr = dvBundle.getString("onet_direct_connect_key_device_ksc");
                this.ensureDeviceInfo(device);
                final DeviceInfo deviceInfo = (DeviceInfo) device.getDeviceInfo();
                deviceInfo.setP2pPaired(true);
                deviceInfo.setP2pIp(remote_ip2);
                device.setDeviceId(HexUtils2.hexToBytes(dvd3));
                final BaseBundle dv_bundle3 = device.getCustomizedData();
                boolean joinQrCodeP2p;
                if (dv_bundle3 == null) {
                    AppUtils.logError("LinkManager", "isQrCodeP2pPaired:dv.bundle == null");
                    joinQrCodeP2p = false;
                }
                else {
                    // A non-empty device KSC marks a QR-code join. It only adds stats record 2 on
                    // top of record 3 and does not change the connect flow.
                    joinQrCodeP2p = !TextUtils.isEmpty(dv_bundle3.getString("onet_direct_connect_key_device_ksc"));
                }
                if (joinQrCodeP2p) {
                    AppUtils.logDebug("LinkManager", "QR case joinP2p");
                    ConnectStats.record(2);
                }
                this.createLinkInfo(device.getDvd(), channelType, channelMode, null).networkInfo.p2pIpAddress = remote_ip2;
                final ConnectConfig connectConfig = ONetAccessoryManager.getInstance().getConnectConfig(remote_ip2, channelType, dvd3, akStr, 0, device.getDeviceType());
                if (!ONetAccessoryManager.getInstance().connectAccessoryChannel(connectConfig, dkStsStr)) {
                    AppUtils.logDebug("LinkManager", "ONetAccessoryManager.connect return false;");
                    this.removeLinkInfoByType(device.getDvd(), channelType);
                    this.reportConnectError(device, linkHelper, -5, 28);
                    return false;
                }
            }
            else {
                // It starts false, so a null bundle falls through to the not-paired branch.
                boolean apPaired = false;
                if (channelType != 16) {
                    return false;
                }
                AppUtils.logDebug("LinkManager", "connectArtificialDevice: ONetConnectOption.CONNECTION_TYPE_AP");
                final BaseBundle dv_bundle6 = device.getCustomizedData();
                if (dv_bundle6 == null) {
                    AppUtils.logError("LinkManager", "isApPaired:device.bundle == null");
                }
                else {
                    final String ap = dv_bundle6.getString("onet_direct_connect_key_remote_ip");
                    final String dvd7 = dv_bundle6.getString("onet_direct_connect_key_device_id");
                    final String akStr3 = dv_bundle6.getString("onet_direct_connect_key_ksc_alias");
                    AppUtils.logDebug("LinkManager", "isApPaired: ap=" + DebugFormatter.formatString(ap) + ", dvd=" + DebugFormatter.formatString(dvd7) + ", Alias=" + DebugFormatter.formatString(akStr3));
                    apPaired = !TextUtils.isEmpty(ap) && !TextUtils.isEmpty(dvd7) && !TextUtils.isEmpty(akStr3);
                }
                // Not AP-paired, either because the bundle is null or because IP, id or alias is
                // empty. The caller-supplied device id path is tried next.
                if (!apPaired) {
                    // This reads the bundle again without a null check, while 291 allowed it to be
                    // null.
                    final boolean empty = TextUtils.isEmpty(device.getCustomizedData().getString("onet_direct_connect_key_device_id"));
                    ok = true;
                    if (!empty) {
                        AppUtils.logDebug("LinkManager", "connectArtificialDevice: ONetConnectOption.CONNECTION_TYPE_AP, isApPairedFromCaller");
                        ConnectStats.record(1);
                        AppUtils.logDebug("LinkManager", "directConnectWifiApDeviceWithOaf");
                        final String dvdAp = device.getCustomizedData().getString("onet_direct_connect_key_device_id");
                        AppUtils.logDebug("LinkManager", "device.getCustomizedData().dvd: " + DebugFormatter.formatString(dvdAp));
                        // This cannot be empty here, because 304 already required the same key to
                        // be non-empty.
                        if (TextUtils.isEmpty(dvdAp)) {
                            AppUtils.logError("LinkManager", "cached ip==null");
                            this.reportConnectError(device, linkHelper, -7, 16);
                            return false;
                        }
                        final ONetAccessoryManager manager2 = ONetAccessoryManager.getInstance();
                        final LanCacheIpListener cacheIpListener = new LanCacheIpListener(appContext, device, clientId, channelMode, dvdAp);
                        try {
                            // initAsync only starts initialization, and the result arrives through
                            // DirectPairApCallback. True therefore means "started", and false only
                            // when the SDK is unsupported.
                            CentralManager.getInstance().initAsync(appContext, new DirectPairApCallback(manager2, dvdAp, cacheIpListener, appContext));
                            return ok;
                        }
                        catch (SdkUnsupportedException e5) {
                            logging.ErrorLogger.logException(e5, logging.ErrorLogger.newBuilder("initAsync: Init AF exception, e="), "AccessoryManager");
                            return false;
                        }
                    }
                    AppUtils.logInfo("LinkManager", "connectArtificialDevice: ONetConnectOption.CONNECTION_TYPE_AP, unknown case");
                    return false;
                }
                AppUtils.logDebug("LinkManager", "connectArtificialDevice: ONetConnectOption.CONNECTION_TYPE_AP, isApPaired");
                ConnectStats.record(3);
                final BaseBundle dvBundle2 = device.getCustomizedData();
                if (dvBundle2 == null) {
                    AppUtils.logInfo("LinkManager", "connectWifiApDeviceWithOaf bundle==null, notifyErrorOccurred");
                    this.reportConnectError(device, linkHelper, -18, 29);
                    return false;
                }
                final String apIp = dvBundle2.getString("onet_direct_connect_key_remote_ip");
                final String dvd8 = dvBundle2.getString("onet_direct_connect_key_device_id");
                final String kscAlias = dvBundle2.getString("onet_direct_connect_key_ksc_alias");
                this.ensureDeviceInfo(device);
                final DeviceInfo deviceInfo4 = (DeviceInfo) device.getDeviceInfo();
                deviceInfo4.setLANPaired(true);
                deviceInfo4.setLANIp(apIp);
                device.setDeviceId(HexUtils2.hexToBytes(dvd8));
                // As in the other logical paths, the entry is created before connecting and
                // removed at 369 if the connect fails.
                final LinkInfo linkInfo4 = this.createLinkInfo(device.getDvd(), channelType, channelMode, null);
                linkInfo4.networkInfo.apIpAddress = apIp;
                linkInfo4.addClient(clientId);
                final ONetAccessoryManager iap = ONetAccessoryManager.getInstance();
                final ConnectConfig connectConfig3 = ONetAccessoryManager.getInstance().getConnectConfig(apIp, channelType, dvd8, kscAlias, 0, device.getDeviceType());
                boolean iapConnectStatus;
                try {
                    AppUtils.logDebug("AccessoryManager", "ONET_TRACK, connect OAF channel. connectConfig=" + connectConfig3);
                    final AccessoryManager boundManager = iap.accessoryManager;
                    // If the accessory framework is not bound yet, the connect is handed to
                    // BackgroundExecutor and still counts as success. iapConnectStatus is false
                    // only when an exception is thrown here.
                    if (boundManager != null && boundManager.hasBoundFramework()) {
                        iap.accessoryManager.connect(connectConfig3);
                    }
                    else {
                        AppUtils.logError("AccessoryManager", "AF channel service is not initialized");
                        BackgroundExecutor.execute(new com.heytap.accessory.stream.StreamDispatchTask(iap, connectConfig3, 5));
                    }
                    iapConnectStatus = true;
                }
                catch (Exception e4) {
                    ErrorLogger.logException(e4, logging.ErrorLogger.newBuilder("Can not connect OAF channel: "), "AccessoryManager");
                    iapConnectStatus = false;
                }
                if (!iapConnectStatus) {
                    AppUtils.logDebug("LinkManager", "ONetAccessoryManager.connect return false;");
                    this.removeLinkInfoByType(device.getDvd(), channelType);
                    this.reportConnectError(device, linkHelper, -5, 30);
                    return false;
                }
            }
            return true;
        }
        // This is the BT path, channel type 1. It is treated as pairing only when both device id
        // and tag are non-empty.
        final BaseBundle dv_bundle4 = device.getCustomizedData();
        boolean btPairing;
        if (dv_bundle4 == null) {
            AppUtils.logError("LinkManager", "isBtPairing:dv.bundle == null");
            btPairing = false;
        }
        else {
            final String dvd4 = dv_bundle4.getString("onet_direct_connect_key_device_id");
            final String tagStr = dv_bundle4.getString("onet_direct_connect_key_tag");
            AppUtils.logDebug("LinkManager", "isBtPairing: dvd=" + DebugFormatter.formatString(dvd4) + ", tag=" + DebugFormatter.formatString(ONetDevice.getPureTag(tagStr)));
            btPairing = !TextUtils.isEmpty(dvd4) && !TextUtils.isEmpty(tagStr);
        }
        if (btPairing) {
            AppUtils.logDebug("LinkManager", "connectArtificialDevice: ONetConnectOption.CONNECTION_TYPE_BT, isBtPairing");
            final String tag = device.getCustomizedData().getString("onet_direct_connect_key_tag");
            AppUtils.logDebug("LinkManager", "tagStr=" + DebugFormatter.formatString(ONetDevice.getPureTag(tag)));
            // btPairing already guarantees a non-empty tag, so this branch is always taken when
            // reached.
            if (!tag.isEmpty()) {
                ConnectStats.record(1);
                final BluetoothSetupManager connection2 = BluetoothSetupManager.getInstance();
                AppUtils.logDebug("BluetoothSetupManager", "BluetoothSetupManager::init");
                connection2.context = appContext;
                connection2.registerBroadcast = false;
                final BluetoothManager bluetoothManager = appContext.getSystemService(BluetoothManager.class);
                if (bluetoothManager != null) {
                    connection2.adapter = bluetoothManager.getAdapter();
                    // The adapter is switched on if it is off before the A2DP receiver is
                    // registered and the proxy is requested.
                    if (!connection2.adapter.isEnabled()) {
                        connection2.adapter.enable();
                    }
                    if (!connection2.registerBroadcast) {
                        AppUtils.logDebug("BluetoothSetupManager", "register BtConnection mRegisterBroadcast is " + connection2.registerBroadcast);
                        connection2.registerBroadcast = true;
                        final IntentFilter filter = new IntentFilter();
                        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
                        connection2.context.registerReceiver(connection2.connectionReceiver, filter);
                    }
                    // Profile 2 is BluetoothProfile.A2DP, which matches the A2DP connection-state
                    // action registered above.
                    connection2.adapter.getProfileProxy(connection2.context, connection2.profileListener, 2);
                }
                else {
                    AppUtils.logInfo("BluetoothSetupManager", "initialize: bluetoothManager==null");
                }
                final BluetoothSetupManager btSetupManager = BluetoothSetupManager.getInstance();
                final LinkErrorCallback errorCallback = new LinkErrorCallback(this, channelMode, clientId, device, appContext, linkHelper);
                final Context mBTContext = btSetupManager.context;
                final ScanConfig scanConfig = new ScanConfig(mBTContext);
                // The same ScanConfig instance is stored under the key before its filters are
                // filled in. The additions below are therefore visible through protocolConfigs.
                btSetupManager.protocolConfigs.put("onet_connect_protocol_key_oaf", scanConfig);
                scanConfig.scanFilters = new ArrayList<>();
                final StateScanFilter filter2 = StateScanFilter.create();
                filter2.setPairState(1);
                scanConfig.scanFilters.add(filter2);
                final ClassScanFilter filter3 = ClassScanFilter.create();
                filter3.put(5, 0);
                scanConfig.scanFilters.add(filter3);
                new ScanSetting.Builder().setScanType(1).setLowLatencyDuration(60000).setHandleByService(false).build();
                AppUtils.logDebug("BluetoothLinkWrapper", " startAFPair");
                final String dvd5 = device.getCustomizedData().getString("onet_direct_connect_key_device_id");
                String tagStr2 = device.getCustomizedData().getString("onet_direct_connect_key_tag");
                // On this path ok is still true, so errors here are reported through errorCallback
                // and the method still returns true.
                if (TextUtils.isEmpty(dvd5)) {
                    AppUtils.logError("BluetoothLinkWrapper", " directConnect dv id is null");
                    errorCallback.reportError(device, -7);
                    return ok;
                }
                final DeviceInfo deviceInfo2 = new DeviceInfo();
                final ONetDevice btDv = DeviceManager.Holder.INSTANCE.findDevice(dvd5, null);
                if (btDv == null) {
                    AppUtils.logError("BluetoothLinkWrapper", " directConnect can not find dv");
                    errorCallback.reportError(device, -1);
                    return ok;
                }
                // A non-empty tag from the device registry takes precedence over the tag in the
                // caller's bundle.
                if (!TextUtils.isEmpty(btDv.getTag())) {
                    tagStr2 = btDv.getTag();
                }
                AppUtils.logDebug("BluetoothLinkWrapper", " tagStr:" + DebugFormatter.formatString(tagStr2));
                deviceInfo2.setTag(tagStr2);
                final ONetAccessoryManager btAccessoryManager = ONetAccessoryManager.getInstance();
                final BluetoothPairCallback pairCallback = new BluetoothPairCallback(scanConfig, errorCallback, device);
                try {
                    CentralManager.getInstance().initAsync(mBTContext, new PairDeviceCallback(btAccessoryManager, deviceInfo2, pairCallback, mBTContext));
                    return ok;
                }
                catch (SdkUnsupportedException e6) {
                    logging.ErrorLogger.logException(e6, logging.ErrorLogger.newBuilder("initAsync: Init AF exception, e="), "AccessoryManager");
                    return ok;
                }
            }
            return false;
        }
        AppUtils.logInfo("LinkManager", "connectArtificialDevice: ONetConnectOption.CONNECTION_TYPE_BT, unknown case");
        return false;
    }
}
