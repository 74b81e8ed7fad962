/*
 * Keeps an in-memory cache of devices in three tag-keyed maps: nearby scan results, the
 * online/offline list, and manually created ("artificial") devices. Two side maps record tag
 * changes: old tag to new tag, and hex device id to tag. Scan results enter through
 * addNearbyDevice2, which either refreshes a matching online/offline entry or adds or merges a
 * nearby entry. The moveToOnlineList methods promote a device into the online/offline map,
 * re-keying it under its final tag and recording the renames. The lookup methods search the maps
 * in fixed orders, and state changes go to registered INearbyDevicesCallback listeners through
 * CallbackManager processors.
 */
package app.nearby;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.utils.ByteUtils;
import com.oplus.onet.callback.CallerContext;
import com.oplus.onet.callback.INearbyDevicesCallback;
import com.oplus.onet.callback.ONetCallback;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.link.LinkInfo;
import com.oplus.onet.link.ONetLinkManager;
import com.oplus.onet.manager.CallbackManager;
import com.oplus.onet.manager.ONetScanManager;
import com.oplus.onet.wrapper.ONetScanOption;

import app.codec.AppContext;
import app.codec.HexUtils2;
import app.connect.ConnectStateChangeEvent;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import app.util3.CommonUtils;
import app.ability2.RusConstants;
import onet.topology.TopologyEntryConsumer;
import logging.ErrorLogger;
import topology2.TopologyPredicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * 配对的设备缓存
 * 管理附近设备列表
 * 在线+离线设备列表
 * 设备状态改变时发出事件,支持观察者注册获得事件
*/
public final class DeviceManager {

    /**
     * Repeating timer started by the first addNearbyDevice2 call whose device has device info.
     * While this field stays non-null, later calls do not start another one.
     */
    public Timer timer;

    /**
     * Guards some reads and writes of onlineAndOfflineDeviceMap: clearDevices, the tag lookup in
     * findOnlineAndOfflineDevice, and the inserts for a new entry in both moveToOnlineList
     * methods. Other accesses rely only on the map's own thread safety.
     */
    public Object lock = new Object();

    /**
     * Task scheduled on timer every 2000 ms, starting 2000 ms after the first device with device
     * info is added.
     */
    public MacConnectActionListener timerTask;

    /**
     * Holds the registered listeners. registerNearbyDevicesChangedCallback adds to it,
     * removeCallbackByPid removes from it, and the processors below are dispatched through it.
     */
    public final CallbackManager callbackManager = new CallbackManager();
    /**
     * Devices seen by scanning but not yet promoted, keyed by tag. addNearbyDevice2 puts them here
     * with state 1.
     */
    public final ConcurrentHashMap<String, ONetInternalDevice> nearbyDeviceMap;
    /**
     * Promoted devices keyed by their current tag. Entries are re-keyed when a device shows up
     * under a new tag, so the map key and device.getTag() are kept equal on those paths.
     */
    public final ConcurrentHashMap<String, ONetInternalDevice> onlineAndOfflineDeviceMap;
    /**
     * Manually created devices (creation type 1), keyed by tag. An entry is removed when its
     * device is promoted to the online list.
     */
    public final ConcurrentHashMap<String, ONetInternalDevice> artificialDeviceMap;
    /**
     * Maps the tag a device was found under to the tag it was stored under by
     * moveToOnlineListWithPairInfo. getOnlineTag reads it for the artificial lookup in
     * findDeviceByTag.
     */
    public final ConcurrentHashMap<String, String> onlineTagMap;
    /**
     * Maps the hex form of a device's dvd to its tag when the two differ, as written by
     * recordIdTagDifference. findDeviceByDvd reads it as a last resort.
     */
    public final ConcurrentHashMap<String, String> idTagMap;
    public final DeviceStateChangeProcessor stateChangeProcessor;
    public final DeviceEventProcessor abilityChangeProcessor;
    public final StatusChangeProcessor statusChangeProcessor;

    /**
     * Creates every map empty. The processors hold no state, so one instance of each serves all
     * dispatches.
     */
    public DeviceManager() {
        this.nearbyDeviceMap = new ConcurrentHashMap<>();
        this.onlineAndOfflineDeviceMap = new ConcurrentHashMap<>();
        this.artificialDeviceMap = new ConcurrentHashMap<>();
        this.stateChangeProcessor = new DeviceStateChangeProcessor();
        this.abilityChangeProcessor = new DeviceEventProcessor();
        this.statusChangeProcessor = new StatusChangeProcessor();
        this.onlineTagMap = new ConcurrentHashMap<>();
        this.idTagMap = new ConcurrentHashMap<>();
    }

    /**
     * Empties the nearby map and moves every online/offline device in state 1 to state 3, leaving
     * those devices in their map. Both groups are reported together in one callbackDevicesEvent
     * call with event code 2. The method is synchronized on this instance, not on lock.
     */
    public final synchronized void removeAllNearbyDevices() {
        ArrayList internalDeviceList = new ArrayList();
        // Removing through the iterator is allowed on a ConcurrentHashMap view and does not throw
        // ConcurrentModificationException.
        Iterator iterator = nearbyDeviceMap.values().iterator();
        while (iterator.hasNext()) {
            ONetInternalDevice dv = (ONetInternalDevice)iterator.next();
            internalDeviceList.add(dv);
            iterator.remove();
        }
        Iterator offlineIterator = onlineAndOfflineDeviceMap.values().iterator();
        while (offlineIterator.hasNext()) {
            ONetInternalDevice dv = (ONetInternalDevice) offlineIterator.next();
            // Only state-1 entries are reported. Devices in any other state keep their state and
            // are not included in the event.
            if (dv.getCurrentState() == 1) {
                dv.setCurrentState(3);
                internalDeviceList.add(dv);
            }
        }
        AppUtils.logDebug("DeviceManager", "removeAllNearbyDevices() removedDevices.size()=" + internalDeviceList.size());
        ONetScanManager.getInstance().callbackDevicesEvent(internalDeviceList, 2);
    }

    /**
     * Forgets every device: nearby, online and offline, artificial, and the tag maps.
     */
    public final void clearDevices() {
        // The maps are cleared one after another, not atomically, so a concurrent reader may see
        // some maps already empty and others not yet.
        AppUtils.logDebug("DeviceManager", "clearDevices");
        nearbyDeviceMap.clear();
        // Cleared under lock so this cannot interleave with the guarded put in moveToOnlineList or
        // the guarded get in findOnlineAndOfflineDevice.
        synchronized (this.lock) {
            onlineAndOfflineDeviceMap.clear();
        }
        artificialDeviceMap.clear();
        onlineTagMap.clear();
        idTagMap.clear();
    }

    /**
     * Removes the nearby entries under both tags and returns the device found under deviceTag, or
     * else under deviceTag1. Example: with tags "A" and "B" and only "A" present, the lookup under
     * "B" returns null, "A" is removed and its device returned. If the tags are equal, only one
     * removal is attempted.
     */
    public final ONetInternalDevice removeNearbyDevice(String deviceTag1, String deviceTag) {
        ONetInternalDevice removedDeviceFrom1 = this.nearbyDeviceMap.remove(deviceTag);
        if (removedDeviceFrom1 != null) {
            if (!deviceTag1.equals(deviceTag)) {
                nearbyDeviceMap.remove(deviceTag1);
            }
        } else if (!deviceTag1.equals(deviceTag)) {
            removedDeviceFrom1 = nearbyDeviceMap.remove(deviceTag1);
        }
        return removedDeviceFrom1;
    }

    /**
     * @param devId device id, Nullable
     */
    public final ONetInternalDevice removeOnlineDeviceByDvd(byte[] devId) {
        // A null or zero-length id skips the search and returns null. Otherwise only the first
        // entry whose dvd equals devId byte for byte is removed and returned.
        if (devId != null && devId.length > 0) {
            for (Map.Entry<String, ONetInternalDevice> entry : onlineAndOfflineDeviceMap
                    .entrySet()) {
                byte[] currentDeviceDv = entry.getValue().getDvd();
                AppUtils.logVerbose("DeviceManager", "current device=" + DebugFormatter.formatBytes(currentDeviceDv) + ",new dv=" + DebugFormatter.formatBytes(devId));
                if (currentDeviceDv != null && Arrays.equals(currentDeviceDv, devId)) {
                    AppUtils.logInfo("DeviceManager", "Device found");
                    // Removing the current key while iterating a ConcurrentHashMap is permitted,
                    // and the method returns at once, so iteration never continues past the
                    // removal.
                    return onlineAndOfflineDeviceMap.remove(entry.getKey());
                }
            }
        } else {
            AppUtils.logError("DeviceManager", "Empty ID");
        }
        return null;
    }

    /**
     * 移除附近设备列表中与该设备 cutDevId 相同的残缺设备
     *
     * @param device 刚筛选得到DeviceInfo等完整信息的设备, 需要移除附近设备Map中相同CutId的Device
     */
    public final void removeSenselessNearbyDevice(ONetDevice device) {
        // The first byte of the complete device's dvd serves as the short id that partial
        // advertisements carry in their extra data under "InternalDevice".
        if (device.getDvd() == null) {
            AppUtils.logError("DeviceManager", "removeNearbySenselessDvByHashId device or devId is null!");
            return;
        }
        byte cutDevId = device.getDvd()[0];
        // A short id of 0 is the "no short id" value used elsewhere in this class, so matching on
        // it is skipped.
        if (cutDevId == 0) {
            AppUtils.logError("DeviceManager", "removeNearbySenselessDvByHashId cutDevId is 0!");
            return;
        }
        AppUtils.logInfo("DeviceManager", "removeNearbySenselessDvByHashId cutDevId=" + ByteUtils.ubyteToInt(cutDevId));
        // Iterates a filtered snapshot, so removing entries from nearbyDeviceMap inside the loop
        // does not disturb the iteration. A device present in the map but rejected by the filter
        // is never removed here.
        List<ONetInternalDevice> dvList = this.getNearbyDeviceList();
        if (dvList.size() > 0) {
            for (ONetInternalDevice dv : dvList) {
                // Only advertise type 20 entries with extra data carry a short id. Every matching
                // entry is removed, not just the first.
                if (dv.getAdvertiseType() == 20 && dv.getExtraData() != null) {
                    byte extraDvHash = dv.getExtraData().getByte("InternalDevice");
                    AppUtils.logInfo("DeviceManager", "removeNearbySenselessDvByHashId extraDvHash=" + ByteUtils.ubyteToInt(extraDvHash));
                    if (cutDevId == extraDvHash) {
                        AppUtils.logError("DeviceManager", "removeNearbySenselessDvByHashId() remove tag=" +
                                DebugFormatter.formatString(dv.getTag()) + ",  deviceName=" + dv.getPeerDeviceName());
                        nearbyDeviceMap.remove(dv.getTag());
                    }
                }
            }
        }
    }

    /**
     * 按 dvd 查找设备并重置其创建类型和定制数据
     *
     * @param dvd 设备唯一标识符
     */
    public final void resetDeviceByDvd(byte[] dvd) {
        // Looks the device up through findDeviceByDvd's full search order. An unknown dvd only
        // logs a warning.
        ONetInternalDevice device = this.findDeviceByDvd(dvd);
        if (device != null) {
            clearArtificialState(device);
        } else {
            AppUtils.logWarn("DeviceManager", "Failed to get dv=" + DebugFormatter.formatBytes(dvd));
        }
    }

    /**
     * Sets the creation type back to 0 and replaces the customized data with an empty Bundle. A
     * null device is ignored.
     */
    public final void clearArtificialState(ONetDevice device) {
        if (device != null) {
            device.setCreationType(0);
            device.setCustomizedData(new Bundle());
        }
    }

    /**
     * Stores the new state and notifies listeners only when it differs from the current state. For
     * example, setting 2 on a device already in state 2 logs but sends no event.
     */
    public final void setDeviceState2(ONetInternalDevice interDv, int newState) {
        int oldState = interDv.getCurrentState();
        AppUtils.logDebug("DeviceManager", "setDeviceState() oldState=" + oldState + ",newState=" + newState + ",interDv=" + interDv);
        if (oldState != newState) {
            interDv.setCurrentState(newState);
            ConnectStateChangeEvent msgBody = new ConnectStateChangeEvent(oldState, newState, interDv);
            this.notifyConnectStateChanged2(msgBody);
            AppUtils.logDebug("DeviceManager", "setDeviceState() notifyConnectionStateChanged interDv=" + interDv);
        }
    }

    /**
     * 按调用方 pid 移除已注册的回调
     */
    public final void removeCallbackByPid(int pid) {
        // Callbacks are matched through the CallerContext that
        // registerNearbyDevicesChangedCallback attaches. Only the first callback with the given
        // pid is unregistered.
        AppUtils.logInfo("DeviceManager", "unRegisterNearbyDevicesChangedCallback() pid = " + pid);
        CallbackManager manager = this.callbackManager;
        AppUtils.logDebug("CallbackManager", "CallbackManager::removeCallback(pid) " + pid);
        synchronized (manager.callbacks) {
            // The count from beginProcess2 bounds the loop. The break leaves only the for loop, so
            // finishProcess2 is still called on every path inside the synchronized block.
            int count = manager.callbacks.beginProcess2();
            for (int index = 0; index < count; index++) {
                ONetCallback callback = manager.callbacks.getCallback(index);
                Object settings = callback.mSettings;
                if (settings != null && settings instanceof CallerContext) {
                    int callingPid = ((CallerContext) settings).getCallingPid();
                    if (callingPid == pid) {
                        AppUtils.logError("CallbackManager", "CallbackManager::callingPid found=" + callingPid);
                        manager.callbacks.unregister(callback);
                        break;
                    }
                }
            }
            manager.callbacks.finishProcess2();
        }
    }

    /**
     * Devices without device info are ignored. When the tag already exists in the online/offline
     * map, any artificial entry for it is dropped instead of added, so a tag is not tracked as
     * both artificial and online.
     */
    public final void addArtificialDevice(ONetInternalDevice device) {
        AppUtils.logDebug("DeviceManager", "ONET Track, addArtificialDevice device=" + device);
        if (device.getDeviceInfo() != null) {
            AppUtils.logDebug("DeviceManager", "addDeviceToArtificialDeviceMapper() device=" + device.toString());
            String tag = device.getTag();
            if (!onlineAndOfflineDeviceMap.containsKey(tag)) {
                AppUtils.logDebug("DeviceManager", "mArtificialDeviceMapper() devTag=" + DebugFormatter.formatString(ONetDevice.getPureTag(tag)));
                // putIfAbsent keeps the first device stored under a tag. Later adds with the same
                // tag do not replace it.
                this.artificialDeviceMap.putIfAbsent(tag, device);
            } else {
                artificialDeviceMap.remove(tag);
            }
        }
    }

    /**
     * Returns true only when the device is new and was put into the nearby map. A refresh of an
     * existing nearby or online/offline entry returns false, as does a device without device info.
     */
    public final boolean addNearbyDevice2(ONetInternalDevice device) {
        AppUtils.logVerbose("DeviceManager", "ONET Track, addNearbyDevice() device=" + device.toString());
        boolean shouldNotify = false;
        boolean hasDeviceInfo = device.hasDeviceInfo();
        if (!hasDeviceInfo) {
            AppUtils.logInfo("DeviceManager", "No device info");
        } else {
            // The timer is started only here, the first time a device with info arrives while
            // timer is null.
            if (this.timer == null) {
                AppUtils.logVerbose("DeviceManager", "startOldTimer() +++");
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (this.timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                timer = new Timer();
                timerTask = new MacConnectActionListener(this);
                timer.schedule(timerTask, 2000L, 2000L);
            }
            ONetInternalDevice checkResultDevice;
            String tag = device.getTag();
            String deviceTag = device.getTag();
            byte[] devDvd = device.getDvd();
            byte cutDevId;
            // Only advertise type 20 with extra data supplies a short id. Otherwise 0 is used,
            // which findOnlineAndOfflineDevice treats as absent.
            if (device.getAdvertiseType() == 20 && device.getExtraData() != null) {
                cutDevId = device.getExtraData().getByte("InternalDevice");
            } else {
                cutDevId = 0;
            }
            // With no tag, no dvd and no short id, there is nothing to match, so the
            // online/offline search is skipped and the device is handled as a nearby one.
            if (deviceTag == null && devDvd == null && cutDevId == 0) {
                AppUtils.logError("DeviceManager", "checkOlineAndOfflineList checkDevice is error!");
                checkResultDevice = null;
            } else {
                checkResultDevice = findOnlineAndOfflineDevice(deviceTag, devDvd, cutDevId, device.getDeviceType(), device.getAccountHash(), device.getAccountVersion());
            }
            AppUtils.logDebug("DeviceManager", "addNearbyDevice, find device from onlineAndOfflineList=" + checkResultDevice);
            // The device matches an online/offline entry. That entry is refreshed in place, and
            // any nearby entry under the new tag is dropped so the device is cached in only one
            // map.
            if (checkResultDevice != null) {
                AppUtils.logDebug("DeviceManager", "addNearbyDevice, find device and refresh on OlineAndOfflineList");
                // Saves the state before any change so the event below can report the old and new
                // state.
                int checkResultDeviceSte = checkResultDevice.getCurrentState();
                checkResultDevice.setCreationType(0);
                // An offline entry moves to state 1 and triggers an event. An entry already in
                // state 1 only gets a fresh timestamp.
                if (checkResultDevice.isOffline()) {
                    AppUtils.logInfo("DeviceManager", checkResultDevice.getPeerDeviceName() + " Device state changed: offline -> discovered");
                    checkResultDevice.setCurrentState(1);
                    checkResultDevice.setUpdateTimeTick(System.currentTimeMillis(), checkResultDevice.getScanType());
                    shouldNotify = true;
                } else if (checkResultDevice.isDiscovered()) {
                    checkResultDevice.setUpdateTimeTick(System.currentTimeMillis(), checkResultDevice.getScanType());
                }
                nearbyDeviceMap.remove(tag);
                // The device is now advertised under a different tag. The entry is removed under
                // its old key by dvd match, retagged, and put back under the new tag.
                if (!checkResultDevice.getTag().equals(device.getTag())) {
                    AppUtils.logDebug("DeviceManager", "addNearbyDevice, find device and refresh tag on OlineAndOfflineList");
                    AppUtils.logDebug("DeviceManager", "updateDeviceTagFromOnlineList: newDev=" + device + ", oldDev=" + checkResultDevice);
                    this.removeOnlineDeviceByDvd(checkResultDevice.getDvd());
                    checkResultDevice.setTag(device.getTag());
                    checkResultDevice.setAdvertiseType(device.getAdvertiseType());
                    // Account hash, account version and short id are copied from the scan unless
                    // the new info is a DeviceInfo with advertise type 1. In that case the stored
                    // account fields are kept.
                    if (!(device.getDeviceInfo() instanceof DeviceInfo) ||
                            (device.getDeviceInfo() instanceof DeviceInfo && ((DeviceInfo) device.getDeviceInfo()).getAdvertiseType() != 1)) {
                        checkResultDevice.setAccountHash(device.getAccountHash());
                        checkResultDevice.setAccountVersion(device.getAccountVersion());
                        if (checkResultDevice.getExtraData() == null) {
                            checkResultDevice.setExtraData(new Bundle());
                        }
                        checkResultDevice.getExtraData().putByte("InternalDevice", device.getCutId());
                    }
                    onlineAndOfflineDeviceMap.put(device.getTag(), checkResultDevice);
                    shouldNotify = true;
                }
                if (shouldNotify) {
                    // The event carries the state saved before the refresh. Example: offline
                    // becoming 1 yields an event from the old offline value to 1.
                    ConnectStateChangeEvent msgBody = new ConnectStateChangeEvent(checkResultDeviceSte, checkResultDevice.getCurrentState(), checkResultDevice);
                    this.notifyConnectStateChanged2(msgBody);
                }
                this.dumpDeviceMaps();
            } else {
                // No online/offline match, so the nearby map is checked under the scan's own tag.
                checkResultDevice = nearbyDeviceMap.get(tag);
                AppUtils.logDebug("DeviceManager", "addNearbyDevice, find device from nearbyList=" + checkResultDevice);
                if (checkResultDevice == null) {
                    // Before a type 20 device is added, nearby entries that scanDeviceEquals
                    // reports as the same scan are removed, so one device does not appear twice
                    // under different tags.
                    if (device.getAdvertiseType() == 20 && device.getExtraData() != null) {
                        // 移除附近设备列表中与该设备扫描信息相同的设备
                        Map<String, ONetInternalDevice> deviceMap = nearbyDeviceMap;
                        AppUtils.logInfo("DeviceManager", "removeScanDeviceFromMap, removeInternalDevice=" + device);
                        AppUtils.logInfo("DeviceManager", "removeScanDeviceFromMap, deviceMap=" + deviceMap);
                        int removeSize = 0;
                        for (Iterator<String> keyIterator = deviceMap.keySet().iterator(); keyIterator.hasNext();) {
                            String key = keyIterator.next();
                            if (device.scanDeviceEquals(deviceMap.get(key))) {
                                deviceMap.remove(key);
                                removeSize++;
                            }
                        }
                        AppUtils.logInfo("DeviceManager", "removeScanDeviceFromMap, removeSize=" + removeSize + ", resultMap=" + deviceMap);
                        if (removeSize > 0) {
                            AppUtils.logDebug("DeviceManager", "addNearbyDevice, find device and remove from nearby");
                        }
                    }
                    // 不存在于在线设备列表中，则直接添加
                    device.setUpdateTimeTick(System.currentTimeMillis(), device.getScanType());
                    // A new nearby device always starts in state 1. The event below therefore has
                    // equal old and new state, both 1, and signals an addition rather than a
                    // transition.
                    device.setCurrentState(1);
                    nearbyDeviceMap.put(tag, device);
                    ConnectStateChangeEvent msgBody = new ConnectStateChangeEvent(device.getCurrentState(), device.getCurrentState(), device);
                    this.notifyConnectStateChanged2(msgBody);
                    this.dumpDeviceMaps();
                    return true;
                }
                AppUtils.logDebug("DeviceManager", "addNearbyDevice, find device and refresh on nearbyList");
            }
            // 找到已有设备时，合并扫描类型并更新能力和设备信息
            int scanType = checkResultDevice.getScanType() | device.getScanType();
            int oldState = checkResultDevice.getCurrentState();
            AppUtils.logInfo("DeviceManager", "updateDeviceState() newAbility=" + device.getAbility() + ",oldAbility=" + checkResultDevice.getAbility() + ",scanType=" + scanType + ",oldState=" + oldState);
            // 能力变化时通知
            if (device.getAbility() != checkResultDevice.getAbility()) {
                AppUtils.logDebug("DeviceManager", "notifyDeviceAbilityChanged() device=" + device);
                this.callbackManager.dispatchCallbacks(this.abilityChangeProcessor, device);
            }
            // For an entry in state 2, the connect type already stored on the entry is copied into
            // the incoming info before that info replaces the stored one.
            if (checkResultDevice.getCurrentState() == 2) {
                Object deviceInfo1 = device.getDeviceInfo();
                if (deviceInfo1 instanceof BaseDeviceWrapper) {
                    ((BaseDeviceWrapper)deviceInfo1).setConnectType(checkResultDevice.getConnectType());
                } else if (deviceInfo1 instanceof DeviceInfo) {
                    ((DeviceInfo)deviceInfo1).setConnectType(checkResultDevice.getConnectType());
                }
            }
            // The cached entry takes over the scan's ability and device info, keeps the merged
            // scan type, and updates its timestamp for this scan's type.
            checkResultDevice.setAbility(device.getAbility());
            checkResultDevice.setDeviceInfo(device.getDeviceInfo());
            checkResultDevice.setScanType(scanType);
            checkResultDevice.setUpdateTimeTick(System.currentTimeMillis(), device.getScanType());
        }
        return false;
    }

    /**
     * Matches by tag first, then by full dvd, then by short id. A short-id match also requires the
     * same device type and either equal account hashes with equal non-zero account versions, or a
     * null account hash on both sides.
     */
    public final ONetInternalDevice findOnlineAndOfflineDevice(String devTag, byte[] devId,
                                                           byte cutDevId, int deviceType,
                                                           byte[] accountHash, byte accountVersion) {
        AppUtils.logDebug("DeviceManager", "checkOlineAndOfflineList: devTag=" + DebugFormatter.formatString(devTag) + ", devId="
                + DebugFormatter.formatBytes(devId) + ", cutDevId=" + ByteUtils.ubyteToInt(cutDevId) + ", deviceType=" + deviceType +
                ", accountVersion=" + ByteUtils.ubyteToInt(accountVersion));
        // The tag lookup is the only read done under lock. A tag hit returns at once without
        // checking the dvd.
        if (devTag != null) {
            ONetInternalDevice deviceFromMapper;
            synchronized (lock) {
                deviceFromMapper = onlineAndOfflineDeviceMap.get(devTag);
            }
            if (deviceFromMapper != null) {
                AppUtils.logDebug("DeviceManager", "checkOlineAndOfflineList: find dv by devTag");
                return deviceFromMapper;
            }
        } else {
            AppUtils.logInfo("DeviceManager", "checkOlineAndOfflineList: devTag is null!");
        }
        // The list is a snapshot, and entries with a null dvd are skipped. For each entry, a
        // full-dvd match is tested before the short-id match, and the first matching entry in
        // iteration order wins.
        if (devId != null || cutDevId != 0) {
            List<ONetInternalDevice> onlineOfflineList = this.getOnlineAndOfflineList();
            for (ONetInternalDevice dv : onlineOfflineList) {
                byte[] dvId = dv.getDvd();
                if (dvId == null) {
                    continue;
                }
                if (devId != null && Arrays.equals(dvId, devId)) {
                    AppUtils.logDebug("DeviceManager", "checkOlineAndOfflineList: find dv by devId");
                    return dv;
                }
                // The short id is compared with the first byte of the stored dvd. For example,
                // short id 0x2A matches a stored dvd that starts with 0x2A, provided the device
                // type and account checks below pass.
                byte val = dvId[0];
                if (cutDevId != 0 && val == cutDevId) {
                    if (deviceType == dv.getDeviceType()) {
                        byte[] currAccountHash = dv.getAccountHash();
                        byte currAccountVersion = dv.getAccountVersion();
                        boolean accountVersionIsEqual = false;
                        // An account version of 0 never counts as equal. A hash match with version
                        // 0 therefore fails, and only the both-null hash case below can still
                        // match.
                        if (accountVersion != 0 && currAccountVersion == accountVersion) {
                            accountVersionIsEqual = true;
                        }
                        if (accountHash != null && currAccountHash != null && Arrays.equals(currAccountHash, accountHash) && accountVersionIsEqual) {
                            AppUtils.logDebug("DeviceManager", "checkOlineAndOfflineList: find dv by cutDevId, deviceType, accountHash, accountVersion");
                            return dv;
                        }
                        if (accountHash == null && currAccountHash == null) {
                            AppUtils.logDebug("DeviceManager", "checkOlineAndOfflineList: find dv by cutDevId, deviceType");
                            return dv;
                        }
                    }
                }
            }
        } else {
            AppUtils.logInfo("DeviceManager", "checkOlineAndOfflineList: devId and cutDevId is null, not found!");
        }
        return null;
    }

    /**
     * Logs the nearby and online/offline maps, including each device's links. It reads the maps
     * and changes nothing.
     */
    public final void dumpDeviceMaps() {
        this.dumpDeviceMap(this.nearbyDeviceMap, "mNearbyDeviceMapper");
        this.dumpDeviceMap(this.onlineAndOfflineDeviceMap, "mOnlineAndOfflineDeviceMapper");
    }

    public final void dumpDeviceMap(ConcurrentHashMap<String, ONetInternalDevice> deviceMap,
                               String deviceMapStr) {
        AppUtils.logDebug("DeviceManager", "=============================================={" + deviceMapStr);
        Set<String> deviceTags = deviceMap.keySet();
        Iterator<String> iterator = deviceTags.iterator();
        while (iterator.hasNext()) {
            String tag = iterator.next();
            // The value can be null if another thread removed the key after the iterator returned
            // it. Such entries are logged as errors and skipped.
            ONetInternalDevice dv = deviceMap.get(tag);
            if (dv == null) {
                AppUtils.logError("DeviceManager", "key=" + DebugFormatter.formatString(tag) + " dv is null!");
            } else {
                AppUtils.logDebug("DeviceManager", "key=" + DebugFormatter.formatString(tag) + ", dv:@(" + Integer.toHexString(dv.hashCode()) + "):" + dv);
                AppUtils.logDebug("DeviceManager", "LinkInfoList-------------------------------{");

                List<LinkInfo> linkInfos = ONetLinkManager.InstanceHolder.INSTANCE.getLinksForDevice(dv);
                AppUtils.logDebugList("DeviceManager", linkInfos);

                AppUtils.logDebug("DeviceManager", "LinkInfoList-------------------------------}");
            }

        }

        ErrorLogger.logValue("==============================================}", deviceMapStr, "DeviceManager");
    }

    /**
     * An empty or null tag returns null. The artificial map is searched under the mapped online
     * tag, while the nearby and online/offline maps use the raw tag, in that order.
     */
    public final ONetInternalDevice findDeviceByTag(String deviceTag) {
        if (TextUtils.isEmpty(deviceTag)) {
            return null;
        }

        ONetInternalDevice dv = artificialDeviceMap.get(getOnlineTag(deviceTag));
        if (dv != null) {
            AppUtils.logInfo("DeviceManager", "Device is from artificial");
        } else {
            dv = nearbyDeviceMap.get(deviceTag);
            if (dv != null) {
                AppUtils.logInfo("DeviceManager", "Device is from nearby");
            } else {
                dv = onlineAndOfflineDeviceMap.get(deviceTag);
                if (dv != null) {
                    AppUtils.logInfo("DeviceManager", "Device is from online+offline, instead of nearby");
                } else {
                    AppUtils.logWarn("DeviceManager", "Device not found for tag:" + DebugFormatter.formatString(ONetDevice.getPureTag(deviceTag)));
                }
            }
        }
        return dv;
    }

    /**
     * 在内存中搜索设备
     *
     * @param dvd 设备唯一标识符
     * @return 设备实例
     */
    public final ONetInternalDevice findDeviceByDvd(byte[] dvd) {
        // Search order: online/offline by dvd bytes, nearby by hex string, then the hex string (or
        // the tag recorded for it in idTagMap) as a key in the nearby, artificial and
        // online/offline maps.
        if(dvd == null) {
            AppUtils.logDebug("DeviceManager", "Invalid dvd");
            return null;
        }

        ONetInternalDevice device = this.findOnlineDeviceByDvd(dvd);
        if (device != null) {
            AppUtils.logDebug("DeviceManager", "dv is from onlineOffline");
            return device;
        }

        String strDvd = HexUtils2.bytesToHex(dvd);
        // An empty hex string, for example from a zero-length dvd, ends the search before any key
        // lookup.
        if(strDvd.isEmpty()) {
            AppUtils.logDebug("DeviceManager", "strDvd is empty");
            return null;
        }

        device = this.findNearbyDeviceByDvdString(strDvd);
        if(device != null) {
            AppUtils.logDebug("DeviceManager", "dv is from nearby by dvd");
            return device;
        }

        // Without a recorded mapping, the hex string itself is used as the map key. This covers
        // devices whose tag equals their hex dvd.
        String identifier = strDvd;
        // Check if true tag is recorded
        String mappedTag = idTagMap.get(identifier);
        if(mappedTag == null) {
            // Means str id is equal to tag
            AppUtils.logWarn("DeviceManager", "Str ID is not saved, use tag directly");
        } else {
            identifier = mappedTag;
        }

        device = nearbyDeviceMap.get(identifier);
        if (device != null) {
            AppUtils.logInfo("DeviceManager", "Device is from nearby");
        } else {
            device = artificialDeviceMap.get(identifier);
            if (device != null) {
                // Already found it, simply return it
            } else {
                device = onlineAndOfflineDeviceMap.get(identifier);
                if (device != null) {
                    AppUtils.logInfo("DeviceManager", "Device is from online+offline, instead of nearby");
                }
            }
        }
        return device;
    }

    /**
     * Same matching rule as removeOnlineDeviceByDvd, but returns the first match without removing
     * it. A null or empty id returns null.
     */
    public final ONetInternalDevice findOnlineDeviceByDvd(byte[] devId) {
        // Search the online+offline list by dvd
        if(devId != null && devId.length > 0) {
            for (Map.Entry<String, ONetInternalDevice> entry : onlineAndOfflineDeviceMap.entrySet()) {
                ONetInternalDevice currentDevice = entry.getValue();
                byte[] currentDeviceDv = currentDevice.getDvd();
                AppUtils.logVerbose("DeviceManager", "current dv=" + DebugFormatter.formatBytes(currentDeviceDv) + ",new dv=" + DebugFormatter.formatBytes(devId));
                if (currentDeviceDv != null && Arrays.equals(currentDeviceDv, devId)) {
                    AppUtils.logInfo("DeviceManager", "Online dv found");
                    return currentDevice;
                }
            }
        } else {
            AppUtils.logInfo("DeviceManager", "Invalid id when finding dv from online");
        }

        return null;
    }

    public final void collectMatchingModelDevices(Map<String, ONetInternalDevice> deviceMap,
                                             String modelId, List<ONetInternalDevice> matchedDeviceList) {
        // An empty model id leaves matchedDeviceList unchanged. Otherwise each map entry is passed
        // to a TopologyEntryConsumer built with the model id, the list and 2.
        if (TextUtils.isEmpty(modelId)) {
            AppUtils.logDebug("DeviceManager", "model empty, no match dv");
            return;
        }
        deviceMap.forEach(new TopologyEntryConsumer(modelId, matchedDeviceList, 2));
    }

    /**
     * 在内存中搜索附近的设备
     *
     * @param strDvd 设备唯一标识符
     * @return 设备实例
     */
    public final ONetInternalDevice findNearbyDeviceByDvdString(String strDvd) {
        // Compares strDvd with the HexUtils2 hex form of each nearby device's dvd. The first match
        // in map iteration order is returned.
        if (strDvd == null || strDvd.length() == 0) {
            AppUtils.logWarn("DeviceManager", "findNearbyDv: Invalid string dvd");
            return null;
        }

        AppUtils.logDebug("DeviceManager", "findNearbyDv: dvd=" + strDvd);
        for (ONetInternalDevice dv : nearbyDeviceMap.values()) {
            // Compare hex string format dvd
            if(strDvd.equals(HexUtils2.bytesToHex(dv.getDvd()))) {
                AppUtils.logDebug("DeviceManager", "findNearbyDv: dv=" + dv);
                return dv;
            }
        }
        AppUtils.logDebug("DeviceManager", "findNearbyDv: none dv found!");
        return null;
    }

    /**
     * @param devFilterOption ONetScanOption
     * @return List<ONetDevice>
     */
    public final List<ONetDevice> getCachedDevices(ONetScanOption devFilterOption) {
        // Bit 2 of the filter type selects online/offline devices in state 2. Bit 1 selects
        // state-1 online/offline devices plus the nearby list. With neither bit set, or a null
        // option, an empty list is returned.
        List<ONetDevice> matchedDevices = new ArrayList<>();
        if (devFilterOption == null) {
            return matchedDevices;
        }
        int iFilterType = CommonUtils.getCacheListFilterType2(devFilterOption);
        if ((iFilterType & 2) == 0 && (iFilterType & 1) == 0) {
            AppUtils.logWarn("DeviceManager", "getCachedDv cacheListFilter return none cache.");
            return matchedDevices;
        }
        ArrayList<ONetInternalDevice> onLineAndDiscoverList1 = new ArrayList<>();
        if ((iFilterType & 2) != 0) {
            onLineAndDiscoverList1.addAll(getOnlineAndOfflineListByState(2));
        }
        List<ONetInternalDevice> nearbyList;
        if ((iFilterType & 1) != 0) {
            onLineAndDiscoverList1.addAll(getOnlineAndOfflineListByState(1));
            nearbyList = getNearbyDeviceList();
            AppUtils.logDebug("DeviceManager", "getCachedDv nearbyList=" + nearbyList);
            // Nearby devices pass on the option filter alone. Online/offline devices below must
            // also have creation type 0.
            for (ONetInternalDevice dv1 : nearbyList) {
                if (!CommonUtils.isDeviceFilteredOut2(devFilterOption, dv1)) {
                    matchedDevices.add((ONetDevice)dv1.convertToParent());
                }
            }
            AppUtils.logDebug("DeviceManager", "getCachedDv after nearby filter, matchedDevices=" + matchedDevices);
        }
        AppUtils.logDebug("DeviceManager", "getCachedDv onLineAndDiscoverList=" + onLineAndDiscoverList1);
        // Devices are converted with convertToParent before being returned. Nearby matches come
        // first in the result, then online/offline ones.
        for (ONetInternalDevice dv : onLineAndDiscoverList1) {
            if (!CommonUtils.isDeviceFilteredOut2(devFilterOption, dv) && dv.getCreationType()
                    == 0) {
                matchedDevices.add((ONetDevice)dv.convertToParent());
            }
        }
        AppUtils.logDebug("DeviceManager", "getCachedDv after onlineOffline filter, matchedDevices=" + matchedDevices);
        return matchedDevices;
    }

    /**
     * 在内存中搜索附近的设备。
     * @param id 设备唯一标识符
     * @param deviceTag 设备标签
     * @return 设备实例
     */
    public final ONetInternalDevice findDeviceFromNearby(String id, String deviceTag) {
        // Looks up by id first, then by tag. An online/offline device found by id is returned only
        // if it is discovered or online. Otherwise the nearby map is tried by hex id.
        ONetInternalDevice dv;
        // 先以 id 从在线和离线设备中获取处于发现或在线状态的设备，再从附近设备中获取
        if(id != null) {
            byte[] dvId = HexUtils2.hexToBytes(id);
            dv = this.findOnlineDeviceByDvd(dvId);
            if(dv != null && (dv.isDiscovered() || dv.isOnline())) {
                AppUtils.logDebug("DeviceManager", "dv is from onlineOffline");
                return dv;
            }
            dv = this.findNearbyDeviceByDvdString(id);
            if(dv != null) {
                AppUtils.logDebug("DeviceManager", "dv is from nearby, by id");
                return dv;
            }
        }
        // 再以 devTag 从附近设备中获取
        if(deviceTag != null) {
            // An empty but non-null tag skips the nearby lookup and falls through to the not-found
            // result.
            if (TextUtils.isEmpty(deviceTag)) {
                AppUtils.logInfo("DeviceManager", "findDeviceFromNearby: TextUtils.isEmpty(deviceTag");
                dv = null;
            } else {
                dv = nearbyDeviceMap.get(deviceTag);
            }
            if(dv != null) {
                AppUtils.logDebug("DeviceManager", "dv is from nearby, by tag");
                return dv;
            }
        }

        AppUtils.logDebug("DeviceManager", "dv not found");
        return null;
    }

    public final List<ONetInternalDevice> getNearbyDeviceList() {
        long curTimeTick = System.currentTimeMillis();
        // Copies the values before filtering, so callers get a snapshot list that later map
        // changes do not affect. Which entries pass is decided by TopologyPredicate built with
        // this manager and 1.
        return (new ArrayList<>(this.nearbyDeviceMap.values())).stream().filter((java.util.function.Predicate<ONetInternalDevice>) new TopologyPredicate(this, 1)).collect(Collectors.toList());
    }

    public final List<ONetInternalDevice> getNearbyDiscoveredDevices() {
        AppUtils.logDebug("DeviceManager", "getNearbyDiscoveredDevices:");
        // Starts from the filtered nearby list and appends every online/offline device in state 1.
        List<ONetInternalDevice> nearbyDiscoveredDevices = this.getNearbyDeviceList();

        // The cast holds because getOnlineAndOfflineList always returns a new ArrayList.
        ArrayList<ONetInternalDevice> onLineAndDiscoverList = (ArrayList<ONetInternalDevice>) this.getOnlineAndOfflineList();
        if (onLineAndDiscoverList.size() > 0) {
            Iterator<ONetInternalDevice> iterator = onLineAndDiscoverList.iterator();

            while(iterator.hasNext()) {
                ONetInternalDevice checkDevice = (ONetInternalDevice)iterator.next();
                if (1 == checkDevice.getCurrentState()) {
                    nearbyDiscoveredDevices.add(checkDevice);
                }
            }
        }

        AppUtils.logDebug("DeviceManager", "getNearbyDiscoveredDevices:nearbyDiscoveredDevices=" + nearbyDiscoveredDevices);
        return nearbyDiscoveredDevices;
    }

    public final List<ONetInternalDevice> getOnlineAndOfflineList() {
        // Returns a fresh copy, so callers may modify or iterate it while the map changes.
        return new ArrayList(this.onlineAndOfflineDeviceMap.values());
    }

    /**
     * A device found by dvd is returned unchanged. A device found by tag gets the info's non-null
     * device id. Either a tag match or a newly built device gets the paired type as connect type.
     * A new device is not put into any map.
     */
    public final ONetInternalDevice getOrCreateDevice(DeviceInfo deviceInfo) {
        ONetInternalDevice device = this.findDeviceByDvd(deviceInfo.getDeviceId());
        if (device == null) {
            device = this.findDeviceByTag(deviceInfo.getTag());
            if (device == null) {
                device = new ONetInternalDevice(deviceInfo);
            } else {
                if (deviceInfo.getDeviceId() != null)
                    device.setDeviceId(deviceInfo.getDeviceId());
            }
            device.setConnectType(deviceInfo.getPairedType());
        }
        return device;
    }

    /**
     * Tries findDeviceByDvd, then findDeviceByTag. Only if both fail is a new device built from
     * the ONetDevice's fields, and that device is not cached.
     */
    public final ONetInternalDevice getOrCreateInternalDevice(ONetDevice device) {

        ONetInternalDevice internalDevice = this.findDeviceByDvd(device.getDvd());
        if (internalDevice == null) {
            // 根据普通方式无法获取到被管理对象
            internalDevice = this.findDeviceByTag(device.getTag());
            if (internalDevice == null) {
                // 以该设备的信息重新构造一个ONetInternalDevice对象
                AppUtils.logWarn("DeviceManager", "Failed to find device=" + device);
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setDeviceId(device.getDvd());
                // 人工创建的设备从定制数据中读取信息
                if (device.getCreationType() == 1) {
                    Bundle customData = device.getCustomizedData();
                    if (customData != null) {
                        String deviceId = customData.getString(
                                "onet_direct_connect_key_device_id");
                        String macAddress = customData.getString(
                                "onet_direct_connect_key_mac_addr");
                        String kscAlias = customData.getString(
                                "onet_direct_connect_key_ksc_alias");
                        String ipAddress = customData.getString(
                                "onet_direct_connect_key_remote_ip");

                        if (!TextUtils.isEmpty(deviceId)) {
                            device.setDeviceId(HexUtils2.hexToBytes(deviceId));
                            deviceInfo.setDeviceId(HexUtils2.hexToBytes(deviceId));
                        }
                        if (!TextUtils.isEmpty(macAddress)) {
                            deviceInfo.setP2pMac(macAddress);
                        }
                        if (!TextUtils.isEmpty(kscAlias)) {
                            deviceInfo.setAlias(HexUtils2.hexToBytes(kscAlias));
                        }
                        // The remote IP goes to the P2P field for connect type 2 and to the LAN
                        // field for connect type 16. Any other connect type leaves it unused.
                        if (!TextUtils.isEmpty(ipAddress)) {
                            if (device.getConnectType() == 2) {
                                deviceInfo.setP2pIp(ipAddress);
                            }
                            if (device.getConnectType() == 16) {
                                deviceInfo.setLANIp(ipAddress);
                            }
                        }
                    }
                }
                deviceInfo.setTag(device.getTag());
                deviceInfo.setModelId(HexUtils2.hexToBytes(device.getModelId()));
                deviceInfo.setName(device.getPeerDeviceName());
                // An IllegalArgumentException from setConnectType is logged and the device is
                // still built, with the connect type left unset.
                try {
                    deviceInfo.setConnectType(device.getConnectType());
                } catch (IllegalArgumentException e) {
                    AppUtils.logError("DeviceManager", e.getLocalizedMessage());
                }
                internalDevice = new ONetInternalDevice(deviceInfo);
                // copyFrom then brings over the remaining fields of the passed-in device.
                internalDevice.copyFrom(device);
            }
        }
        return internalDevice;
    }

    /**
     * Keeps online/offline devices whose current state equals any of the given states. Example:
     * (1, 2) returns every device in state 1 or 2. No argument returns an empty list.
     */
    public final List<ONetInternalDevice> getOnlineAndOfflineListByState(int... filterState) {
        List<ONetInternalDevice> targetList = new ArrayList();
        if (filterState.length == 0) {
            AppUtils.logError("DeviceManager", "getOnlineAndOfflineListByCurrentState() params error!");
            return targetList;
        } else {
            AppUtils.logDebug("DeviceManager", "getOnlineAndOfflineListByCurrentState() filtered state=" + Arrays.toString(filterState));
            return (List)(new ArrayList<>(this.onlineAndOfflineDeviceMap.values())).stream().filter((device)-> {
                int curState = device.getCurrentState();
                int[] states = filterState;
                int count = states.length;

                for(int index = 0; index < count; ++index) {
                    int state = states[index];
                    if (curState == state) {
                        return true;
                    }
                }

                return false;
            }).collect(Collectors.toList());
        }
    }

    public final List<ONetInternalDevice> getOnlineDeviceList() {
        final List<ONetInternalDevice> targetList = this.getOnlineAndOfflineListByState(2);
        AppUtils.logDebug("DeviceManager", "getOnlineDeviceList: =" + targetList);
        return targetList;
    }

    /**
     * Returns the scan type with the bits of aged sources cleared, and leaves the device
     * unchanged. Bit 4 (NSD) is cleared when its tick is at least internalNsdOldCheck old, and bit
     * 1 when its tick is at least internalOldCheck old.
     */
    public final int getScanTypeIfDeviceAged2(ONetInternalDevice device) {
        long curTimeTick = System.currentTimeMillis();
        int scanType = device.getScanType();
        long updateTimeTick = device.getUpdateTimeTick(1);
        long updateNSDTimeTick = device.getUpdateTimeTick(4);
        AppUtils.logVerbose("DeviceManager", "getScanTypeIfDeviceAged() curTimeTick=" + curTimeTick + ", scanType=" + scanType + ", updateTimeTick=" + updateTimeTick + ", nsdTimeTick=" + updateNSDTimeTick);
        if ((scanType & 4) != 0) {
            if (curTimeTick - updateNSDTimeTick >= RusConstants.internalNsdOldCheck) {
                // -5 is every bit except 4, so this clears only the NSD bit. Example: 5 becomes 1.
                scanType &= -5;
            }
        }

        if ((scanType & 1) != 0 && curTimeTick - updateTimeTick >= RusConstants.internalOldCheck) {
            // -2 is every bit except 1, so this clears only that bit. Example: with both sources
            // aged, 5 ends as 0.
            scanType &= -2;
        }

        return scanType;
    }

    /**
     * Returns the tag the device was stored under by moveToOnlineListWithPairInfo, or the given
     * tag when none was recorded.
     */
    public final String getOnlineTag(String tag) {
        String onlineTag = onlineTagMap.get(tag);
        AppUtils.logInfo("DeviceManager", "tag:" + DebugFormatter.formatString(ONetDevice.getPureTag(tag))
                + ", onlineTag:" + DebugFormatter.formatString(ONetDevice.getPureTag(onlineTag)));
        if(onlineTag == null) {
            return tag;
        }
        return onlineTag;
    }

    /**
     * dvd 字符串与 tag 不一致时，储存 dvd 字符串到 tag 的映射
     */
    public final void recordIdTagDifference(ONetInternalDevice dv) {
        // Only differences are recorded. A device whose hex dvd equals its tag needs no mapping,
        // because findDeviceByDvd then uses the hex string directly as the key.
        if(dv.getDvd() == null) {
            AppUtils.logError("DeviceManager", "Map failed with null did");
            return;
        }
        final String idTag = HexUtils2.bytesToHex(dv.getDvd());
        if(!idTag.equals(dv.getTag())) {
            AppUtils.logInfo("DeviceManager", "Diff id:" + DebugFormatter.formatString(idTag)
                        + ", with tag:" + DebugFormatter.formatString(ONetDevice.getPureTag(dv.getTag())));
            idTagMap.put(idTag, dv.getTag());
        }
    }

    /**
     * Promotes the device into the online/offline map under its tag, or under its hex dvd when the
     * tag is empty. It reuses an existing online/offline entry or a nearby entry when one matches,
     * then copies the found device's fields into whichever is kept.
     */
    public final void moveToOnlineList(ONetInternalDevice foundDevice) {
        if(foundDevice == null) {
            AppUtils.logError("DeviceManager", "Empty device");
            return;
        }
        String deviceTag = foundDevice.getTag();
        final String strDvd = HexUtils2.bytesToHex(foundDevice.getDvd());
        // Both an empty tag and an empty hex dvd leave nothing to key the device by, so the method
        // returns without changes.
        if (TextUtils.isEmpty(deviceTag) && TextUtils.isEmpty(strDvd)) {
            AppUtils.logInfo("DeviceManager", "moveToOnlineList dv=" + DebugFormatter.formatString(deviceTag) + ", " +strDvd);
            return;
        }

        InstanceHolder.instance.dumpDeviceMaps();

        List<LinkInfo> linkList = null;
        // For an artificial device, its links are fetched before its artificial state is cleared,
        // so they can be copied to the kept device below.
        if (foundDevice.getCreationType() == 1) {
            AppUtils.logDebug("DeviceManager", "Move artificial item to online list");
            linkList = ONetLinkManager.InstanceHolder.INSTANCE.getLinksForDevice(foundDevice);
            artificialDeviceMap.remove(foundDevice.getTag());
            foundDevice.getCustomizedData().clear();
            foundDevice.setCreationType(0);
        }

        ONetInternalDevice newDev = foundDevice;
        if(TextUtils.isEmpty(deviceTag)) {
            deviceTag = strDvd;
        }
        byte cutDevId;
        // The short id is read before the extra data is cleared. Clearing it first would leave
        // findOnlineAndOfflineDevice with no short id to match on.
        if (foundDevice.getAdvertiseType() == 20 && foundDevice.getExtraData() != null) {
            cutDevId = newDev.getExtraData().getByte("InternalDevice");
            newDev.setExtraData(null);
            AppUtils.logDebug("DeviceManager", "moveToOnlineList cutDevId=" + ByteUtils.ubyteToInt(cutDevId));
        } else {
            cutDevId = 0;
        }
        ONetInternalDevice oldDev = findOnlineAndOfflineDevice(deviceTag, newDev.getDvd(), cutDevId, newDev.getDeviceType(), newDev.getAccountHash(), newDev.getAccountVersion());
        ONetInternalDevice targetDevice;
        // With no online/offline match, the nearby entry under the same tag is moved across, or
        // the found device itself is stored if there is none.
        if(oldDev == null) {
            targetDevice = nearbyDeviceMap.remove(deviceTag);
            if(targetDevice == null) {
                targetDevice = foundDevice;
                AppUtils.logInfo("DeviceManager", "Full new device ,add it directly, 2");
            }
            targetDevice.setTag(deviceTag);
            synchronized (this.lock) {
                onlineAndOfflineDeviceMap.put(deviceTag, targetDevice);
            }
        } else {
            targetDevice = oldDev;
            AppUtils.logDebug("DeviceManager", "moveToOnlineList new deviceTag=" + DebugFormatter.formatString(deviceTag) + ", find deviceTag=" + DebugFormatter.formatString(oldDev.getTag()));
            // A match stored under another tag is removed by dvd, retagged, and stored again, so
            // the key stays equal to the tag.
            if(!deviceTag.equals(oldDev.getTag())) {
                this.removeOnlineDeviceByDvd(oldDev.getDvd());
                oldDev.setTag(deviceTag);
                this.onlineAndOfflineDeviceMap.put(deviceTag, oldDev);
            }
            nearbyDeviceMap.remove(deviceTag);
        }

        // Runs after the kept device is known, so nearby partial entries sharing its dvd's first
        // byte are removed.
        removeSenselessNearbyDevice(targetDevice);
        // copyFrom runs after any retagging. If the kept device is a different object, its fields
        // now follow newDev.
        targetDevice.copyFrom(newDev);
        targetDevice.setCreationType(0); // 从人工的恢复到普通
        if (linkList != null) {
            ONetLinkManager.InstanceHolder.INSTANCE.copyLinkInfoList(targetDevice, newDev, linkList);
        }
        recordIdTagDifference(targetDevice);

        AppUtils.logDebug("DeviceManager", "#######################################################");
        dumpDeviceMaps();
    }

    /**
     * 以配对信息将设备移入在线列表
     *
     * @return 在线列表中的设备
     */
    public final ONetInternalDevice moveToOnlineListWithPairInfo(ONetInternalDevice foundDevice, DeviceInfo deviceInfo) {
        AppUtils.logDebug("DeviceManager", "moveToOnlineListWithPairInfo: " + deviceInfo + ", " + foundDevice);
        if(foundDevice == null) {
            AppUtils.logError("DeviceManager", "Empty device");
            return null;
        }
        String devTag = deviceInfo.getTag();
        if(TextUtils.isEmpty(devTag)) {
            AppUtils.logError("DeviceManager", "Empty dvtag");
            return null;
        }

        InstanceHolder.instance.dumpDeviceMaps();

        List<LinkInfo> linkList = null;
        if (foundDevice.getCreationType() == 1) {
            AppUtils.logDebug("DeviceManager", "Move artificial item to online list");
            linkList = ONetLinkManager.InstanceHolder.INSTANCE.getLinksForDevice(foundDevice);
            artificialDeviceMap.remove(foundDevice.getTag());
            foundDevice.getCustomizedData().clear();
            foundDevice.setCreationType(0);
        }

        byte cutDevId;
        if (foundDevice.getAdvertiseType() == 20 && foundDevice.getExtraData() != null) {
            cutDevId = foundDevice.getExtraData().getByte("InternalDevice");
            foundDevice.setExtraData(null);
            AppUtils.logDebug("DeviceManager", "moveToOnlineListWithPairInfo cutDevId=" + ByteUtils.ubyteToInt(cutDevId));
        } else {
            cutDevId = 0;
        }

        // Matches on the pairing info's tag and device id, with the found device's short id,
        // device type and account fields.
        ONetInternalDevice oldDevice = findOnlineAndOfflineDevice(devTag, deviceInfo.getDeviceId(), cutDevId, foundDevice.getDeviceType(), foundDevice.getAccountHash(), foundDevice.getAccountVersion());
        ONetInternalDevice targetDevice;
        if (oldDevice == null) {
            // Clears nearby entries under both the found device's tag and the pairing tag, and
            // keeps one of them when present.
            targetDevice = removeNearbyDevice(foundDevice.getTag(), devTag);
            if (targetDevice == null) {
                targetDevice = foundDevice;
                AppUtils.logInfo("DeviceManager", "Full new device ,add it directly, 1");
            }
            // Records old tag to pairing tag so findDeviceByTag can still resolve the artificial
            // entry through the old tag.
            onlineTagMap.put(foundDevice.getTag(), devTag);
            targetDevice.setTag(devTag);
            synchronized (this.lock) {
                onlineAndOfflineDeviceMap.put(devTag, targetDevice);
            }

        } else {
            targetDevice = oldDevice;
            AppUtils.logDebug("DeviceManager", "moveToOnlineListWithPairInfo new deviceTag=" + DebugFormatter.formatString(devTag) + ", find deviceTag=" + DebugFormatter.formatString(oldDevice.getTag()));
            if (!devTag.equals(oldDevice.getTag())) {
                removeOnlineDeviceByDvd(oldDevice.getDvd());
                oldDevice.setTag(devTag);
                oldDevice.setDeviceInfo(deviceInfo);
                onlineAndOfflineDeviceMap.put(devTag, oldDevice);
            }
            removeNearbyDevice(foundDevice.getTag(), devTag);
        }

        // Applied on both branches, so even a reused online entry whose tag did not change ends
        // with the pairing info.
        targetDevice.setDeviceInfo(deviceInfo);
        removeSenselessNearbyDevice(targetDevice);
        targetDevice.setConnectType(deviceInfo.getPairedType());
        targetDevice.setCreationType(0); // 从人工的恢复到普通
        if (linkList != null) {
            ONetLinkManager.InstanceHolder.INSTANCE.copyLinkInfoList(targetDevice, foundDevice, linkList);
        }
        // Records the mapping again after retagging. On the reuse branch this is the first time it
        // is recorded.
        onlineTagMap.put(foundDevice.getTag(), targetDevice.getTag());
        recordIdTagDifference(targetDevice);

        AppUtils.logDebug("DeviceManager", "+++++++++++++++++++++++++++++++++++++++++++++++++++++");
        dumpDeviceMaps();

        return targetDevice;
    }

    /**
     * Every registered callback is run through stateChangeProcessor with the event as its single
     * parameter.
     */
    public final void notifyConnectStateChanged2(final ConnectStateChangeEvent event) {
        AppUtils.logDebug("DeviceManager", "notifyConnectStateChanged() event=" + event);
        this.callbackManager.dispatchCallbacks(this.stateChangeProcessor, event);
    }

    public final void registerNearbyDevicesChangedCallback(int pid, INearbyDevicesCallback callback) {
        // The pid is wrapped in a CallerContext that removeCallbackByPid later compares against.
        ONetCallback mCallback = new ONetCallback<>(callback, new CallerContext(pid), null, null);
        CallbackManager manager = this.callbackManager;
        AppUtils.logDebug("CallbackManager", "CallbackManager::addCallback() " + mCallback);
        synchronized (manager.callbacks) {
            manager.callbacks.register(mCallback);
        }
        AppUtils.logInfo("DeviceManager", "RegisterNearbyDevicesChangedCallback() pid = " + pid + ", callback = " + mCallback);
    }

    /**
     * The key a device is cached under in the nearby and online/offline maps: its tag.
     */
    public final String getDeviceKey(DeviceInfo deviceInfo) {
        return deviceInfo.getTag();
    }

    /**
     * Gives the device cached under key (online/offline list first, then nearby) a newer
     * DeviceInfo, for instance the one a pairing reported. An unknown key changes nothing.
     */
    public final void updateDeviceInfo(String key, DeviceInfo deviceInfo) {
        if (key == null || deviceInfo == null) {
            AppUtils.logError("DeviceManager", "updateDeviceInfo() key or deviceInfo is null");
            return;
        }
        ONetInternalDevice device = onlineAndOfflineDeviceMap.get(key);
        if (device == null) {
            device = nearbyDeviceMap.get(key);
        }
        if (device == null) {
            AppUtils.logWarn("DeviceManager", "updateDeviceInfo() no cached device for tag=" + DebugFormatter.formatString(key));
            return;
        }
        device.setDeviceInfo(deviceInfo);
    }

    public static final class InstanceHolder {
        /**
         * The holder class's static initializer creates the single instance the first time the
         * class is used, after calling AppContext.getContext().
         */
        public static final DeviceManager instance;

        static {
            AppContext.getContext();
            instance = new DeviceManager();
        }
    }

    /**
     * Handles the ability-change dispatch from addNearbyDevice2. It returns true for every
     * callback and calls no listener method.
     */
    public static final class DeviceEventProcessor implements CallbackManager.Processor {

        @Override
        public final boolean process(Object callback, Object[] params) {
            if (params.length == 1 && params[0] instanceof ONetInternalDevice) {
                ONetInternalDevice dv = (ONetInternalDevice)params[0];
            }

            return true;
        }

    }

    /**
     * Delivers a ConnectStateChangeEvent to one INearbyDevicesCallback as onStateChanged(old, new,
     * device), with the device converted to its parent type. A missing event, callback or device
     * skips delivery, and every path returns true.
     */
    public static final class DeviceStateChangeProcessor implements CallbackManager.Processor {

        @Override
        public final boolean process(Object callbackInterface, Object[] parameters) {
            ONetCallback callback = (ONetCallback)callbackInterface;
            if (parameters.length == 1 && parameters[0] instanceof ConnectStateChangeEvent) {
                ConnectStateChangeEvent event = (ConnectStateChangeEvent)parameters[0];
                // Ensure callback is not null
                if (callback != null && callback.mCallback != null) {
                    if (event.mONetInternalDevice == null) {
                        return true;
                    }
                    ONetDevice currentDevice = event.mONetInternalDevice.convertToParent();
                    AppUtils.logInfo("DeviceManager", "ONetDeviceStateChangeProcessor: device=" + currentDevice);
                    try {
                        ((INearbyDevicesCallback)callback.mCallback).onStateChanged(event.mOldState, event.mNewState, currentDevice);
                    } catch (Exception e) {
                        // Any exception from the listener is logged here and not rethrown out of
                        // process.
                        ErrorLogger.logException("ONetDeviceStateChangeProcessor Exception: ", e, "DeviceManager");
                    }
                    return true;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Expects parameters as a type and a Bundle and calls onStatusChanged on the listener. The
     * first parameter's toString() must parse as an int, or Integer.parseInt throws
     * NumberFormatException.
     */
    public static final class StatusChangeProcessor implements CallbackManager.Processor {

        @Override
        public final boolean process(Object callbackInterface, Object[] parameters) throws RemoteException {
            ONetCallback callback = (ONetCallback)callbackInterface;
            if (parameters.length == 2 && parameters[1] instanceof Bundle) {
                int type = Integer.parseInt(parameters[0].toString());
                Bundle bundle = (Bundle)parameters[1];
                AppUtils.logInfo("DeviceManager", "StatusChangeProcessor: type=" + type + ", bundle=" + bundle);

                if (callback != null && callback.mCallback != null) {
                    ((INearbyDevicesCallback)callback.mCallback).onStatusChanged(type, bundle);
                }
            }
            return true;
        }
    }

}
