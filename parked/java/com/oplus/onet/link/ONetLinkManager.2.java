package com.oplus.onet.link;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.heytap.accessory.Config;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.PairSetting;
import com.heytap.accessory.bean.PeerAccessory;
import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.discovery.CentralManager;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.GenericDeviceInfo;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.manager.ONetAccessoryManager;
import com.oplus.onet.manager.PairSettingCallback;
import com.oplus.onet.senseless.SenselessConnectionManager;
import app.debug.AppUtils;
import logging.ErrorLogger;
import app.nearby.DeviceManager;
import app.nearby.P2pController;
import util.P2pUtils;
import stats.ConnectStats;
import app.codec.GameModeUtils;
import app.codec.HexUtils2;
import utils.Utils;
import wifi.P2pGroupManager;
import onet.p2p.WifiSetupManager;
import app.util.WorkExecutor;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ONetLinkManager implements Observer {

  private static final String TAG = "LinkManager";

  public final ConcurrentHashMap<Integer, Boolean> callbackEnabled = new ConcurrentHashMap<>();
  /**
   * Client id -> callback
   */
  public final ConcurrentHashMap<Integer, ILinkManager> linkManagers = new ConcurrentHashMap<>();

  public final LinkInfoManager linkInfoManager = new LinkInfoManager();

  /**
   * The head is the request in progress. Every access synchronizes on this list.
   */
  public final LinkedList<LinkRequest> linkRequests = new LinkedList<>();
  public final LinkedList<LinkRequest> pendingLinkRequests = new LinkedList<>();

  public WifiSetupManager connectionMonitor;
  public DbrCallback dbrCallback = new DbrCallback();
  public CentralListener centralListener;
  public AccessoryCallback accessoryCallback;
  public ConnectionCallback connectCallback;
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public P2pController connectionCallback = null;

  public static final class InstanceHolder {

    /**
     * Created on first access to InstanceHolder, through JVM class initialization.
     */
    public static final ONetLinkManager INSTANCE = new ONetLinkManager();
  }

  /**
   * Only the head of linkRequests is worked on, under the list's own lock. It is polled only when
   * the handler reports it done. Otherwise it stays at the head and blocks later requests until
   * another path polls it, such as handleP2pFailBeforeTimeout. Returns true only when the head was
   * handed to a handler.
   */
  public static boolean processLinkRequest(ONetLinkManager manager) {
    AppUtils.logDebug(TAG, "ONET_TRACK, processLinkRequest");
    synchronized (manager.linkRequests) {
      boolean empty = manager.linkRequests.isEmpty();
      boolean processed = false;
      if (empty) {
        manager.pollLinkRequestSynced();
        AppUtils.logWarn(TAG, "Empty link request");
      } else {
        LinkRequest linkRequest = manager.linkRequests.peekFirst();
        if (linkRequest == null) {
          AppUtils.logWarn(TAG, "linkRequest invalid");
        } else {
          int clientId = linkRequest.clientId;
          // A connect request whose client has no registered callback is dropped. A disconnect
          // request still proceeds without one.
          if (manager.linkManagers.get(clientId) == null && linkRequest.isConnectRequest()) {
            manager.pollLinkRequestSynced();
            AppUtils.logWarn(TAG, "clientId not found");
          } else {
            // Set before dispatch so handleP2pFailBeforeTimeout can measure how long the head has
            // been running.
            linkRequest.startProcessingTime = System.currentTimeMillis();
            AppUtils.logDebug(TAG,
                "ONET_TRACK, start processing;timeStart=" + System.currentTimeMillis());
            int connectionType = linkRequest.connectOption.getConnectionType();
            ONetDevice device = linkRequest.device;
            byte[] dvd = device.getDvd();
            boolean isProcessDone;
            if (linkRequest.isConnectRequest()) {
              // A type 2 connect goes through handleP2pByBtRequest only when a type 32 link to the
              // device already exists and the device is paired neither by MAC nor by SSID.
              if (linkRequest.connectOption.getConnectionType() == 2
                  && manager.linkInfoManager.hasLinkOfType(device.getDvd(), 32)
                  && !manager.isP2pPairedByMac(device)
                  && !manager.isP2pPairedBySsid(device)) {
                isProcessDone = manager.handleP2pByBtRequest(linkRequest);
              } else {
                isProcessDone = manager.processConnectRequest(linkRequest, dvd, connectionType);
              }
            } else {
              isProcessDone = manager.doDisconnect(linkRequest, clientId, dvd, connectionType);
            }
            AppUtils.logDebug(TAG, "isProcessDone : " + isProcessDone);
            if (isProcessDone) {
              manager.pollLinkRequestSynced();
            }
            processed = true;
          }
        }
      }
      return processed;
    }
  }

  public final void handleP2pFailBeforeTimeout() {
    AppUtils.logDebug(TAG, "ONET_TRACK, processLinkInThread, handleP2pFailEventBeforeTimeout");
    synchronized (linkRequests) {
      if (linkRequests.isEmpty()) {
        AppUtils.logWarn(TAG, "handleP2pFailEventBeforeTimeout: Empty link request");
        return;
      }

      LinkRequest linkRequest = linkRequests.peekFirst();
      if (linkRequest == null) {
        AppUtils.logWarn(TAG, "handleP2pFailEventBeforeTimeout: linkRequest is null");
        return;
      }
      // Whole seconds, truncated: 12500 ms elapsed gives 12.
      int duration =
          (int) ((System.currentTimeMillis() - linkRequest.startProcessingTime) / 1000);
      AppUtils.logDebug(TAG,
          "ONET_TRACK, polling linkRequest:" + linkRequest + "duration="
              + duration);
      resetLinkState(linkRequest);

      ILinkManager linkCallback = linkRequest.connectCallback;
      // A cancelled request is still reported, but with a null callback instead of its own.
      if (linkRequest.isCancelled()) {
        AppUtils.logDebug(TAG, "handleP2pFailEventBeforeTimeout() LinkReq.isCancelled,"
            + " callback=null");
        linkCallback = null;
      }
      reportConnectError(linkRequest.device,
          linkCallback,
          -29,
          55);
    }
    pollLinkRequestSynced();
  }

  /**
   * A non-positive type yields a new empty list without querying linkInfoManager.
   */
  public final List<String> getOnlineDvdsByConnectionType(int connectionType, int... others) {
    if (connectionType <= 0) {
      AppUtils.logDebug(TAG, "connectionType must > 0. return empty list");
      return new ArrayList<>();
    }
    CopyOnWriteArrayList<String> dvds = linkInfoManager.getOnlineDvds(connectionType, others);
    AppUtils.logDebug(TAG,
        "getOnlineDvdsByConnectionType online dvd size: " + dvds.size());
    return dvds;
  }

  /**
   * True only for a device whose hex id maps to TRUE in Utils.btDeviceMap, whose deviceType is 10,
   * and which holds bit 2 but neither bit 0x20 nor bit 1. For example, connectedType 2 gives true,
   * while 0x22 or 3 gives false. An id missing from the map counts as FALSE.
   */
  public final boolean shouldFreeP2pConnection(byte[] deviceId, int deviceType) {
    int connectedType = linkInfoManager.getConnectedType(deviceId);
    String dvdStr = HexUtils2.bytesToHex(deviceId);
    AppUtils.logDebug("Utils", "isVersion13_1Pad, mBtDeviceMap=" + Utils.btDeviceMap
        + ", dvdStr=" + dvdStr);
    boolean version13_1Pad =
        Boolean.TRUE.equals(Utils.btDeviceMap.getOrDefault(dvdStr, Boolean.FALSE))
            && deviceType == 10;
    AppUtils.logDebug("LinkManager", "freeP2PConnection, deviceId="
        + HexUtils2.bytesToHex(deviceId) + ", connectedType=" + connectedType
        + ", version13_1Pad=" + version13_1Pad);
    if (!version13_1Pad) {
      AppUtils.logDebug("LinkManager", "freeP2PConnection, not 13_1 pad, return");
      return false;
    }

    boolean hasBt =
        (connectedType & 0x20) == 32
            || (connectedType & 1) == 1;
    boolean hasWifiP2p = (connectedType & 2) == 2;
    AppUtils.logDebug("LinkManager",
        "freeP2PConnection, hasBtConnection=" + hasBt
            + ", hasP2PConnection=" + hasWifiP2p);
    return !hasBt && hasWifiP2p;
  }

  public final boolean fullConnectDeviceWithOaf(Context context, ONetInternalDevice device,
      int keyType, int connectionType, int channelType, boolean senseless,
      ILinkManager linkCallback) {
    // Returns true once pairing has been started, not once it has completed. The outcome arrives
    // through PairListener. A null callback returns false without any report.
    boolean pairStarted = false;
    if (linkCallback == null) {
      AppUtils.logWarn(TAG, "linkCallback == null");
      return false;
    }
    PairSetting.Builder builder = new PairSetting.Builder();
    ErrorLogger.logValue("senseless ", senseless, TAG);
    // The connect mode is recorded before any check, so it is set even when the attempt is
    // rejected below.
    if (senseless) {
      ConnectStats.setConnectMode(4);
    } else {
      ConnectStats.setConnectMode(3);
    }
    // For type 32, a second connected device of the same device type is refused with -22/49 before
    // pairing starts.
    if (connectionType == 32) {
      List<ONetInternalDevice> connectedDevices =
          DeviceManager.Holder.INSTANCE.getConnectedDevices();
      if (connectedDevices != null) {
        for (int i = 0; i < connectedDevices.size(); i++) {
          AppUtils.logWarn(TAG, "devices[i].deviceType ."
              + connectedDevices.get(i).getDeviceType() + " ;deviceType  "
              + device.getDeviceType());
          if (connectedDevices.get(i).getDeviceType() == device.getDeviceType()) {
            AppUtils.logWarn(TAG,
                "fullConnectDeviceWithOaf has connected a same type device! Don't do connect");
            reportConnectError(device, linkCallback, -22, 49);
            return false;
          }
        }
      }
      AppUtils.logDebug(TAG, "fullConnectDeviceWithOaf  KeyType 16");
      builder.setKeyType(16);
    }
    if (connectionType == 2) {
      builder.setGoIntent((byte) 1);
    }
    PairSetting setting = builder.build();
    DeviceInfo deviceInfo = (DeviceInfo) device.getDeviceInfo();
    AppUtils.logDebug(TAG, "ONET_TRACK, enter startPair...AF version="
        + Config.getSdkVersionCode() + ", dvInfo=" + deviceInfo);
    ONetLinkManager instance = InstanceHolder.INSTANCE;
    // The current head is marked as stage 2 before the device info is validated, so the stage
    // remains set even if validation fails below.
    if (instance.getCurrentLinkRequest() != null) {
      // Mark the current request as pairing
      instance.getCurrentLinkRequest().stage = 2;
    }
    boolean isDvInfoValid;
    if (deviceInfo == null) {
      AppUtils.logDebug(TAG, "isDvInfoValid: dvInfo==null");
      isDvInfoValid = false;
    } else {
      // Device info is valid only when it is non-null and has a non-empty tag. Otherwise the error
      // -14/8 is reported.
      isDvInfoValid = !TextUtils.isEmpty(deviceInfo.getTag());
      ErrorLogger.logValue("isDvInfoValid: isValid=", isDvInfoValid, TAG);
    }
    if (!isDvInfoValid) {
      reportConnectError(device, linkCallback, -14, 8);
      return false;
    }
    ONetAccessoryManager accessoryManager = ONetAccessoryManager.getInstance();
    PairListener pairListener = new PairListener(context, device, keyType, connectionType,
        channelType, linkCallback);
    try {
      CentralManager.getInstance().initAsync(context,
          new PairSettingCallback(accessoryManager, setting, deviceInfo, pairListener, context));
      pairStarted = true;
    } catch (SdkUnsupportedException e) {
      logging.ErrorLogger.logException(e, new StringBuilder("initAsync: Init AF exception, e="),
          "AccessoryManager");
    }
    return pairStarted;
  }

  /**
   * The accessory id is preferred, and the internal device's id is used only when the accessory id
   * is null or empty. Never returns an empty array: an empty result becomes null.
   */
  public final byte[] resolveDvd(PeerAccessory sa, ONetInternalDevice interDv) {
    byte[] dvd = null;
    if (sa != null) {
      dvd = sa.getDeviceId();
      AppUtils.logInfo(TAG, "getDvd, dvd from accessory");
    }
    if ((dvd == null || dvd.length == 0) && interDv != null) {
      dvd = interDv.getDvd();
      AppUtils.logInfo(TAG, "getDvd, dvd from interDv");
    }
    if (dvd == null || dvd.length == 0) {
      AppUtils.logInfo(TAG, "getDvd, dvd=null");
      return null;
    }
    return dvd;
  }

  public final ONetInternalDevice getArtificialDevice(ONetDevice publicDevice) {
    // Check if artificial device is already present
    ONetInternalDevice interDv = null;
    String artDevId =
        publicDevice.getCustomizedData().getString("onet_direct_connect_key_device_id");
    if (!TextUtils.isEmpty(artDevId)) {
      byte[] artDvd = HexUtils2.hexToBytes(artDevId);
      interDv = DeviceManager.Holder.INSTANCE.findDeviceByDvd(artDvd);
      AppUtils.logDebug("LinkManager", "check artificial interDv=" + interDv);
    }

    if (interDv == null) {
      // Map to an artificial ID
      DeviceManager connectionService = DeviceManager.Holder.INSTANCE;
      interDv = connectionService.getOrCreateInternalDevice(publicDevice);
      connectionService.addArtificialDevice(interDv);
    } else {
      // If local device name change then save update peer
      if (!TextUtils.isEmpty(publicDevice.getPeerDeviceName()) && !TextUtils
          .equals(publicDevice.getPeerDeviceName(),
              interDv.getPeerDeviceName())) {
        AppUtils.logDebug(TAG, "getArtificialDevice setPeerDeviceName "
            + publicDevice.getPeerDeviceName());
        if (!GenericDeviceInfo.getArtificialName(publicDevice.getTag())
            .equals(publicDevice.getPeerDeviceName())) {
          interDv.setPeerDeviceName(publicDevice.getPeerDeviceName());
        }
      }
    }

    interDv.setCreationType(1);

    Bundle bundle = publicDevice.getCustomizedData();
    if (bundle == null || bundle.isEmpty()) {
      AppUtils.logError(TAG,
          "getArtificialDv: ArtificialDv's customized data can't be null or empty!");
      return null;
    }

    AppUtils.logInfo(TAG, "getArtificialDv: bundle!=null");
    String publicDeviceId = bundle.getString("onet_direct_connect_key_device_id");
    if (TextUtils.isEmpty(publicDeviceId)) {
      AppUtils.logError(TAG, "getArtificialDv: dvd can't be null or empty!");
      return null;
    }

    interDv.setDeviceId(HexUtils2.hexToBytes(publicDeviceId));
    interDv.setCustomizedData(bundle);
    return interDv;
  }

  public final void handleDisconnect(ONetInternalDevice interDv,
      LinkInfo removedLinkInfo, ILinkManager linkCallback,
      int connectionType, String closedReason) {
    ONetPeer peer = removedLinkInfo != null ? removedLinkInfo.toPeer() : null;
    if (peer == null) {
      AppUtils.logDebug(TAG, "processDisconnectCallback: peer==null");
      peer = new ONetPeer();
    }
    // The disconnected state is applied and propagated even when no callback will be invoked.
    peer.setLinkState(4);
    interDv.setPeer(peer);

    updateDeviceConnectionState2(interDv);
    if (linkCallback == null) {
      AppUtils.logDebug(TAG, "doDisconnectCallback: callback null");
      return;
    }
    AppUtils.logDebug(TAG, "doDisconnectCallback  description " + closedReason);
    // A BT link closed as a duplicate is not reported to the app
    if ("duplicated_bt_link".equals(closedReason)) {
      AppUtils.logDebug(TAG, "doDisconnectCallback duplicated BT link");
      return;
    }
    try {
      AppUtils.logDebug(TAG, "doDisconnectCallback disconnectionType " + connectionType);
      ONetDevice pbDevice = interDv.convertToParent();
      pbDevice.setConnectType(connectionType);
      AppUtils.logDebug(TAG, "callback  " + linkCallback);
      linkCallback.onDeviceDisconnected(pbDevice, new Bundle());
      // Client -2 receives every reported disconnect too. If the first callback throws, -2 is not
      // notified, but the device maps are still dumped.
      ILinkManager secondAppCallback = linkManagers.get(-2);
      if (secondAppCallback != null) {
        secondAppCallback.onDeviceDisconnected(pbDevice, new Bundle());
      }
    } catch (Exception e) {
      ErrorLogger.logException(e, new StringBuilder("doDisconnectCallback: Execption="), TAG);
    }
    DeviceManager.Holder.INSTANCE.dumpDeviceMaps();
  }

  public final void finishClient(Context context, int clientId) {
    AppUtils.logDebug(TAG, "Finish client=" + clientId);
    // Queued requests are removed before new ones are created, so the requests queued below are
    // not removed with them.
    removeLinkRequestsByPid(clientId);
    ConcurrentHashMap<String, CopyOnWriteArrayList<LinkInfo>> linkInfoMap =
        linkInfoManager.getLinkInfoMapForClientId(clientId);
    if (null == linkInfoMap) {
      AppUtils.logInfo(TAG, "No associated link for client " + clientId);
      linkManagers.remove(clientId);
      if (callbackEnabled.get(clientId) != null) {
        callbackEnabled.remove(clientId);
      }
    } else {
      for (Map.Entry<String, CopyOnWriteArrayList<LinkInfo>> mapEntry :
          linkInfoMap.entrySet()) {
        String hexId = mapEntry.getKey();
        CopyOnWriteArrayList<LinkInfo> linkInfoList = mapEntry.getValue();
        byte[] dvd = HexUtils2.hexToBytes(hexId);
        ONetInternalDevice interDv =
            DeviceManager.Holder.INSTANCE.findDeviceByDvd(dvd);
        for (LinkInfo linkInfo : linkInfoList) {
          // Links also held by client Integer.MAX_VALUE are kept. Every other link gets a new
          // request built from its channel and connection type.
          if (linkInfo.hasClient(Integer.MAX_VALUE)) {
            AppUtils.logDebug(TAG, "disconnectAllForClient: keep by onet, " + linkInfo);
            continue;
          }
          ONetConnectOption connectOption = new ONetConnectOption();
          connectOption.setChannelType(linkInfo.channelType);
          connectOption.setConnectionType(linkInfo.connectionType);
          try {
            createLinkRequest(context, clientId, interDv, connectOption);
          } catch (RemoteException e) {
            AppUtils.logError(TAG,
                "disconnectAllForClient  e " + e.getLocalizedMessage());
          }
        }
      }
      linkManagers.remove(clientId);
      if (callbackEnabled.get(clientId) != null) {
        callbackEnabled.remove(clientId);
      }
    }

    SenselessConnectionManager.getInstance().removeCallback(clientId);
  }

  public final void disconnectDevice(ONetInternalDevice dv) {
    // The type 2 link is looked up before the channel disconnect, and the group is removed even if
    // that disconnect threw.
    boolean doDisconnectWifiP2P = linkInfoManager.findLinkInfoByBytes(dv.getDvd(), 2) != null;
    ONetAccessoryManager accessoryManager = ONetAccessoryManager.getInstance();
    byte[] dvd = dv.getDvd();
    AppUtils.logInfo("AccessoryManager", "ONET_TRACK, disconnect deviceid");
    try {
      accessoryManager.accessoryAgent.disconnect(dvd);
    } catch (Exception e) {
      ErrorLogger.logException(e, new StringBuilder("Can not disconnect OAF channel: "),
          "AccessoryManager");
    }
    ErrorLogger.logValue("doDisconnect isLeaveP2P ", doDisconnectWifiP2P, TAG);
    if (doDisconnectWifiP2P) {
      safeRemoveP2pGroup(2, dv, null, true);
    }
  }

  /**
   * Returns true when the request is finished here and may be polled. Returns false when it must
   * stay at the head of the queue while an asynchronous step (cached logic request, delayed retry,
   * GO message fetch or processConnectRequest) completes.
   */
  public final boolean handleP2pByBtRequest(LinkRequest request) {
    AppUtils.logDebug(TAG, "ONET_TRACK, handleP2PByBTRequest");
    ONetInternalDevice device = request.device;
    int clientId = request.clientId;
    if (request.connectOption.getConnectionType() != 16 && isAccessoryConnected(device.getDvd(),
        request.connectOption.getConnectionType())) {
      AppUtils.logDebug(TAG, "ONET_TRACK, already connected, processConnectCallback");
      DeviceManager.Holder.INSTANCE.resetDeviceByDvd(device.getDvd());
      processConnectCallback2(request, null);
      return true;
    }
    GameModeUtils gameModeUtils = GameModeUtils.Holder.INSTANCE;
    AppUtils.logInfo("GameModeUtils",
        "isOppositeGameModeOn: oppositeGameMode = " + gameModeUtils.oppositeGameMode);
    if (gameModeUtils.oppositeGameMode == 1) { //游戏模式，不允许进行连接
      AppUtils
          .logInfo(TAG, "ONET_TRACK, handleP2PByBTRequest: opposite game mode on");
      reportConnectError(request.device, request.connectCallback,
          -31,
          53);
      return true;
    }
    Bundle bundle;
    boolean isP2pForced = true;
    if ((request.connectOption != null) && ((bundle = request.connectOption.getExtraData()) != null)) {
      // The forced flag defaults to true when the extra data or the key is absent.
      isP2pForced = bundle.getBoolean("onet_connect_p2p_is_forced", true);
    }
    if (Utils.isEnabled()
        && request.connectOption.getChannelType() == 0
        && linkInfoManager.findLinkInfoByBytes(
            device.getDvd(), request.connectOption.getConnectionType()) != null) {
      ONetAccessoryManager accMgr = ONetAccessoryManager.getInstance();
      String deviceId = device.getDvdStr();
      JsonObject cache = accMgr.p2pLogicRequestCache;
      boolean result;
      // With no cached request, this falls through to the normal conflict check and GO setup
      // below.
      if (cache == null) {
        AppUtils.logDebug("AccessoryManager", "sendP2pLogicRequestToPhone, no cache");
        result = false;
      } else {
        cache.addProperty("isForced", isP2pForced);
        accMgr.p2pLogicRequestCache.addProperty("channelType", 0);
        accMgr.sendP2pLogicRequest(deviceId, accMgr.p2pLogicRequestCache);
        result = true;
      }
      if (result) {
        AppUtils.logInfo(TAG,
            "ONET_TRACK, physical connected, direct connect logic");
        // Physical link already present and the cached logic request was sent, so the request
        // waits at the head for the result.
        return false;
      }
    }
    if (checkP2pConflict(request)) {
      AppUtils.logError(TAG, "ONET_TRACK, handleP2PByBTRequest: p2p conflict");
      return true;
    }
    if (Utils.isEnabled()) {
      // The connect is retried 500 ms later on the work executor, and the request stays queued
      // meanwhile.
      if (removePadGo()) {
        ConnectRunnable runnable = new ConnectRunnable(this, isP2pForced, device,
            clientId, request);
        WorkExecutor.submitDelayed(runnable, "remove_pad_go", 500);
      } else {
        ONetAccessoryManager manager = ONetAccessoryManager.getInstance();
        manager.fetchP2pGoMessage(isP2pForced, null, device.getDvdStr(), clientId,
            request.connectOption.getChannelType(), true, new LinkResultCallback() {
              @Override
              public final void onSuccess() {
                AppUtils.logDebug(TAG, "onSuccess");
                // The success time uses elapsedRealtime, so it is unaffected by wall-clock
                // changes.
                connectionCallback = new P2pController(SystemClock.elapsedRealtime(), clientId);
                AppUtils.logDebug(TAG,
                    "onSuccess BTP2PCachedDataBean: " + connectionCallback);
              }

              @Override
              public final void onError(int errorCode) {
                logging.ErrorLogger.logWarn("onError errorCode ", errorCode, TAG);
                reportConnectError(device, request.connectCallback,
                    -28,
                    50);
              }
            });
      }
    } else {
      // Without Utils.isEnabled, device types 6 and 10 end the request here without connecting.
      // Other types fall back to processConnectRequest, whose result is ignored.
      if (device.getDeviceType() == 6
          || device.getDeviceType() == 10) {
        AppUtils.logDebug(TAG, "connect ONET_TRACK BT2P2P_FROM_PHONE");
        return true;
      }
      processConnectRequest(request, device.getDvd(),
          request.connectOption.getConnectionType());
    }
    return false;
  }

  /**
   * Applies only to connection type 2 with the forced flag false (default true). Reports and
   * returns true if the device is already online (-25/52), or if a P2P group is connected while
   * P2pUtils is not active (-24/53).
   */
  public final boolean checkP2pConflict(LinkRequest request) {
    if (request.connectOption.getConnectionType() == 2) {
      Bundle b = request.connectOption.getExtraData();
      boolean isForced = true;
      if (b != null) {
        isForced = b.getBoolean("onet_connect_p2p_is_forced", true);
      }
      ErrorLogger.logValue("ONET_TRACK connect isP2pForced ", isForced, TAG);
      if (!isForced) {
        if (isOnlineDeviceExist(request.device.getDvdStr())) {
          reportConnectError(request.device, request.connectCallback,
              -25,
              52);
          AppUtils.logError(TAG, "isExistOnlineDeviceByInternal");
          return true;
        }

        WifiSetupManager monitor = connectionMonitor;
        P2pGroupManager groupManager;
        boolean p2pConnected;
        // A missing monitor or group manager counts as not connected.
        if (monitor != null && (groupManager = monitor.groupManager) != null) {
          p2pConnected = groupManager.groupState.connected;
        } else {
          p2pConnected = false;
        }
        if (p2pConnected && !P2pUtils.isActive()) {
          reportConnectError(request.device, request.connectCallback,
              -24,
              53);
          AppUtils.logError(TAG, "isP2pConnected");
          return true;
        }
      }
    }
    return false;
  }

  public final List<LinkInfo> getLinksForDevice(ONetInternalDevice device) {
    byte[] dvd = device.getDvd();
    // Returns null, not an empty list, when the device has no id.
    if (dvd == null || dvd.length == 0) {
      AppUtils.logDebug(TAG, "Dv doesn't have any link");
      return null;
    }
    return linkInfoManager.getLinkInfoListByBytes(dvd);
  }

  /**
   * Returns the request at the head of the queue, or null when the queue is empty.
   */
  public final LinkRequest getCurrentLinkRequest() {
    synchronized (linkRequests) {
      return linkRequests.peekFirst();
    }
  }
}
