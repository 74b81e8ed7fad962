/*
 * One class answers several unrelated callback interfaces, and the constructor stores a single
 * target that each method casts to the type it needs. The caller must therefore pair each target
 * with the interface it will be called through. kind picks a branch only in notifyObserver and
 * onReachabilityChanged; the other methods ignore it. The roles cover committing input-method
 * content into a View, formatting a package version, relaying reachability and connection-state
 * events, and forwarding transfer responses.
 */
package input.commit;

import android.content.ClipData;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.lifecycle.n_2;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.discovery.IP2pCallback;
import com.oplus.epona.ITransferCallback;
import com.oplus.epona.Response;
import com.oplus.epona.ipc.local.RemoteTransfer;
import com.oplus.onet.dbr.DbrEventCallback;
import com.oplus.onet.dbr.GenericCallback;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.link.LinkListener;

import app.codec.GameModeUtils;
import app.datasync.DataSyncManager;
import app.datasync.ReachableObserver;
import app.debug.AppUtils;
import app.nearby.DeviceManager;
import app.onet.account.AccountManager;
import apkinfo.ApkInfoUtil;
import apkinfo.Supplier;
import logging.EponaLog;
import logging.ErrorLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class MultiplexCallback implements InputConnectionCompat.OnCommitContentListener, com.oplus.epona.TransferCallback, ReachableObserver, GenericCallback, IP2pCallback, Supplier {
    public final int kind;
    public final Object target;

    public final boolean onCommitContent(InputContentInfoCompat dbrDevice, int flags, Bundle bundle) {
        View view = (View) this.target;
        boolean accepted = true;
        // Starts as false so that a failed permission request returns false, which lets the input
        // connection fall back to the wrapped connection.
        boolean commitContentFromIme = false;

        // Flag 1: the IME grants read permission on the content URI.
        if ((flags & 1) != 0) {
            try {
                dbrDevice.requestPermission();
            } catch (Exception exc) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", exc);
                return commitContentFromIme;
            }
            InputContentInfo parcelable = (InputContentInfo) dbrDevice.unwrap();
            if (bundle == null) {
                // The caller's bundle is copied rather than modified, and the platform
                // InputContentInfo is then added under the androidx extra key so receivers can
                // reach it.
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        // The ClipData carries a single item holding the content URI, and the description comes
        // from the IME's content info.
        ClipData clipData = new ClipData(dbrDevice.getDescription(), new ClipData.Item(dbrDevice.getContentUri()));
        ContentInfoCompat.Builder contentInfo;
        // Source 2: content comes from an input method.
        if (Build.VERSION.SDK_INT >= 31) {
            contentInfo = new ContentInfoCompat.Builder(clipData, 2);
        } else {
            contentInfo = new ContentInfoCompat.Builder(clipData, 2);
        }
        contentInfo.setLinkUri(dbrDevice.getLinkUri());
        contentInfo.setExtras(bundle);
        // performReceiveContent returns whatever the view did not consume. For example, a view
        // that takes the whole clip returns null, so this yields true; one that rejects it returns
        // the payload, which yields false.
        commitContentFromIme = ViewCompat.performReceiveContent(view, contentInfo.build()) != null ? false : accepted;

        return commitContentFromIme;
    }

    @Override
    public final Object get() {
        // Produces the text "versionName=" followed by the package's versionName, e.g.
        // "versionName=1.2" for version 1.2.
        PackageInfo packageInfo = (PackageInfo) this.target;
        HashMap infoMap = ApkInfoUtil.cache;
        return logging.ErrorLogger.newBuilder("versionName=").append(packageInfo.versionName).toString();
    }

    public final void notifyObserver(Object obj) {
        // For kind 4 the target is a device list passed to onDeviceReachable. Any other kind
        // treats the target as n_2 and passes its field a, cast to String, to onOnetIdRemoved.
        switch (this.kind) {
            case 4:
                List list = (List) this.target;
                ((DbrEventCallback) obj).onDeviceReachable(list);
                break;
            default:
                n_2 n_2Var = (n_2) this.target;
                ((DbrEventCallback) obj).onOnetIdRemoved((String) n_2Var.a);
                break;
        }
    }

    @Override // com.heytap.accessory.discovery.IP2pCallback
    public final void onStateChange(DeviceInfo deviceInfo, int preState, int nowState) {
        LinkListener linkListener = (LinkListener) this.target;
        AppUtils.logDebug("AccessoryManager", "P2pManager onStateChange deviceInfo=" + deviceInfo);
        // State 1 counts as connected. A move into state 1 takes this branch even when preState is
        // also 1, so the device is fetched or created in the registry and reported as connected
        // again.
        if (nowState == 1) {
            ONetInternalDevice device = DeviceManager.InstanceHolder.instance.getOrCreateDevice(deviceInfo);
            DeviceInfo deviceInfo2 = (DeviceInfo) device.getDeviceInfo();
            // Only devices with paired type 0 are flagged as P2P-paired; other paired types keep
            // their flag.
            if (deviceInfo2 != null && deviceInfo2.getPairedType() == 0) {
                deviceInfo2.setP2pPaired(true);
            }
            AppUtils.logDebug("AccessoryManager", "P2pManager onStateChange: new STATE_CONNECTED");
            linkListener.onDeviceConnected(device);
        } else if (preState == 1) {
            ONetInternalDevice device = DeviceManager.InstanceHolder.instance.findDeviceByDvd(deviceInfo.getDeviceId());
            if (device != null) {
                linkListener.onDeviceDisconnected(device, 0);
            }
            AppUtils.logDebug("AccessoryManager", "P2pManager onStateChange: old STATE_CONNECTED");
        } else {
            AppUtils.logDebug("AccessoryManager", "P2pManager onStateChange: unhandled case");
        }
        AppUtils.logDebug("AccessoryManager", "ONET_TRACK, P2pManager onStateChange preState=" + preState + ",nowState=" + nowState);
    }

    @Override
    public final void onResponse(Response response) {
        ITransferCallback iTransferCallback = (ITransferCallback) this.target;
        RemoteTransfer remoteTransfer = RemoteTransfer.getInstance();
        try {
            // A RemoteException from the target is logged and swallowed, so the caller never sees
            // the failure.
            iTransferCallback.onResponse(response);
        } catch (RemoteException e) {
            EponaLog.error("Prinodor->RemoteTransfer", "failed to asyncCall and exception is %s", e.toString());
        }
    }

    @Override // app.datasync.ReachableObserver
    public final void onReachabilityChanged(boolean isReachable, String onetId) {
        switch (this.kind) {
            case 3:
                AccountManager accountManager = (AccountManager) this.target;
                Objects.requireNonNull(accountManager);
                logging.ErrorLogger.appendAndLog(onetId,
                        new StringBuilder().append("DeviceReachableObserver:isReachable=").append(isReachable)
                        .append(", onetId="), "ONetAccountManager");
                Boolean bool = Boolean.TRUE;
                // Boolean.TRUE.equals treats a missing map entry (null) as false, so devices that
                // are not in the map count as not manually linked.
                boolean equals = bool.equals(accountManager.manualLinkedMap.get(onetId));
                // Manually linked devices are only logged, and their matchedDevices entries are
                // left untouched.
                if (equals) {
                    ErrorLogger.logValue("DeviceReachableObserver:isManualLinked=", equals, "ONetAccountManager");
                } else {
                    boolean equals2 = bool.equals(accountManager.matchedDevices.get(onetId));
                    ErrorLogger.logValue("DeviceReachableObserver:isAccountStateChanged=", equals2, "ONetAccountManager");
                    // The entry is set to FALSE before the message is sent, so a later reachable
                    // event for the same device does not repeat the notification until the entry
                    // becomes TRUE again.
                    if (isReachable && equals2) {
                        accountManager.matchedDevices.put(onetId, Boolean.FALSE);
                        DataSyncManager.InstanceHolder holder = DataSyncManager.InstanceHolder.holder;
                        // Sends message type 21 carrying the current account version as text, and
                        // then either starts account matching or reports that no account is logged
                        // in.
                        DataSyncManager.InstanceHolder.dataSyncManager.sendMessage(onetId, 21, "account_version_notify_msg_type", String.valueOf(accountManager.accountVersion));
                        if (accountManager.isAccountLogin()) {
                            accountManager.startAccountMatch(onetId);
                        } else {
                            accountManager.notifyAccountNotLogin(onetId);
                        }
                    } else {
                        // Unreachable devices, and reachable devices without a pending change,
                        // lose their entry entirely.
                        accountManager.matchedDevices.remove(onetId);
                    }
                }
                return;
            default:
                GameModeUtils gameModeUtils = (GameModeUtils) this.target;
                Objects.requireNonNull(gameModeUtils);
                logging.ErrorLogger.appendAndLog(onetId,
                        new StringBuilder().append("DeviceReachableObserver:isReachable=").append(isReachable)
                        .append(", onetId="), "GameModeUtils");
                // The game-mode path acts only on reachable events; unreachable events are just
                // logged.
                if (isReachable) {
                    gameModeUtils.sendGameModeChange(onetId);
                }
        }
    }

    /**
     * kind chooses the branch in the two kind-dependent methods; the other methods read only
     * target.
     */
    public MultiplexCallback(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }
}
