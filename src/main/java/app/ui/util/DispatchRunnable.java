/*
 * Packs a target, an argument and a type code so that one Runnable class can carry many different
 * deferred calls. run casts target and argument to the types the chosen case expects, so the three
 * constructor values must match; a mismatch fails with ClassCastException only when run executes.
 * Type 6 installs a callback and then posts a type 5 instance for the same request onto that
 * request's handler, so the link-manager registration runs later. Any type outside 0 to 9 falls to
 * the default case.
 */
package app.ui.util;

import android.content.Context;
import android.graphics.Typeface;
import android.net.wifi.p2p.WifiP2pManager;

import app.ability.AppServicesBean;
import app.ability.DeviceServicesBean;
import app.ability.LocalAbilityManager;
import app.ability.ServiceProfile;
import app.datasync.DataSyncManager;
import app.debug.AppUtils;
import logging.ErrorLogger;
import app.startup.ContextStarter;
import androidx.core.content.res.ResourcesCompat;

import com.heytap.accessory.file.FileTransfer;
import com.oplus.onet.callback.IPermissionCallback;
import com.oplus.onet.dbr.ConnectEventCallback;
import com.oplus.onet.dbr.DbrDevice;
import com.oplus.onet.dbr.DbrProtocolManager;
import com.oplus.onet.external.OafRequest;
import com.oplus.onet.external.RequestManager;
import com.oplus.onet.external.RequestManagerCallback;
import com.oplus.onet.manager.ONetAccessoryManager;

import java.util.Iterator;
import java.util.Objects;

import onet.p2p.CancelConnectListener;
import onet.p2p.ONetP2pManager;

import permission.PermissionGrantHelper;

// Runs one of several deferred actions, selected by type.
public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final Object argument;
    public final int type;

    @Override
    public final void run() {
        // Stays true when the removed package had an entry in the plain services; otherwise round
        // 2 takes its value from round 1.
        boolean plainServicesChanged = true;
        switch (this.type) {
            case 0:
                ((ResourcesCompat.FontCallback) target).onFontRetrieved((Typeface) argument);
                return;
            case 1:
                FileTransfer.g((FileTransfer) target, (String) argument);
                return;
            case 2:
                // Handles removal of a package in two rounds. Round 1 drops the package from the
                // mask services and removes from the plain services every profile covered by the
                // ability the mask lost. Round 2 drops the package's own plain entry. syncAbility
                // runs only when the plain services changed.
                final LocalAbilityManager localAbilityManager = (LocalAbilityManager) target;
                final String packageName = (String) argument;
                Objects.requireNonNull(localAbilityManager);
                AppUtils.logDebug("LocalAbilityManager", "handleAppRemoved: mMaskServicesBean=" + localAbilityManager.maskServices);
                AppUtils.logDebug("LocalAbilityManager", "handleAppRemoved: mPlainServicesBean=" + localAbilityManager.localServices);
                boolean servicesChanged = false;
                // -1 is the not-found default; without a mask entry, round 1 is skipped and only
                // logs.
                int appId = localAbilityManager.maskServices.getAppId(packageName, -1);
                DeviceServicesBean deviceServicesBean = localAbilityManager.maskServices;
                int oldMaskAbility = deviceServicesBean.ability;
                if(appId != -1) {
                    if(((AppServicesBean) deviceServicesBean.appServicesMap.remove(appId)) != null) {
                        deviceServicesBean.updateAbility();
                    }
                    StringBuilder afterMaskLog = logging.ErrorLogger.newBuilder("handleAppRemoved: after handled mask ability, mMaskServicesBean=");
                    afterMaskLog.append(localAbilityManager.maskServices);
                    AppUtils.logDebug("LocalAbilityManager", afterMaskLog.toString());
                    // The lost ability is a plain difference of the two values. Example: mask
                    // ability 6 before and 2 after gives 4, and local ability 7 contains bit 4. A
                    // profile with ability 4 is then removed, while one with 6 stays, since 4 & 6
                    // is 4, not 6.
                    int removedAbility = oldMaskAbility - localAbilityManager.maskServices.ability;
                    if(removedAbility > 0) {
                        DeviceServicesBean deviceServicesBean2 = localAbilityManager.localServices;
                        Objects.requireNonNull(deviceServicesBean2);
                        boolean serviceChanged = false;
                        // Profiles are scanned only when the plain services hold every bit of the
                        // lost ability and contain at least one app.
                        if(removedAbility > 0 && (deviceServicesBean2.ability & removedAbility) == removedAbility) {
                            serviceChanged = true;
                        }
                        if(serviceChanged && deviceServicesBean2.appServicesMap.size() != 0) {
                            Iterator<Integer> keyIterator = deviceServicesBean2.appServicesMap.keySet().iterator();
                            serviceChanged = false;
                            while(keyIterator.hasNext()) {
                                int intValue = keyIterator.next().intValue();
                                AppServicesBean appServicesBean = deviceServicesBean2.appServicesMap.get(intValue);
                                if(appServicesBean == null) {
                                    continue;
                                } else {
                                    // Removal goes through the iterator so the list can shrink
                                    // while it is walked. A profile is removed when all of its
                                    // ability bits lie inside the lost ability.
                                    Iterator<ServiceProfile> profileIterator = appServicesBean.mServiceProfileList.iterator();
                                    boolean profileRemoved = false;
                                    while(profileIterator.hasNext()) {
                                        ServiceProfile next = profileIterator.next();
                                        int profileAbility = next.mAbility;
                                        if((removedAbility & profileAbility) == profileAbility) {
                                            profileIterator.remove();
                                            AppUtils.logDebug("AppServicesBean", "removeServiceProfileByAbility: remove serviceProfile=" + next);
                                            profileRemoved = true;
                                        }
                                    }
                                    if(profileRemoved) {
                                        appServicesBean.mAbility = appServicesBean.computeAbility(appServicesBean.mServiceProfileList);
                                    }
                                    serviceChanged |= profileRemoved;
                                    // The app entry is dropped whenever its service ability is
                                    // zero or less, whether or not a profile was just removed from
                                    // it.
                                    if(deviceServicesBean2.getServiceAbility(appServicesBean) <= 0) {
                                        keyIterator.remove();
                                    }
                                }
                            }
                            // The device-wide ability is recomputed once, after all apps have been
                            // scanned.
                            if(serviceChanged) {
                                deviceServicesBean2.updateAbility();
                            }
                            ErrorLogger.logValue("removeServicesWithAbility: bServiceChanged=", serviceChanged, "DeviceServicesBean");
                            // Reached only on the scanning path; otherwise servicesChanged stays
                            // false.
                            servicesChanged = serviceChanged;
                        }
                    }
                    StringBuilder afterRound1Log = logging.ErrorLogger.newBuilder("handleAppRemoved: after handled plain ability round 1, mPlainServicesBean=");
                    afterRound1Log.append(localAbilityManager.localServices);
                    AppUtils.logDebug("LocalAbilityManager", afterRound1Log.toString());
                } else {
                    StringBuilder noMaskLog = logging.ErrorLogger.newBuilder("handleAppRemoved: no mask ability changed, mMaskServicesBean=");
                    noMaskLog.append(localAbilityManager.maskServices);
                    AppUtils.logDebug("LocalAbilityManager", noMaskLog.toString());
                }
                // If round 1 already dropped this package's plain entry, this lookup misses and
                // the result of round 1 decides the sync.
                int appId2 = localAbilityManager.localServices.getAppId(packageName, -1);
                if(appId2 != -1) {
                    DeviceServicesBean deviceServicesBean3 = localAbilityManager.localServices;
                    if(((AppServicesBean) deviceServicesBean3.appServicesMap.remove(appId2)) != null) {
                        deviceServicesBean3.updateAbility();
                    }
                } else {
                    plainServicesChanged = servicesChanged;
                }
                StringBuilder afterRound2Log = logging.ErrorLogger.newBuilder("handleAppRemoved: after handled plain ability round 2, mPlainServicesBean=");
                afterRound2Log.append(localAbilityManager.localServices);
                AppUtils.logDebug("LocalAbilityManager", afterRound2Log.toString());
                if(plainServicesChanged) {
                    AppUtils.logVerbose("LocalAbilityManager", "handleAppRemoved: plainServicesChanged=" + plainServicesChanged);
                    localAbilityManager.syncAbility();
                    return;
                }
                return;
            case 3:
                final String destination = (String) target;
                final String accountMatchInitJsonString = (String) argument;
                final DataSyncManager.InstanceHolder holder = DataSyncManager.InstanceHolder.holder;
                // Sends the account-match JSON string to destination through the shared
                // DataSyncManager instance.
                DataSyncManager.InstanceHolder.dataSyncManager.sendMessage(destination, 21, "account_match_msg_type", accountMatchInitJsonString);
                return;
            case 4:
                final DbrProtocolManager protocolManager = (DbrProtocolManager) target;
                final DbrDevice dbrDevice = (DbrDevice) argument;
                Objects.requireNonNull(protocolManager);
                AppUtils.logDebugTagged("DBR_DbrProtocolManager", "DBR_TRACK", "handleConnectEvent, incoming info=" + dbrDevice.toString());
                final boolean bondRelease = true;
                // Passes true for both flags, plus a ConnectEventCallback keyed by the device's
                // bond id for its protocol.
                protocolManager.mergeNeighborBase(dbrDevice, bondRelease, bondRelease, new ConnectEventCallback(protocolManager, dbrDevice.getDeviceIdBond(dbrDevice.getProtocol())));
                return;
            case 5:
                OafRequest.registerLinkManager((OafRequest) target, (Context) argument);
                return;
            case 6:
                RequestManager requestManager = (RequestManager) target;
                Context context2 = (Context) argument;
                // The OafRequest held by this RequestManager gets its callback set before the type
                // 5 registration is posted, so the callback is in place when registration runs.
                OafRequest oafRequest2 = requestManager.requestManager;
                RequestManagerCallback callback = new RequestManagerCallback(requestManager);
                Objects.requireNonNull(oafRequest2);
                oafRequest2.callback = callback;
                oafRequest2.handler.post(new DispatchRunnable(oafRequest2, context2, 5));
                return;
            case 7:
                final ONetP2pManager oNetP2pManager = (ONetP2pManager) target;
                ONetP2pManager.ListenerTag listenerTag = (ONetP2pManager.ListenerTag) argument;
                WifiP2pManager wifiP2pManager = oNetP2pManager.p2pManager;
                WifiP2pManager.Channel channel = oNetP2pManager.channel;
                // The cancel result arrives through CancelConnectListener, which carries the
                // manager and the caller's tag.
                CancelConnectListener listener = new CancelConnectListener(oNetP2pManager, listenerTag);
                AppUtils.logDebug("ONetP2pManager", "QRTrack p2pCancelConnect");
                wifiP2pManager.cancelConnect(channel, listener);
                return;
            case 8:
                ((ONetAccessoryManager) target).initCentralManager((Context) argument);
                return;
            case 9:
                ((PermissionGrantHelper) target).checkAccessorySelfPermission((IPermissionCallback) argument);
                return;
            default:
                ((ContextStarter) target).start((Context) argument);
                return;
        }
    }

    /**
     * Arguments are the target, the argument and the type code; run shows which pair of types each
     * code expects.
     */
    public DispatchRunnable(Object obj, Object obj2, int i) {
        this.type = i;
        this.target = obj;
        this.argument = obj2;
    }
}
