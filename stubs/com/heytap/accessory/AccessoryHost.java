// Stand-in for the accessory framework service (the system program behind com.heytap.accessory that drives the radios):
// it simulates the radio neighbourhood on this machine. The peers around are input (the JSON file named by the system
// property "accessory.peers", or set by a test); scans, advertising, pairing, channels, messages, files and streams
// are worked out from them and from the calls made.
package com.heytap.accessory;

import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.heytap.accessory.accessorymanager.AccessoryManager;
import com.heytap.accessory.accessorymanager.ConnectConfig;
import com.heytap.accessory.api.IDiscoveryNativeService;
import com.heytap.accessory.api.IOOBKAidlCallback;
import com.heytap.accessory.api.IOOBKService;
import com.heytap.accessory.bean.AdvertiseSetting;
import com.heytap.accessory.bean.AuthenticationToken;
import com.heytap.accessory.bean.ClassScanFilter;
import com.heytap.accessory.bean.ConnectMessage;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.DirectPairInfo;
import com.heytap.accessory.bean.Message;
import com.heytap.accessory.bean.PairSetting;
import com.heytap.accessory.bean.PeerAccessory;
import com.heytap.accessory.bean.PeerAgent;
import com.heytap.accessory.bean.ScanSetting;
import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.bean.StateScanFilter;
import com.heytap.accessory.bean.UnSupportException;
import com.heytap.accessory.discovery.IDirectCallback;
import com.heytap.accessory.discovery.ILanCacheIpCallback;
import com.heytap.accessory.discovery.IManagerCallback;
import com.heytap.accessory.discovery.IP2pCallback;
import com.heytap.accessory.discovery.IPairCallback;
import com.heytap.accessory.discovery.IPeplCallback;
import com.heytap.accessory.discovery.IPermissionGrantCallback;
import com.heytap.accessory.discovery.IQRCodeCallback;
import com.heytap.accessory.discovery.IScanCallback;
import com.heytap.accessory.discovery.IScanFilter;
import com.heytap.accessory.file.FileTransfer;
import com.heytap.accessory.file.model.FileDescription;
import com.heytap.accessory.stream.StreamTransfer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import libcore.util.HexEncoding;

public final class AccessoryHost {
    public static final String PEERS_PROPERTY = "accessory.peers";
    /** AccessoryEventListener.onError codes, as the framework sends them. */
    public static final int ERROR_ALREADY_CONNECTED = -1119;
    public static final int ERROR_ALREADY_DISCONNECTED = -1120;
    public static final int ERROR_PEER_NOT_FOUND = -1126;
    /** Pairing error code (key_msg_error_code): no device matches the one to pair. */
    public static final int PAIR_ERR_NO_MATCH_DEVICE = 2;
    /** Result codes of agent, pairing and advertising calls (0 = success). */
    public static final int ERROR_FAILED = 1;
    public static final int ERROR_ADVERTISE_BUSY = 3;

    private static AccessoryHost sInstance = new AccessoryHost();
    private static final Gson GSON = new Gson();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final List<DeviceInfo> peers = new CopyOnWriteArrayList<>();
    private boolean peersLoaded;
    private Context context;
    private boolean bound;
    private final List<IManagerCallback> initCallbacks = new CopyOnWriteArrayList<>();
    // 6 bytes, like the ids a DBR frame carries (12 hex characters each).
    private byte[] localDeviceId = randomBytes(6);
    /** The framework's own id of this device (the OAF id); an input, none until set. */
    public volatile byte[] oafId;

    public boolean installed = true;
    public boolean screenOffSenselessScan;
    public final Map<Integer, Boolean> discoverability = new ConcurrentHashMap<>();
    public byte[][] modelIds;
    public volatile AccessoryManager.AccessoryEventListener eventListener;
    public volatile IP2pCallback p2pCallback;

    private final Map<String, DeviceInfo> seen = new ConcurrentHashMap<>();
    private IScanCallback scanCallback;
    private Runnable scanTimeout;
    private IScanCallback backgroundScan;
    private AdvertiseSetting advertising;
    private IPeplCallback advertiser;
    private Runnable advertiseTimeout;
    private final List<DeviceInfo> connectRequests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> kscs = new ConcurrentHashMap<>();
    private final List<DeviceInfo> p2pConnected = new CopyOnWriteArrayList<>();
    private final List<PeerAccessory> accessories = new CopyOnWriteArrayList<>();
    private long nextAccessoryId = 1;
    private final Map<String, BaseJobAgent> agents = new ConcurrentHashMap<>();
    private final Map<String, Integer> peerAgentIds = new HashMap<>();
    private int nextServiceId = 1;
    private long nextConnectionId = 1;
    private int nextTransactionId = 1;
    private final List<Channel> channels = new CopyOnWriteArrayList<>();
    private final Map<BaseJobAgent, FileTransfer> fileTransfers = new ConcurrentHashMap<>();
    private final Map<BaseJobAgent, StreamTransfer> streamTransfers = new ConcurrentHashMap<>();
    private final List<Offer> interrupted = new CopyOnWriteArrayList<>();
    private final List<IOOBKAidlCallback> oobkListeners = new CopyOnWriteArrayList<>();
    /** OOBK negotiations this device sent (type and data), and the key set up last. */
    public final List<Packet> oobkSent = new CopyOnWriteArrayList<>();
    public volatile byte[] oobkKey;

    public static synchronized AccessoryHost get() {
        return sInstance;
    }

    /** A fresh service with nobody around (for tests). */
    public static synchronized AccessoryHost reset() {
        sInstance = new AccessoryHost();
        return sInstance;
    }

    // ---- the neighbourhood (input) ----

    public void setPeers(List<DeviceInfo> devices) {
        peersLoaded = true;
        peers.clear();
        peers.addAll(devices);
    }

    public void addPeer(DeviceInfo device) {
        peersLoaded = true;
        peers.add(device);
    }

    public List<DeviceInfo> peers() {
        return peers;
    }

    /** Reads peers from a JSON array of DeviceInfo fields (deviceId as a byte array, name, major, scanType, addresses...). */
    public void loadPeers(File file) throws IOException {
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        List<DeviceInfo> devices = GSON.fromJson(json, new TypeToken<List<DeviceInfo>>() { }.getType());
        setPeers(devices == null ? new ArrayList<>() : devices);
    }

    public void setLocalDeviceId(byte[] id) {
        localDeviceId = id;
    }

    public synchronized void attach(Context ctx) {
        if (ctx != null && context == null) {
            context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        }
        String path = System.getProperty(PEERS_PROPERTY);
        if (!peersLoaded && path != null) {
            try {
                loadPeers(new File(path));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read peers from " + path, e);
            }
        }
    }

    // ---- binding ----

    public void initAsync(Context ctx, IManagerCallback callback) throws SdkUnsupportedException {
        if (!installed) {
            throw new SdkUnsupportedException("accessory framework is not installed");
        }
        attach(ctx);
        if (!initCallbacks.contains(callback)) {
            initCallbacks.add(callback);
        }
        bound = true;
        handler.post(callback::onInited);
    }

    public boolean isBound() {
        return bound;
    }

    /** The service process died: every manager is released and must init again. */
    public void serviceDied() {
        bound = false;
        for (IManagerCallback callback : initCallbacks) {
            handler.post(callback::onReleased);
        }
        initCallbacks.clear();
    }

    // ---- scanning ----

    private static int scanDuration(ScanSetting setting) {
        int duration = 0;
        if ((setting.getScanType() & 1) != 0) {
            duration = Math.max(setting.getLowPowerDuration(), Math.max(setting.getBalancedDuration(), setting.getLowLatencyDuration()));
        }
        if ((setting.getScanType() & 4) != 0) {
            duration = Math.max(duration, setting.getNsdDuration());
        }
        return duration;
    }

    public boolean isDiscoverable(int deviceType) {
        return discoverability.getOrDefault(deviceType, Boolean.TRUE);
    }

    /** Whether a scan of these kinds, through these filters, sees the peer. */
    public boolean passes(DeviceInfo peer, int scanType, List<IScanFilter> filters) {
        if ((peer.getScanType() & scanType) == 0 || !isDiscoverable(peer.getMajor())) {
            return false;
        }
        if (filters != null) {
            for (IScanFilter filter : filters) {
                if (filter instanceof ClassScanFilter) {
                    Map<Integer, ?> map = ((ClassScanFilter) filter).getMap();
                    if (!map.isEmpty() && !map.containsKey(peer.getMajor())) {
                        return false;
                    }
                } else if (filter instanceof StateScanFilter) {
                    int state = ((StateScanFilter) filter).getPairState();
                    if (state >= 0 && state != peer.getPairState()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private List<DeviceInfo> scan(int scanType, List<IScanFilter> filters) {
        List<DeviceInfo> found = new ArrayList<>();
        for (DeviceInfo peer : peers) {
            if (passes(peer, scanType, filters)) {
                DeviceInfo copy = copy(peer);
                seen.put(hex(peer.getDeviceId()), copy);
                found.add(copy);
            }
        }
        return found;
    }

    public synchronized void startScan(ScanSetting setting, List<IScanFilter> filters, IScanCallback callback) {
        cancelTimeout();
        scanCallback = callback;
        for (DeviceInfo device : scan(setting.getScanType(), filters)) {
            handler.post(() -> callback.onDeviceFound(device));
        }
        int duration = scanDuration(setting);
        if (duration > 0) {
            scanTimeout = () -> {
                synchronized (this) {
                    if (scanCallback == callback) {
                        scanCallback = null;
                    }
                }
                callback.onCancel(setting.getScanType());
            };
            handler.postDelayed(scanTimeout, duration);
        }
    }

    /** Whether an app scan is running (started and neither cancelled nor timed out). */
    public synchronized boolean isScanning() {
        return scanCallback != null;
    }

    private void cancelTimeout() {
        if (scanTimeout != null) {
            handler.removeCallbacks(scanTimeout);
            scanTimeout = null;
        }
    }

    public synchronized void cancelScan() {
        cancelTimeout();
        IScanCallback callback = scanCallback;
        scanCallback = null;
        if (callback != null) {
            handler.post(callback::onCancel);
        }
    }

    /** The service's own scan: fills its cache of seen devices, reports nothing. */
    public void innerScan() {
        scan(0xF, null);
    }

    /** The continuous scan: BLE peers, and senseless advertisers (type 20) only while the screen-off senseless scan is on. */
    public void enableBackgroundScan(boolean enable, IScanCallback callback) {
        if (!enable) {
            IScanCallback previous = backgroundScan;
            backgroundScan = null;
            if (previous != null) {
                handler.post(previous::onCancel);
            }
            return;
        }
        backgroundScan = callback;
        for (DeviceInfo device : scan(1, null)) {
            if (device.getAdvertiseType() != 20 || screenOffSenselessScan) {
                handler.post(() -> callback.onDeviceFound(device));
            }
        }
    }

    // ---- pairing and device queries ----

    private DeviceInfo findPeer(byte[] deviceId) {
        for (DeviceInfo peer : peers) {
            if (deviceId != null && Arrays.equals(peer.getDeviceId(), deviceId)) {
                return peer;
            }
        }
        return null;
    }

    public void pair(PairSetting setting, DeviceInfo device, IPairCallback callback) {
        DeviceInfo peer = findPeer(device.getDeviceId());
        Bundle bundle = new Bundle();
        if (setting != null) {
            bundle.putInt("connect_mode", setting.getConnectMode());
            bundle.putInt("key_type", setting.getKeyType());
        }
        handler.post(() -> {
            if (peer == null) {
                bundle.putInt("key_msg_error_code", PAIR_ERR_NO_MATCH_DEVICE);
                callback.onPairFailure(device, bundle);
                return;
            }
            // the pair types the peer offers, from the transports it has; insecure Bluetooth only when the
            // setting asks for its key type (16)
            bundle.putInt("key_msg_type_pair_type_received", pairTypes(peer, setting != null && setting.getKeyType() == 16));
            int pairType = callback.onPairTypeReceived(copy(peer), bundle);
            byte[] data = callback.onPairData(copy(peer), bundle);
            // the paired type names insecure Bluetooth 0x20 where the offer names it 0x200
            peer.setPairedType((pairType & ~0x200) | ((pairType & 0x200) != 0 ? 0x20 : 0));
            bundle.putByteArray("pair_data", data);
            callback.onPairSuccess(copy(peer), bundle);
        });
    }

    /** Pair-type bits a peer offers: 0x01 BT, 0x02 Wi-Fi P2P, 0x04 BLE, 0x10 LAN (AP), 0x200 BT insecure (when asked). */
    private static int pairTypes(DeviceInfo peer, boolean insecure) {
        return (peer.getBtMac() != null ? 0x01 : 0) | (peer.getP2pMac() != null ? 0x02 : 0)
                | (peer.getBleMac() != null ? 0x04 : 0) | (peer.getLANIp() != null ? 0x10 : 0)
                | (insecure && peer.getBtInsecureMac() != null ? 0x200 : 0);
    }

    /** The direct pair target is named by its device id (hex) as the SSID; success carries its LAN IP. */
    public void directPair(DirectPairInfo info, IDirectCallback callback) {
        DeviceInfo peer = findPeerByHex(info.getSsid());
        handler.post(() -> {
            if (peer == null || peer.getLANIp() == null) {
                callback.onPairFailure(peer == null ? null : copy(peer), new Message(ERROR_PEER_NOT_FOUND, null));
                return;
            }
            callback.onPairSuccess(copy(peer), new Message(0, providerIp(peer)));
        });
    }

    private DeviceInfo findPeerByHex(String deviceId) {
        for (DeviceInfo peer : peers) {
            if (deviceId != null && deviceId.equalsIgnoreCase(hex(peer.getDeviceId()))) {
                return peer;
            }
        }
        return null;
    }

    private static Bundle providerIp(DeviceInfo device) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_provider_ip", device.getLANIp());
        return bundle;
    }

    /** The LAN IP of a device the service has seen in a scan. */
    public void lanCacheIp(String deviceId, ILanCacheIpCallback callback) {
        DeviceInfo device = null;
        for (Map.Entry<String, DeviceInfo> entry : seen.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(deviceId)) {
                device = entry.getValue();
            }
        }
        DeviceInfo found = device;
        handler.post(() -> callback.onLanCacheIpFinished(found, found == null ? null : new Message(0, providerIp(found))));
    }

    public void checkLocation(IPermissionGrantCallback callback) {
        LocationManager manager = context == null ? null : context.getSystemService(LocationManager.class);
        boolean enabled = manager != null && manager.isLocationEnabled();
        handler.post(() -> {
            if (enabled) {
                callback.onGrantedSuccess();
            } else {
                callback.onGrantedFail(ERROR_FAILED);
            }
        });
    }

    /** This device's QR content: its id and P2P group, and a new connect key peers must present. */
    public void qrCodeContent(String topic, int messageType, String modelId, IQRCodeCallback callback) {
        handler.post(() -> {
            try {
                if (modelId == null || HexEncoding.decode(modelId).length != 3) {
                    callback.onFailure(ERROR_FAILED);
                    return;
                }
                String alias = hex(randomBytes(8));
                byte[] ksc = randomBytes(16);
                kscs.put(alias.toUpperCase(), ksc);
                JsonObject json = new JsonObject();
                json.addProperty("DeviceId", hex(localDeviceId));
                json.addProperty("DeviceKsc", hex(ksc));
                json.addProperty("DeviceKscAlias", alias);
                json.addProperty("Name", Build.MODEL);
                json.addProperty("Ssid", "DIRECT-" + hex(localDeviceId).substring(0, 4) + "-" + topic + messageType);
                json.addProperty("Passphrase", hex(randomBytes(8)));
                callback.onSuccess(json.toString());
            } catch (IllegalArgumentException | android.os.RemoteException e) {
                try {
                    callback.onFailure(ERROR_FAILED);
                } catch (android.os.RemoteException ignored) {
                    // the caller is gone
                }
            }
        });
    }

    public boolean setKsc(byte[] alias, byte[] ksc) {
        if (alias == null || ksc == null) {
            return false;
        }
        kscs.put(hex(alias).toUpperCase(), ksc);
        return true;
    }

    // ---- advertising ----

    public synchronized void startAdvertise(AdvertiseSetting setting, IPeplCallback callback) {
        if (advertiser != null) {
            handler.post(() -> callback.onAdvertiseFailure(new Message(ERROR_ADVERTISE_BUSY, null)));
            return;
        }
        advertising = setting;
        advertiser = callback;
        handler.post(() -> callback.onAdvertiseSuccess(new Message(0, null)));
        if (setting.getDurationMillis() > 0) {
            advertiseTimeout = this::stopAdvertise;
            handler.postDelayed(advertiseTimeout, setting.getDurationMillis());
        }
    }

    public synchronized void stopAdvertise() {
        IPeplCallback callback = advertiser;
        advertiser = null;
        advertising = null;
        if (advertiseTimeout != null) {
            handler.removeCallbacks(advertiseTimeout);
            advertiseTimeout = null;
        }
        if (callback != null) {
            handler.post(() -> callback.onAdvertiseStopped(new Message(0, null)));
        }
    }

    /** What this device advertises now, or null when it is not visible. */
    public synchronized AdvertiseSetting advertising() {
        return advertising;
    }

    /** A peer that saw the advertisement asks to connect; returns the app's answer, or -1 when nothing is advertised. */
    public int peerRequestsConnect(DeviceInfo peer) {
        IPeplCallback callback;
        synchronized (this) {
            callback = advertiser;
        }
        if (callback == null) {
            return -1;
        }
        connectRequests.add(peer);
        return callback.onRequestConnect(peer, new ConnectMessage(0, null));
    }

    /**
     * The app's answer to a pending connect request, in the codes the program sends: 1 accepts (a BLE channel to the
     * peer opens and it is paired); any other code refuses, and is reported as the pairing's failure code.
     */
    public void responseConnect(DeviceInfo device, int responseCode) {
        DeviceInfo request = null;
        for (DeviceInfo pending : connectRequests) {
            if (Arrays.equals(pending.getDeviceId(), device.getDeviceId())) {
                request = pending;
            }
        }
        IPeplCallback callback = advertiser;
        if (request == null || callback == null) {
            return;
        }
        connectRequests.remove(request);
        DeviceInfo peer = request;
        if (responseCode != 1) {
            handler.post(() -> callback.onPairFailure(peer, responseCode));
            return;
        }
        addAccessory(peer.getBleMac(), 4, 0, peer);
        handler.post(() -> callback.onPairSuccess(peer));
    }

    // ---- P2P ----

    public List<DeviceInfo> p2pConnectedDevices() {
        return new ArrayList<>(p2pConnected);
    }

    public void joinP2p(DeviceInfo device) {
        DeviceInfo peer = findPeer(device.getDeviceId());
        IP2pCallback callback = p2pCallback;
        if (peer == null || peer.getP2pMac() == null || p2pConnected.contains(peer)) {
            return;
        }
        p2pConnected.add(peer);
        if (callback != null) {
            handler.post(() -> callback.onStateChange(copy(peer), 0, 1));
        }
    }

    public void leaveP2p(DeviceInfo device) {
        DeviceInfo peer = findPeer(device.getDeviceId());
        IP2pCallback callback = p2pCallback;
        if (peer != null && p2pConnected.remove(peer) && callback != null) {
            handler.post(() -> callback.onStateChange(copy(peer), 1, 0));
        }
    }

    // ---- logical channels to accessories ----

    private static String address(DeviceInfo peer, int transportType, int uidType) {
        switch (transportType) {
            case 1: return peer.getP2pIp();
            case 2: return uidType == 2 ? peer.getBtInsecureMac() : peer.getBtMac();
            case 4: return peer.getBleMac();
            case 8: return peer.getLANIp();
            default: return null;
        }
    }

    private PeerAccessory addAccessory(String address, int transportType, int uidType, DeviceInfo peer) {
        PeerAccessory accessory;
        synchronized (this) {
            accessory = new PeerAccessory(nextAccessoryId++, address, transportType, uidType, copy(peer));
        }
        accessories.add(accessory);
        AccessoryManager.AccessoryEventListener listener = eventListener;
        if (listener != null) {
            handler.post(() -> listener.onAccessoryConnected(accessory));
        }
        return accessory;
    }

    private void error(PeerAccessory accessory, int code) {
        AccessoryManager.AccessoryEventListener listener = eventListener;
        if (listener != null) {
            handler.post(() -> listener.onError(accessory, code));
        }
    }

    private PeerAccessory connected(String address, int transportType, int uidType) {
        for (PeerAccessory accessory : accessories) {
            if (accessory.getTransportType() == transportType && accessory.getUUIDType() == uidType
                    && address != null && address.equals(accessory.getAddress())) {
                return accessory;
            }
        }
        return null;
    }

    public void connect(ConnectConfig config) throws IOException {
        if (!installed) {
            throw new IOException("accessory framework is not bound");
        }
        PeerAccessory existing = connected(config.getAddress(), config.getTransportType(), config.getUidType());
        if (existing != null) {
            error(existing, ERROR_ALREADY_CONNECTED);
            return;
        }
        for (DeviceInfo peer : peers) {
            String address = address(peer, config.getTransportType(), config.getUidType());
            if (address != null && address.equals(config.getAddress())) {
                addAccessory(address, config.getTransportType(), config.getUidType(), peer);
                return;
            }
        }
        DeviceInfo unknown = new DeviceInfo();
        unknown.setDeviceId(config.getDeviceId());
        unknown.setMajor(config.getDeviceType());
        error(new PeerAccessory(0, config.getAddress(), config.getTransportType(), config.getUidType(), unknown), ERROR_PEER_NOT_FOUND);
    }

    /** A peer around opens a logical channel to this device over the given transport (this side is the passive end). */
    public PeerAccessory peerConnects(DeviceInfo peer, int transportType, int uidType) {
        String address = address(peer, transportType, uidType);
        if (!peers.contains(peer) || address == null || connected(address, transportType, uidType) != null) {
            return null;
        }
        return addAccessory(address, transportType, uidType, peer);
    }

    public void disconnect(String address, int transportType, int uidType) {
        PeerAccessory accessory = connected(address, transportType, uidType);
        if (accessory == null) {
            error(new PeerAccessory(0, address, transportType, uidType, new DeviceInfo()), ERROR_ALREADY_DISCONNECTED);
            return;
        }
        drop(accessory, 0);
    }

    /** The accessory went away (source 0 = this side, 1 = the peer): its channels are lost, listeners told. */
    public void drop(PeerAccessory accessory, int source) {
        if (!accessories.remove(accessory)) {
            return;
        }
        for (Channel channel : channels) {
            if (channel.peerAgent.getAccessory() == accessory) {
                channel.close(ERROR_FAILED);
            }
        }
        AccessoryManager.AccessoryEventListener listener = eventListener;
        if (listener != null) {
            handler.post(() -> listener.onAccessoryDisconnected(accessory, source));
        }
    }

    public List<PeerAccessory> connectedAccessories() {
        return new ArrayList<>(accessories);
    }

    public byte[] localDeviceId() {
        return localDeviceId;
    }

    // ---- agents and service connections ----

    synchronized int nextServiceId() {
        return nextServiceId++;
    }

    public void requestAgent(Context ctx, String className, BaseJobAgent.RequestAgentCallback callback) {
        if (!installed) {
            handler.post(() -> callback.onError(ERROR_FAILED, "accessory framework is not installed"));
            return;
        }
        attach(ctx);
        BaseJobAgent agent = agents.get(className);
        if (agent == null) {
            try {
                agent = (BaseJobAgent) Class.forName(className).getConstructor(Context.class).newInstance(ctx);
                agents.put(className, agent);
            } catch (ReflectiveOperationException | ClassCastException e) {
                handler.post(() -> callback.onError(ERROR_FAILED, "no agent " + className + ": " + e));
                return;
            }
        }
        BaseJobAgent available = agent;
        handler.post(() -> callback.onAgentAvailable(available));
    }

    /** The same service on an accessory, as a peer agent of the given local agent. */
    public synchronized PeerAgent peerAgent(BaseJobAgent agent, PeerAccessory accessory) {
        String key = accessory.getId() + "/" + agent.name;
        Integer id = peerAgentIds.get(key);
        if (id == null) {
            id = peerAgentIds.size() + 1;
            peerAgentIds.put(key, id);
        }
        return new PeerAgent(String.valueOf(id), agent.name, accessory);
    }

    void findPeerAgents(BaseJobAgent agent) {
        List<PeerAgent> found = new ArrayList<>();
        for (PeerAccessory accessory : accessories) {
            found.add(peerAgent(agent, accessory));
        }
        PeerAgent[] result = found.toArray(new PeerAgent[0]);
        handler.post(() -> agent.onFindPeerAgentsResponse(result.length == 0 ? null : result, result.length == 0 ? ERROR_FAILED : 0));
    }

    void authenticate(BaseJobAgent agent, PeerAgent peerAgent) {
        boolean ok = accessories.contains(peerAgent.getAccessory());
        AuthenticationToken token = ok ? new AuthenticationToken(peerAgent.getAccessory().getDeviceId()) : null;
        handler.post(() -> agent.onAuthenticationResponse(peerAgent, token, ok ? 0 : ERROR_FAILED));
    }

    void openConnection(BaseJobAgent agent, PeerAgent peerAgent) {
        if (!accessories.contains(peerAgent.getAccessory())) {
            handler.post(() -> agent.onServiceConnectionResponse(peerAgent, null, ERROR_FAILED));
            return;
        }
        BaseSocket socket;
        try {
            socket = agent.socketClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            handler.post(() -> agent.onServiceConnectionResponse(peerAgent, null, ERROR_FAILED));
            return;
        }
        Channel channel;
        synchronized (this) {
            channel = new Channel(nextConnectionId++, agent, peerAgent, socket);
        }
        socket.channel = channel;
        channels.add(channel);
        handler.post(() -> agent.onServiceConnectionResponse(peerAgent, socket, 0));
    }

    /** The peer's side of the agent asks for a service connection (the local agent is told, as a provider is). */
    public void peerRequestsService(PeerAccessory accessory, String agentClassName) {
        BaseJobAgent agent = agents.get(agentClassName);
        if (agent != null) {
            PeerAgent peerAgent = peerAgent(agent, accessory);
            handler.post(() -> agent.onServiceConnectionRequested(peerAgent));
        }
    }

    public List<Channel> channels() {
        return new ArrayList<>(channels);
    }

    // ---- files and streams ----

    public void registerTransfer(BaseJobAgent agent, Object transfer) throws SdkUnsupportedException {
        if (!installed) {
            throw new SdkUnsupportedException("accessory framework is not installed");
        }
        if (transfer instanceof FileTransfer) {
            fileTransfers.put(agent, (FileTransfer) transfer);
        } else {
            streamTransfers.put(agent, (StreamTransfer) transfer);
        }
    }

    private Channel channel(BaseJobAgent agent, PeerAgent peerAgent) {
        for (Channel channel : channels) {
            if (channel.agent == agent && channel.peerAgent.getAgentId().equals(peerAgent.getAgentId())) {
                return channel;
            }
        }
        return null;
    }

    private Channel channel(long connectionId) {
        for (Channel channel : channels) {
            if (channel.connectionId == connectionId) {
                return channel;
            }
        }
        return null;
    }

    private synchronized int nextTransactionId() {
        return nextTransactionId++;
    }

    public int sendFile(FileTransfer transfer, PeerAgent peerAgent, Uri uri, String fileId) throws UnSupportException {
        Channel channel = channel(transfer.agent, peerAgent);
        if (channel == null) {
            return -1;
        }
        if (channel.peerAgent.getAccessory().getTransportType() == 4) {
            throw new UnSupportException("file transfer is not supported over BLE");
        }
        int transactionId = nextTransactionId();
        long connectionId = channel.connectionId;
        byte[] content;
        try (InputStream in = transfer.agent.context.getContentResolver().openInputStream(uri)) {
            content = in.readAllBytes();
        } catch (IOException | RuntimeException e) {
            handler.post(() -> transfer.listener.onTransferCompleted(connectionId, transactionId, fileId, FileTransfer.ERROR_IO));
            return transactionId;
        }
        channel.filesReceived.put(fileId, content);
        handler.post(() -> {
            transfer.listener.onProgressChanged(connectionId, transactionId, 100);
            transfer.listener.onTransferCompleted(connectionId, transactionId, fileId, 0);
        });
        return transactionId;
    }

    public void receiveFile(FileTransfer transfer, long connectionId, int transactionId, Uri uri) {
        Channel channel = channel(connectionId);
        Offer offer = channel == null ? null : channel.offers.remove(transactionId);
        if (offer == null) {
            handler.post(() -> transfer.listener.onTransferCompleted(connectionId, transactionId, null, FileTransfer.ERROR_IO));
            return;
        }
        int result = 0;
        try (OutputStream out = transfer.agent.context.getContentResolver().openOutputStream(uri)) {
            out.write(offer.content);
            channel.filesAccepted.add(offer.id);
        } catch (IOException | RuntimeException e) {
            result = FileTransfer.ERROR_IO;
        }
        int code = result;
        handler.post(() -> {
            transfer.listener.onProgressChanged(connectionId, transactionId, 100);
            transfer.listener.onTransferCompleted(connectionId, transactionId, offer.id, code);
        });
    }

    public void cancelFile(FileTransfer transfer, long connectionId, int transactionId) {
        Channel channel = channel(connectionId);
        Offer offer = channel == null ? null : channel.offers.remove(transactionId);
        if (offer != null) {
            channel.filesRefused.add(offer.id);
            handler.post(() -> transfer.listener.onTransferCompleted(connectionId, transactionId, offer.id, FileTransfer.ERROR_CANCELLED));
        }
    }

    private void offer(Channel channel, Offer offer) {
        int transactionId = nextTransactionId();
        int peerAgentId = Integer.parseInt(channel.peerAgent.getAgentId());
        long connectionId = channel.connectionId;
        if (offer.stream) {
            StreamTransfer transfer = streamTransfers.get(channel.agent);
            if (transfer == null) {
                return;
            }
            handler.post(() -> {
                if (channel.closed) {
                    interrupted.add(offer);
                    return;
                }
                transfer.listener.onTransferRequested(connectionId, peerAgentId, transactionId);
                transfer.listener.onStreamReceived(connectionId, transactionId, new ByteArrayInputStream(offer.content));
                transfer.listener.onTransferCompleted(connectionId, transactionId, 0);
            });
            return;
        }
        FileTransfer transfer = fileTransfers.get(channel.agent);
        if (transfer == null) {
            return;
        }
        channel.offers.put(transactionId, offer);
        FileDescription description = FileDescription.builder().setFileName(offer.name).setFileSize(offer.content.length)
                .setCustomFileInfo(offer.id).build();
        handler.post(() -> transfer.listener.onTransferRequested(connectionId, peerAgentId, transactionId, description));
    }

    /** Offers an interrupted incoming file or stream again on an open connection between the same agents. */
    public void resume(BaseJobAgent agent, String id) {
        for (Offer offer : interrupted) {
            if (offer.agent != agent || !offer.id.equals(id)) {
                continue;
            }
            for (Channel channel : channels) {
                if (channel.agent == agent && channel.peerAgent.getAgentId().equals(offer.peerAgentId)) {
                    interrupted.remove(offer);
                    offer(channel, offer);
                    return;
                }
            }
        }
    }

    // ---- OOBK (out-of-band key) negotiation ----

    /** The binder the framework's ScanService returns to a binding manager (a host hands it to bindService). */
    public IDiscoveryNativeService.Stub nativeService() {
        IOOBKService oobk = new IOOBKService() {
            @Override
            public void registerOOBKListener(IOOBKAidlCallback callback) {
                oobkListeners.add(callback);
                if (!peers.isEmpty()) {
                    handler.post(() -> {
                        try {
                            callback.onOOBKReady();
                        } catch (android.os.RemoteException ignored) {
                            // the caller is gone
                        }
                    });
                }
            }

            @Override
            public void unregisterOOBKListener(IOOBKAidlCallback callback) {
                oobkListeners.remove(callback);
            }

            @Override
            public void sendOOBKNego(int type, byte[] data) {
                oobkSent.add(new Packet(type, data));
            }

            @Override
            public void setupOOBK(byte[] key) {
                oobkKey = key;
            }

            @Override
            public android.os.IBinder asBinder() {
                // An AIDL-generated Stub returns itself from asBinder, but this anonymous object
                // returns no binder at all. Callers reach it only as the plain object that
                // getOOBKService returns.
                return null;
            }
        };
        return new IDiscoveryNativeService.Stub() {
            @Override
            public IOOBKService getOOBKService() {
                return oobk;
            }
        };
    }

    /** A peer's OOBK negotiation arrives. */
    public void receiveOobkNego(byte[] data) throws android.os.RemoteException {
        for (IOOBKAidlCallback callback : oobkListeners) {
            callback.onOOBKNegoReceived(data);
        }
    }

    // ---- helpers ----

    private byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        return bytes == null ? "" : HexEncoding.encodeToString(bytes);
    }

    private static DeviceInfo copy(DeviceInfo device) {
        DeviceInfo copy = GSON.fromJson(GSON.toJson(device), DeviceInfo.class);
        copy.setExtraData(device.getExtraData());
        return copy;
    }

    /** Data on a service channel (or an OOBK negotiation: type and data). */
    public static final class Packet {
        public final int channelId;
        public final byte[] data;

        public Packet(int channelId, byte[] data) {
            this.channelId = channelId;
            this.data = data;
        }
    }

    static final class Offer {
        final BaseJobAgent agent;
        final String peerAgentId;
        final String id;
        final String name;
        final byte[] content;
        final boolean stream;

        Offer(Channel channel, String id, String name, byte[] content, boolean stream) {
            this.agent = channel.agent;
            this.peerAgentId = channel.peerAgent.getAgentId();
            this.id = id;
            this.name = name;
            this.content = content;
            this.stream = stream;
        }
    }

    /** A service connection; the methods without a socket are its far end, which the example or a test drives. */
    public final class Channel {
        public final long connectionId;
        public final BaseJobAgent agent;
        public final PeerAgent peerAgent;
        public final BaseSocket socket;
        volatile boolean closed;
        final ConcurrentLinkedQueue<Packet> toFar = new ConcurrentLinkedQueue<>();
        final Map<Integer, Offer> offers = new ConcurrentHashMap<>();
        /** Files this device sent, by file id; files the app accepted and refused, by id. */
        public final Map<String, byte[]> filesReceived = new ConcurrentHashMap<>();
        public final List<String> filesAccepted = new CopyOnWriteArrayList<>();
        public final List<String> filesRefused = new CopyOnWriteArrayList<>();

        Channel(long connectionId, BaseJobAgent agent, PeerAgent peerAgent, BaseSocket socket) {
            this.connectionId = connectionId;
            this.agent = agent;
            this.peerAgent = peerAgent;
            this.socket = socket;
        }

        /** The next data this device sent on the connection, or null. */
        public Packet read() {
            return toFar.poll();
        }

        /** The far end sends data; it arrives in the socket's onReceive. */
        public void write(int channelId, byte[] data) {
            handler.post(() -> {
                if (!closed) {
                    socket.onReceive(connectionId, channelId, data);
                }
            });
        }

        public void sendFile(String fileId, String name, byte[] content) {
            offer(this, new Offer(this, fileId, name, content, false));
        }

        public void sendStream(String streamId, byte[] content) {
            offer(this, new Offer(this, streamId, null, content, true));
        }

        /** The connection is lost; incoming files not yet taken wait for resume. */
        public void close(int error) {
            if (closed) {
                return;
            }
            closed = true;
            channels.remove(this);
            interrupted.addAll(offers.values());
            offers.clear();
            handler.post(() -> socket.onServiceConnectionLost(connectionId, error));
        }
    }
}
