/*
 * Tracks the local account's hash, version and login status and runs account matching with peer
 * devices over data sync module 21. A match starts in startAccountMatch, which sends negotiation
 * data. On each side, onMessage feeds a received payload to the account service, replies with its
 * output and settles the outcome through handleExactMatchResult and the match callback. Match
 * outcomes end in notifyAppAccountStateChanged, which sets the device's same-account flag, tells
 * app callbacks and drops the device from both device maps and both reachability observers.
 * refreshAccount keeps the account fields current and pushes changes to online devices.
 */
package app.onet.account;

import android.os.Bundle;

import app.codec.AppContext;
import app.codec.HexUtils2;
import app.datasync.DataSyncManager;
import app.datasync.ModuleMessageCallback;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import app.nearby.DeviceManager;
import app.ui.util.DispatchRunnable;
import app.util.WorkExecutor;

import com.google.gson.Gson;
import com.heytap.accessory.utils.ByteUtils;
import com.oplus.ndsf.client.AccountProxy;
import com.oplus.ndsf.common.Result;
import com.oplus.ndsf.common.SessionResult;
import com.oplus.onet.account.AccountPayload;
import com.oplus.onet.datasync.DataSyncMessage;
import com.oplus.onet.dbr.DbrClientManager;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;

import logging.ErrorLogger;

import input.commit.MultiplexCallback;

import util.ByteArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountManager implements ModuleMessageCallback {
    /**
     * Account hash last read in refreshAccountInfo. A change against the previous value bumps
     * accountVersion, and AccountUtil.getAccountAdvData advertises its first three bytes.
     */
    public byte[] accountHash;
    /**
     * Treated as unsigned 0..255, read through ByteUtils.ubyteToInt; raised by one on each hash
     * change and reseeded randomly after 255.
     */
    public byte accountVersion;
    /**
     * Receives outcomes in handleExactMatchResult. startAccountMatch installs its own callback,
     * and onMessage installs an AccountMatchCallbackImpl when none is set yet.
     */
    public AccountMatchCallback matchCallback;
    /**
     * Mirrors accountStatus == 130 and is rewritten by refreshAccountInfo and isAccountLogin.
     */
    public boolean loggedIn = false;
    /**
     * Set TRUE for each online device in notifyAccountStateChanged and removed when that device's
     * state is applied in notifyAppAccountStateChanged.
     */
    public ConcurrentHashMap<String, Boolean> matchedDevices = new ConcurrentHashMap<>();
    /**
     * TRUE marks a device whose next reachable report should start a match (see
     * ManualReachableObserver); FALSE or a missing entry means that report is ignored.
     */
    public ConcurrentHashMap<String, Boolean> manualLinkedMap = new ConcurrentHashMap<>();
    /**
     * Raw status code from the account service. 130 counts as logged in, and 129 makes
     * isAccountLogin query the service again.
     */
    public int accountStatus;
    public int lastStatus = -1;
    /**
     * Peer account type of the last senseless OOBK negotiation, -1 when it did not match.
     */
    public int lastAccountTypeSenseless;
    /**
     * Routes account service events to refreshAccount or a status re-read on the singleton.
     */
    public AccountStateListenerImpl stateListener = new AccountStateListenerImpl();
    /**
     * Registered for every online device in notifyAccountStateChanged and unregistered per device
     * in notifyAppAccountStateChanged.
     */
    public final MultiplexCallback statusObserver = new MultiplexCallback(this, 3);
    /**
     * Registered for manually linked devices in registerDeviceReachableObserver. On a device's
     * first reachable report it starts a match or reports not-logged-in.
     */
    public final ManualReachableObserver reachableObserver = new ManualReachableObserver(this);

    /**
     * Holder idiom: INSTANCE is built when this nested class is first touched, so every user
     * shares one manager and its maps.
     */
    public static final class InstanceHolder {
        public static final AccountManager INSTANCE = new AccountManager();
    }

    /**
     * Dispatches on the message type: match negotiation payloads, peer account state codes and
     * peer account versions; any other type is only logged. str is the sender's device id in hex,
     * since the version branch decodes it with hexToBytes to find the device.
     */
    @Override // app.datasync.ModuleMessageCallback
    public final void onMessage(String str, DataSyncMessage message) {
        AppUtils.logDebug("ONetAccountManager", "onMessageReceived:device=" + DebugFormatter.formatString(str) + ", message=" + message + ", message.getPayload().length=" + message.getPayload().toString().length());
        if ("account_match_msg_type".equals(message.getType())) {
            AppUtils.logDebug("ONetAccountManager", "handleAccountMatchMessage:onMessageReceived:mMatchCallback=" + this.matchCallback);
            try {
                // Lazily installs the default callback so handleExactMatchResult has one when the
                // first message comes from a peer that started the match.
                if (this.matchCallback == null) {
                    this.matchCallback = new AccountMatchCallbackImpl(this);
                }
                // The payload is the JSON of an AccountPayload holding hex negotiation bytes and a
                // session id. The session id ties both sides' calls to the same account service
                // session.
                AccountPayload accountPayload = new Gson().fromJson((String) message.getPayload(), AccountPayload.class);
                String dataMsg = accountPayload.getDataMsg();
                String sessionId = accountPayload.getSessionId();
                AppUtils.logDebug("ONetAccountManager", "handleAccountMatchMessage:accountPayloadReceive=" + accountPayload);
                // The account service consumes the peer's bytes for this session and returns the
                // bytes to send next (msg) and a status code (errorNum). Null means there is no
                // proxy or the call threw.
                Result result = AccountUtil.processNegotiationData(sessionId, HexUtils2.hexToBytes(dataMsg));
                if (result == null) {
                    AppUtils.logDebug("ONetAccountManager", "handleAccountMatchMessage:onMessageReceived:result= null");
                } else {
                    byte[] msg = result.msg;
                    // A null msg means there is nothing to send back, but the status is still
                    // checked below.
                    if (msg != null) {
                        // The reply reuses the incoming session id so the peer continues the same
                        // session.
                        AccountPayload responsePayload = new AccountPayload(HexUtils2.bytesToHex(msg), sessionId);
                        String responseJson = new Gson().toJson(responsePayload);
                        List reachableDeviceIds = DbrClientManager.InstanceHolder.instance.getAllPeerOnetIds();
                        AppUtils.logDebug("ONetAccountManager", "handleAccountMatchMessage:onMessageReceived:reachableDeviceIds=" + reachableDeviceIds);
                        ArrayList reachableList = (ArrayList) reachableDeviceIds;
                        // Sends at once only when the device is among the peers DbrClientManager
                        // currently lists. Otherwise the reply goes to a DispatchRunnable
                        // submitted with a 150 ms delay under the tag sendAccountMatch.
                        if (reachableList.size() > 0 && reachableList.contains(str)) {
                            DataSyncManager.InstanceHolder holder = DataSyncManager.InstanceHolder.holder;
                            DataSyncManager.InstanceHolder.dataSyncManager.sendMessage(str, 21, "account_match_msg_type", responseJson);
                        } else {
                            WorkExecutor.submitDelayed(new DispatchRunnable(str, responseJson, 3), "sendAccountMatch", 150);
                        }
                        AppUtils.logDebug("ONetAccountManager", "handleAccountMatchMessage:onMessageReceived:result.msg=" + HexUtils2.bytesToHex(result.msg));
                    }
                    AppUtils.logDebug("ONetAccountManager", "handleAccountMatchMessage:onMessageReceived:result.errorNum=" + result.errorNum);
                    // Status 257 skips result handling. Any other code is settled in
                    // handleExactMatchResult against the session's stored result.
                    if (result.errorNum != 257) {
                        handleExactMatchResult(result, str, sessionId);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException("handleAccountMatchMessage:Exception=", e, "ONetAccountManager");
            }
        } else if ("account_state_notify_msg_type".equals(message.getType())) {
            try {
                // The payload is a decimal status. 2 applies the same state as a failed match
                // (notifyAccountNotLogin sends this). 1 marks the peer as manually linked, so a
                // match starts once it is reachable.
                int status = Integer.parseInt(message.getPayload().toString());
                if (status == 2) {
                    notifyAppAccountStateChanged(str, status);
                } else if (status == 1) {
                    ArrayList<String> devices = new ArrayList<>();
                    devices.add(str);
                    registerDeviceReachableObserver(devices);
                } else {
                    AppUtils.logWarn("ONetAccountManager", "onMessageReceived:not support status=" + status);
                }
            } catch (Exception e) {
                ErrorLogger.logException("ACCOUNT_STATE_NOTIFY_MSG_TYPE:onMessageReceived:Exception=", e, "ONetAccountManager");
            }
        } else if ("account_version_notify_msg_type".equals(message.getType())) {
            // The payload is decimal text. Values above 127 are masked to the low byte: "200"
            // becomes (byte) -56, which ubyteToInt reads back as 200, and "256" becomes 0. Lower
            // values go through Byte.parseByte. No catch surrounds this branch, so a non-numeric
            // payload throws NumberFormatException out of onMessage.
            int version = Integer.parseInt(message.getPayload().toString());
            byte peerVersion;
            if (version > 127) {
                peerVersion = (byte) (version & 0xff);
            } else {
                peerVersion = Byte.parseByte(message.getPayload().toString());
            }
            AppUtils.logDebug("ONetAccountManager", "onMessageReceived: version=" + version);
            // Only an online device record gets the version; unknown devices are ignored.
            ONetInternalDevice device = DeviceManager.InstanceHolder.instance.findOnlineDeviceByDvd(HexUtils2.hexToBytes(str));
            if (device != null) {
                device.setAccountVersion(peerVersion);
                AppUtils.logDebug("ONetAccountManager", "onMessageReceived: accountVersion++=" + (int) peerVersion + "," + ByteUtils.ubyteToInt(peerVersion));
            }
        } else {
            AppUtils.logDebug("ONetAccountManager", "onMessageReceived:other message, messageType=" + message.getType());
        }
    }

    /**
     * Returns the peer account type that the account service parses from the given advert data. It
     * returns 0 when the data is null, no proxy exists or the call throws.
     */
    public final int getAccountMatchRank(byte[] bArr) {
        byte[] bArr2 = bArr;
        if (bArr2 == null) {
            AppUtils.logDebug("ONetAccountManager", "getAccountMatchRelation:data=null");
            return 0;
        }
        int i = 0;
        try {
            AccountProxy accountProxy = AccountUtil.getAccountProxy(AppContext.getContext());
            if (accountProxy == null) {
                AppUtils.logError("ONetAccountUtil", "getAccountMatchRoughly:accountProxy = null");
            } else {
                ByteArrayUtils.log("AccountProxy", "parsePeerAccountTypeByData");
                i = accountProxy.getAccountUtil().parsePeerAccountTypeByData(bArr2);
            }
        } catch (Exception e) {
            ErrorLogger.logException("getAccountMatchRoughly:Exception = ", e, "ONetAccountUtil");
        }
        AppUtils.logDebug("ONetAccountManager", "getAccountMatchRelation:accountHash=" + DebugFormatter.formatBytes(bArr2) + ", accountMatchRank=" + i);
        return i;
    }

    /**
     * Applies a new same-account state to one device and dispatches a Bundle with key_status_new
     * to the app callbacks. When the device is online, the Bundle also carries key_status_old and
     * the device. Called with 1 after a successful match and with 2 after a failed match or a
     * not-logged-in report.
     */
    public final void notifyAppAccountStateChanged(String str, int i) {
        AppUtils.logDebug("ONetAccountManager", "notifyAppAccountStateChanged: dd=" + DebugFormatter.formatString(str) + ", newStatus=" + i);
        // Removing the entry here means ManualReachableObserver ignores a later reachable report
        // for this device until the device is marked again.
        this.matchedDevices.remove(str);
        this.manualLinkedMap.remove(str);
        DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
        ONetInternalDevice findOnlineDeviceByDvd = deviceManager.findOnlineDeviceByDvd(HexUtils2.hexToBytes(str));
        Bundle bundle = new Bundle();
        bundle.putInt("key_status_new", i);
        // Without an online record the Bundle carries only the new status, so receivers must cope
        // with a missing old status and device.
        if (findOnlineDeviceByDvd != null) {
            int sameAccountFlag = findOnlineDeviceByDvd.getSameAccountFlag();
            bundle.putInt("key_status_old", sameAccountFlag);
            findOnlineDeviceByDvd.setSameAccountFlag(i);
            ONetDevice convertToParent = findOnlineDeviceByDvd.convertToParent();
            bundle.putParcelable("key_status_changed_device", convertToParent);
            AppUtils.logDebug("ONetAccountManager", "notifyAppAccountStateChanged:old =" + sameAccountFlag + ", new =" + i + ", oNetDevice=" + convertToParent);
        } else {
            AppUtils.logDebug("ONetAccountManager", "notifyAppAccountStateChanged:oNetInternalDevice is null");
        }
        AppUtils.logDebug("DeviceManager", "notifyStatusChanged() bundle=" + bundle);
        deviceManager.callbackManager.dispatchCallbacks(deviceManager.statusChangeProcessor, 1, bundle);
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(str);
        DataSyncManager.InstanceHolder holder = DataSyncManager.InstanceHolder.holder;
        DataSyncManager dataSyncManager = DataSyncManager.InstanceHolder.dataSyncManager;
        // Both observers are dropped for this device, so further reachability events do not
        // restart matching once its state is settled.
        dataSyncManager.unregisterReachableObserver(this.reachableObserver, arrayList);
        dataSyncManager.unregisterReachableObserver(this.statusObserver, arrayList);
    }

    /**
     * Decides a session's outcome from the immediate result and the result the service stores
     * under session id str2. 256 on either side fails, and 255 on both succeeds. Any other mix,
     * such as 255 with a stored 257, calls neither callback. A missing session result fails with
     * type 256. A null matchCallback throws here, and the exception is only logged.
     */
    public final void handleExactMatchResult(Result result, String str, String str2) {
        try {
            SessionResult accountPolicyById = AccountUtil.getAccountPolicyById(str2);
            if (accountPolicyById != null) {
                int i = accountPolicyById.peerAccountType;
                if (result.errorNum == 256 || accountPolicyById.errorNum == 256) {
                    this.matchCallback.onMatchFail(i, str);
                } else if (result.errorNum == 255 && accountPolicyById.errorNum == 255) {
                    this.matchCallback.onMatchSuccess(i, str);
                }
                AppUtils.logDebug("ONetAccountManager", "handleAccountMatchExactly:onMessageReceived:accountType=" + i);
            } else {
                AppUtils.logDebug("ONetAccountManager", "handleAccountMatchExactly:onMessageReceived:sessionResult= null");
                this.matchCallback.onMatchFail(256, str);
            }
        } catch (Exception e) {
            ErrorLogger.logException("handleAccountMatchExactly:onMessageReceived:RemoteException=", e, "ONetAccountManager");
        }
    }

    /**
     * Stores a freshly read hash and status. The version is bumped only when the hash differs (by
     * Arrays.equals, so null against null counts as equal) and z (first init) is false. An
     * unsigned 254 becomes 255, and 255 is replaced by a random value. Status 130 sets loggedIn
     * and any other value clears it; j is only logged.
     */
    public final void refreshAccountInfo(byte[] bArr, long j, int i, boolean z) {
        AppUtils.logDebug("ONetAccountManager", "refreshAccountInfo:mAccountHash=" + DebugFormatter.formatBytes(this.accountHash) + ", accountStatus=" + i);
        StringBuilder sb = new StringBuilder();
        sb.append("refreshAccountId:accountHash=");
        sb.append(DebugFormatter.formatBytes(bArr));
        sb.append(", mAccountHash=");
        sb.append(DebugFormatter.formatBytes(this.accountHash));
        sb.append(", mAccountVersion=");
        sb.append((int) this.accountVersion);
        sb.append(" , ");
        sb.append(ByteUtils.ubyteToInt(this.accountVersion));
        sb.append(", isFirstInit=");
        sb.append(z);
        AppUtils.logDebug("ONetAccountManager", sb.toString());
        if (!Arrays.equals(this.accountHash, bArr) && !z) {
            if (ByteUtils.ubyteToInt(this.accountVersion) < 255) {
                this.accountVersion = (byte) ((this.accountVersion + 1) & 255);
            } else {
                // Math.random() * 256 lies in [0, 256), so the truncated value is 0..255 and may
                // equal the old version.
                this.accountVersion = (byte) (((int) (Math.random() * 256.0d)) & 255);
            }
        }
        AppUtils.logDebug("ONetAccountManager", "updateAccountLoginStatus:accountStatus=" + i);
        this.accountStatus = i;
        if (i == 130) {
            AppUtils.logDebug("ONetAccountManager", "updateAccountLoginStatus:Account has login.");
            this.loggedIn = true;
        } else {
            AppUtils.logDebug("ONetAccountManager", "updateAccountLoginStatus:Account has not login.");
            this.loggedIn = false;
        }
        // The hash is stored after the comparison above, so that check sees the previous value.
        this.accountHash = bArr;
        AppUtils.logDebug("ONetAccountManager", "refreshAccountInfo:mAccountHash=" + DebugFormatter.formatBytes(this.accountHash) + ",accountId=" + j + ", accountStatus=" + i);
    }

    /**
     * Starts a match with device str as the initiator. It installs a callback that maps success to
     * state 1 and failure to state 2, creates a new 32-character session id and builds negotiation
     * bytes for it. The bytes are sent hex-encoded on module 21, and replies come back through
     * onMessage under the same session id.
     */
    public final void startAccountMatch(String str) {
        AccountMatchCallback exactMatchCallback = new AccountMatchCallback() {
            @Override // app.onet.account.AccountMatchCallback
            public final void onMatchSuccess(int i, String deviceId) {
                AppUtils.logDebug("ONetAccountManager", "handleAccountMatchExactly:onMatchSuccess:accountPolicy=" + i + ", deviceId=" + deviceId);
                AccountManager.this.notifyAppAccountStateChanged(deviceId, 1);
            }

            @Override // app.onet.account.AccountMatchCallback
            public final void onMatchFail(int i, String deviceId) {
                AppUtils.logDebug("ONetAccountManager", "handleAccountMatchExactly:onMatchFail:accountPolicy=" + i + ", deviceId=" + deviceId);
                AccountManager.this.notifyAppAccountStateChanged(deviceId, 2);
            }
        };
        StringBuilder sb = new StringBuilder();
        sb.append("getAccountMatchExactly:onetId=");
        sb.append(DebugFormatter.formatString(str));
        sb.append(", LocalOnetId=");
        sb.append(DebugFormatter.formatString(DbrClientManager.InstanceHolder.instance.getLocalOnetId()));
        AppUtils.logDebug("ONetAccountManager", sb.toString());
        try {
            // The callback is set before sending, so a reply handled in onMessage uses it instead
            // of the default one.
            this.matchCallback = exactMatchCallback;
            String generateSessionId = AccountUtil.generateSessionId();
            String hexString = HexUtils2.bytesToHex(getNegotiationData(generateSessionId));
            AppUtils.logDebug("ONetAccountManager", "getAccountMatchExactly:buildData=" + hexString);
            // A null hex string ends the attempt without a message or a callback.
            if (hexString != null) {
                // Only this initiating payload passes the third argument 0; replies in onMessage
                // use the two-argument constructor.
                AccountPayload accountPayload = new AccountPayload(hexString, generateSessionId, 0);
                String g = new Gson().toJson(accountPayload);
                AppUtils.logDebug("ONetAccountManager", "getAccountMatchExactly:accountPayloadString=" + g);
                DataSyncManager.InstanceHolder holder = DataSyncManager.InstanceHolder.holder;
                DataSyncManager.InstanceHolder.dataSyncManager.sendMessage(str, 21, "account_match_msg_type", g);
            }
        } catch (Exception e) {
            ErrorLogger.logException("getAccountMatchExactly:Exception=", e, "ONetAccountManager");
        }
    }

    /**
     * Returns whether the cached status is 130, first re-reading it from the account service when
     * it is 129, and syncs loggedIn with the answer.
     */
    public final boolean isAccountLogin() {
        if (this.accountStatus == 129) {
            this.accountStatus = AccountUtil.getAccountStatus();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("isAccountLogin:mAccountStatus=");
        sb.append(this.accountStatus);
        AppUtils.logDebug("ONetAccountManager", sb.toString());
        boolean z = this.accountStatus == 130;
        this.loggedIn = z;
        return z;
    }

    /**
     * Marks device str locally with state 2 and sends it an account_state_notify message with
     * payload 2, which the peer's onMessage applies the same way.
     */
    public final void notifyAccountNotLogin(String str) {
        AppUtils.logDebug("ONetAccountManager", "notifyAccountNotLogin:onetId=" + DebugFormatter.formatString(str));
        try {
            notifyAppAccountStateChanged(str, 2);
            DataSyncManager.InstanceHolder holder = DataSyncManager.InstanceHolder.holder;
            DataSyncManager.InstanceHolder.dataSyncManager.sendModule21Message(str, "account_state_notify_msg_type", String.valueOf(2));
        } catch (Exception e) {
            ErrorLogger.logException("notifyAccountNotLogin:RemoteException=", e, "ONetAccountManager");
        }
    }

    /**
     * For each online device, sets its same-account flag to 0 when not logged in, marks it in
     * matchedDevices and as not manually linked, then registers statusObserver for all of them at
     * once. isAccountLogin runs once per device, so status 129 can be re-queried repeatedly.
     * Returns with nothing registered when no device is online.
     */
    public final void notifyAccountStateChanged() {
        AppUtils.logDebug("ONetAccountManager", "notifyAccountStateChanged:");
        List<ONetInternalDevice> onlineDeviceList = DeviceManager.InstanceHolder.instance.getOnlineDeviceList();
        if (onlineDeviceList == null || onlineDeviceList.size() <= 0) {
            AppUtils.logDebug("ONetAccountManager", "notifyAccountStateChanged:no online device");
            return;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        for (ONetInternalDevice oNetInternalDevice : onlineDeviceList) {
            if (!isAccountLogin()) {
                oNetInternalDevice.setSameAccountFlag(0);
            }
            String str = oNetInternalDevice.getDvdStr();
            arrayList.add(str);
            this.matchedDevices.put(str, Boolean.TRUE);
            this.manualLinkedMap.put(str, Boolean.FALSE);
        }
        DataSyncManager.InstanceHolder holder = DataSyncManager.InstanceHolder.holder;
        DataSyncManager.InstanceHolder.dataSyncManager.registerReachableObserver(this.statusObserver, arrayList);
    }

    /**
     * Reads the status, hash and id from the account service and stores them. The method is
     * synchronized, so concurrent refreshes do not interleave the version bump. On first init (z
     * true) it stops after storing; later refreshes also push the new state to all online devices.
     */
    public final synchronized void refreshAccount(boolean z) {
        int accountStatus = AccountUtil.getAccountStatus();
        byte[] accountHash = AccountUtil.getAccountHash();
        long accountId = AccountUtil.getAccountId();
        refreshAccountInfo(accountHash, accountId, accountStatus, z);
        if (z) {
            return;
        }
        InstanceHolder.INSTANCE.notifyAccountStateChanged();
    }

    /**
     * Marks each device as manually linked before registering the observer, so its first reachable
     * report starts a match. The list must hold String ids.
     */
    public final void registerDeviceReachableObserver(List list) {
        AppUtils.logDebug("ONetAccountManager", "registerDeviceReachableObserver:devices=" + DebugFormatter.formatList(list));
        for (String str : (List<String>) list) {
            this.manualLinkedMap.put(str, Boolean.TRUE);
        }
        DataSyncManager.InstanceHolder holder = DataSyncManager.InstanceHolder.holder;
        DataSyncManager.InstanceHolder.dataSyncManager.registerReachableObserver(this.reachableObserver, list);
    }

    /**
     * Returns null for a null session id. Otherwise it returns the service's negotiation bytes for
     * that session, which are also null when no proxy exists or building fails.
     */
    public final byte[] getNegotiationData(String str) {
        AppUtils.logDebug("ONetAccountManager", "getNegotiationData:sessionId=" + str);
        if (str == null) {
            return null;
        }
        byte[] buildNegotiation = AccountUtil.buildNegotiation(str);
        AppUtils.logDebug("ONetAccountManager", "getNegotiationData:buildData=" + DebugFormatter.formatBytes(buildNegotiation));
        return buildNegotiation;
    }
}
