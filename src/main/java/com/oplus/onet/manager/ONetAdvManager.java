/*
 * Runs the peripheral advertising that other devices discover, in two modes: app advertising on
 * behalf of a client id, and ability advertising that either queries (type 2) or responds (type
 * 3). Each start method checks JaltaLioMachine. It then invalidates the previous callbacks through
 * resetCallbacks and passes a fresh IPeplCallback (ONetSdkCallback or ONetAbilityAdvCallback) to
 * ONetAccessoryManager. Those callbacks relay advertise, pair, authenticate and connect events to
 * the client callbacks held in callbackDispatcher, using NotifyAdvertiseResultProcessor to invoke
 * the named method. Shared state includes the current callbacks, the recovery snapshot, the cached
 * connecting device and the DiscoveryStateLiveData state. confirmConnectRequest later answers a
 * connect request that onRequestConnect reported.
 */
package com.oplus.onet.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import app.ability.AbilityQuerySetting;
import app.codec.AppContext;
import app.codec.HexUtils2;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import app.livedata.DiscoveryStateLiveData;
import app.nearby.DeviceManager;
import app.reflect.ListViewWrapperNames;
import app.util3.CommonUtils;

import com.heytap.accessory.bean.AdvertiseSetting;
import com.heytap.accessory.bean.AuthenticateMessage;
import com.heytap.accessory.bean.ConnectMessage;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.Message;
import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.discovery.IPeplCallback;
import com.heytap.accessory.discovery.PeripheralManager;
import com.heytap.accessory.type.AdvAdditionDataType;
import com.oplus.onet.ability.AbilityAdvertiseHelper;
import com.oplus.onet.callback.IAbilityQueryCallBack;
import com.oplus.onet.callback.IONetAdvertiseCallback;
import com.oplus.onet.callback.ONetAuthenticateMessage;
import com.oplus.onet.callback.ONetCallback;
import com.oplus.onet.callback.ONetConnectMessage;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.link.LinkInfo;
import com.oplus.onet.link.ONetLinkManager;
import com.oplus.onet.link.PairSuccessConsumer;
import com.oplus.onet.senseless.SenselessConnectionManager;
import com.oplus.onet.statemachine.adv.JaltaLioMachine;
import com.oplus.onet.util.ONetDeviceWatchDog;
import com.oplus.onet.wrapper.ONetAdvertiseSetting;

import onet.session.SessionManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

public final class ONetAdvManager implements Observer {
    private static final String TAG = "AdvManager";

    public final Context context;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed manager.
     */
    public static volatile ONetAdvManager instance = null;

    /**
     * Both start methods read this before advertising; when it is false they return false, and the
     * app path also reports onAdvertiseFailure to its client.
     */
    public static boolean isInited;
    /**
     * Callback of the current ability advertise; replaced on each startAbilityAdvertise2 and
     * stopped and invalidated by resetCallbacks, but never set back to null here.
     */
    public ONetAbilityAdvCallback abilityCallback = null;

    /**
     * Callback of the current app advertise; update() compares its clientId with a departing
     * session to decide whether to stop advertising.
     */
    public ONetSdkCallback sdkCallback = null;

    /**
     * Holds one ONetCallback entry per registered app advertise; every client notification in this
     * class goes through dispatchCallbacks with notifyResultProcessor.
     */
    public final CallbackManager callbackDispatcher = new CallbackManager();
    public final DuplicateReqProcessor duplicateReqProcessor = new DuplicateReqProcessor();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Snapshot of the last advertise start, created once and overwritten by
     * storeAdvRecoveryOption; the stop methods set its jaltaLio to 0 when the client id matches.
     */
    public AdvRecoveryOption recoveryOption = null;

    /**
     * Device last reported by ONetSdkCallback.onRequestConnect; confirmConnectRequest uses it as a
     * final lookup fallback and then clears it.
     */
    public ONetInternalDevice cachedInterDevice = null;

    public final NotifyAdvertiseResultProcessor notifyResultProcessor = new NotifyAdvertiseResultProcessor();

    public PeripheralCallback jaltaLioHolder;

    public ONetAdvManager(Context context) {
        this.context = context;
        // Only the side effect of getInstance is wanted here; the returned object is discarded.
        DiscoveryStateLiveData.getInstance();
    }

    /**
     * Lazily creates the single manager from the application context; the second null check inside
     * the lock stops two racing threads from each building one.
     */
    public static ONetAdvManager getInstance() {
        if (null == instance) {
            synchronized (ONetAdvManager.class) {
                if (null == instance) {
                    instance = new ONetAdvManager(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Holds what the last start passed in: app starts fill ioNetAdvertiseCallback, clientId,
     * advSetting and jaltaLio 1, while ability starts fill advData, callback, queryData, clientId
     * 0 and jaltaLio set to the advertise type.
     */
    public static final class AdvRecoveryOption {
        public byte[] advData;
        public String deviceId;
        public long startAdvTime;
        public IInterface callback ;
        public AbilityQuerySetting queryData;
        public IONetAdvertiseCallback ioNetAdvertiseCallback;
        public int clientId;
        public ONetAdvertiseSetting advSetting;
        public int jaltaLio;

        @Override
        public final String toString() {
            // Arrays.toString prints "null" for a null array, which is what app starts store in
            // advData.
            StringBuilder sb = new StringBuilder();
            sb.append("mAdvRecoveryOption{")
              .append(", advData=")
              .append(Arrays.toString(advData))
              .append(", deviceId='")
              .append(deviceId)
              .append('\'')
              .append(", startAdvTime=")
              .append(startAdvTime)
              .append(", callback=")
              .append(callback)
              .append(", queryData=")
              .append(queryData)
              .append(", ioNetAdvertiseCallback=")
              .append(ioNetAdvertiseCallback)
              .append(", clientId=")
              .append(clientId)
              .append(", advSetting=")
              .append(advSetting)
              .append(", JaltaLio=")
              .append(jaltaLio)
              .append('}');
            return sb.toString();
        }
    }

    @Override
    public final void update(Observable o, Object arg) {
        // Reacts only when a SessionManager passes an Integer client id; other observables and
        // argument types are ignored.
        if (o instanceof SessionManager) {
            if (arg instanceof Integer) {
                int clientId = (int) arg;
                AppUtils.logDebug(TAG, "update() stopAppAdvertise getCurrentState=" + JaltaLioMachine.getInstance().getCurrentState());
                // Stops only when app advertising is running and the current sdkCallback was
                // created for that same client, so a departing session of another client leaves
                // the advertise running.
                if (JaltaLioMachine.getInstance().isAppJaltaLio() && sdkCallback != null && sdkCallback.clientId == clientId) {
                    AppUtils.logDebug(TAG, "update() stopAppAdvertise clientId=" + clientId);
                    stopAppAdvertise2(clientId);
                }
            }
        }
    }

    // App
    public final boolean startAppAdvertise2(int clientId, ONetAdvertiseSetting advSetting,
                                       IONetAdvertiseCallback callback) {
        // Registers the client callback, sends onAdvertiseStart, replaces the SDK callback,
        // records recovery data and then starts the peripheral advertise; success or failure
        // arrives later through sdkCallback.
        AppUtils.logVerbose(TAG, "ONET_TRACK, startAppAdvertise() clientId=" + clientId + ", version [13.1.112]");

        // Returns before any registration, so the client gets no callback at all when advertising
        // is disabled.
        if (!JaltaLioMachine.getInstance().isAdvertiseEnable()) {
            AppUtils.logVerbose(TAG, "startAppAdvertise() isAdvertiseEnable=false");

            return false;
        }

        long currentTick = System.currentTimeMillis();
        // Absolute deadline is now plus the requested duration, e.g. a 30000 duration requested at
        // tick T gives T + 30000.
        advSetting.setTimeoutTick(advSetting.getDurationMillis() + currentTick);
        // The limited duration is fixed at 600000 whatever duration the caller asked for.
        advSetting.setLimitedDuration(600000);

        AppUtils.logVerbose(TAG, "startAppAdvertise() advSetting.getDurationMillis()=" + advSetting.getDurationMillis());

        ONetCallback callbackExtended =
            new ONetCallback<>(callback, advSetting, null, null);

        // DuplicateReqProcessor is run against existing entries; one with the same client id takes
        // over this callback and settings, and the other clients' callbacks are told
        // onAdvertiseStopped.
        callbackDispatcher.addCallback2(callbackExtended, duplicateReqProcessor);

        AdvertiseSetting afAdvSetting = advSetting.getAdvertiseSetting();

        // Sent before the peripheral is started, with stopAdvertise false so the entry stays
        // registered; the trailing Bundle becomes the single argument of onAdvertiseStart.
        callbackDispatcher.dispatchCallbacks(notifyResultProcessor, clientId, "onAdvertiseStart", false, new Bundle());

        AppUtils.logInfo(TAG, "startAppAdvertise() getAdvertiseSettingStr()=" + advSetting.toString());

        // Must run before sdkCallback is replaced: it stops and invalidates the previous ability
        // callback and invalidates the previous SDK callback so its late events are dropped.
        resetCallbacks();

        // The callback is keyed by the client id stored in advSetting, and every later event is
        // dispatched to that id.
        sdkCallback = new ONetSdkCallback(advSetting.getClientId());

        if (!isInited) {
            AppUtils.logError(TAG, "startAdv() not isInited");
            // stopAdvertise true removes the entry registered above right after the failure is
            // delivered.
            callbackDispatcher.dispatchCallbacks(notifyResultProcessor, clientId, "onAdvertiseFailure", true, new Bundle());

            return false;
        }

        // State 1 marks app advertising; the ability path sets the state to its advertise type, 2
        // or 3.
        DiscoveryStateLiveData.getInstance().setState(1);
        storeAdvRecoveryOption(null, System.currentTimeMillis(), null, null, callback,
            clientId, advSetting, 1);

        // Advertise
        boolean ret = ONetAccessoryManager.getInstance().startPeripheralAdvertise(afAdvSetting, sdkCallback);

        // Only reports whether the start request was accepted; the advertise outcome reaches the
        // client through sdkCallback.
        return ret;
    }

    /**
     * Expects params laid out as client id (Integer), callback method name (String), stopAdvertise
     * flag (Boolean), then the arguments of that method. Every path, including malformed input,
     * returns true.
     */
    public final class NotifyAdvertiseResultProcessor implements CallbackManager.Processor {
        @Override
        public final boolean process(Object callback_, Object[] params) {
            ONetCallback<IONetAdvertiseCallback, ONetAdvertiseSetting, Object> callback = ONetCallback.class.cast(callback_);
            // Malformed parameter arrays are logged and skipped without invoking anything.
            if (params.length < 3) {
                AppUtils.logVerbose(TAG, "NotifyAdvertiseResult invalid params.length=" + params.length);

                return true;
            }

            if (!(params[0] instanceof Integer)) {
                AppUtils.logVerbose(TAG, "NotifyAdvertiseResult invalid params[0]" + params[0]);

                return true;
            }

            if (!(params[1] instanceof String)) {
                AppUtils.logVerbose(TAG, "NotifyAdvertiseResult invalid params[1]" + params[1]);

                return true;
            }

            if (!(params[2] instanceof Boolean)) {
                AppUtils.logVerbose(TAG, "NotifyAdvertiseResult invalid params[2]" + params[2]);

                return true;
            }

            int clientId = (int)params[0];
            String callbackMethod = (String)params[1];
            boolean stopAdvertise = (boolean)params[2];

            AppUtils.logVerbose(TAG, "NotifyAdvertiseResult clientId=" + clientId +
                                   ",callbackMethod=" + callbackMethod + ",stopAdvertise=" + stopAdvertise);

            // Each registered entry sees every dispatch, but only the entry whose settings carry
            // the same client id is invoked.
            if (callback.mSettings.getClientId() == clientId) {
                try {
                    Class<?>[] paramTypeList = null;
                    Object[] paramValueList = null;

                    // Convert ONetInternalDevice to ONetDevice;
                    // Determine param types for the reflective call;
                    if (params.length > 3) {
                        // Example: params {7, "onPairFailure", false, device, 5, bundle} give
                        // types {device class, int.class, Bundle class} and values {device, 5,
                        // bundle}.
                        paramTypeList = new Class<?>[params.length - 3];
                        paramValueList = new Object[params.length - 3];
                        for (int i = 3; i < params.length; i++) {
                            // Internal devices are converted to their public ONetDevice form, and
                            // the converted object's class becomes the parameter type.
                            if (params[i] instanceof ONetInternalDevice) {
                                ONetDevice oNetDevice = ((ONetInternalDevice) params[i]).convertToParent();
                                paramTypeList[i - 3] = oNetDevice.getClass();
                                paramValueList[i - 3] = oNetDevice;
                            } else if (params[i] instanceof Integer) {
                                // Integers are typed as int.class so callback methods declared
                                // with a primitive int parameter match; other arguments keep their
                                // runtime class.
                                paramTypeList[i - 3] = int.class;
                                paramValueList[i - 3] = params[i];
                            } else {
                                paramTypeList[i - 3] = params[i].getClass();
                                paramValueList[i - 3] = params[i];
                            }
                        }
                    }

                    ListViewWrapperNames.invokeMethod(callback.mCallback, callbackMethod, paramTypeList, paramValueList);
                }
                catch (InvocationTargetException e) {
                    // A callback that throws only has its stack trace printed; removal below still
                    // happens.
                    e.printStackTrace();
                }

                // A terminal event such as onAdvertiseStopped or onAdvertiseFailure removes this
                // client's entry, so later dispatches for the client find nothing.
                if (stopAdvertise) {
                    callbackDispatcher.removeCallback2(callback);
                }
            }

            return true;
        }
    }

    /**
     * Given args[0] as the new request, it merges a request from the same client into the existing
     * entry and tells an entry from any other client that its advertise stopped.
     */
    public final class DuplicateReqProcessor implements CallbackManager.Processor {

        @Override
        public final boolean process(Object o, Object[] args) throws RemoteException {
            ONetCallback oldRequest = ONetCallback.class.cast(o);

            // A wrong argument count leaves the existing entry untouched.
            if (args.length != 1) {
                AppUtils.logError(TAG, "DuplicateReqProcessor params error!");
                // not expected
                return true;
            }

            ONetCallback newRequest = ONetCallback.class.cast(args[0]);
            // Both requests are cast to ONetAdvertiseSetting settings, so only app advertise
            // entries may be compared here.
            int clientId = ((ONetAdvertiseSetting)oldRequest.mSettings).getClientId();
            if (clientId == ((ONetAdvertiseSetting)newRequest.mSettings).getClientId()) {
                AppUtils.logVerbose(TAG,
                    "ONET Track Key Word, DuplicateReqProcessor duplicated callback, update cb&settings, clientId:" + clientId);
                // Compared by reference: re-registering the very same callback object gets no stop
                // notice, while a new object makes the old one hear onAdvertiseStopped first.
                if (oldRequest.mCallback != newRequest.mCallback) {
                    ((IONetAdvertiseCallback)oldRequest.mCallback).onAdvertiseStopped(new Bundle());
                }

                oldRequest.mCallback = newRequest.mCallback;
                oldRequest.mSettings = newRequest.mSettings;

                // Returns false only for the same client, after the old entry has adopted the new
                // callback and settings.
                return false;
            } else {
                ((IONetAdvertiseCallback)oldRequest.mCallback).onAdvertiseStopped(new Bundle());
            }

            return true;
        }

    }

    /**
     * Acts only while app advertising runs; otherwise it returns true because there is nothing to
     * stop. When running, it returns the result of stopPeripheralAdvertise after resetting the
     * state, notifying and removing the client's entry.
     */
    public final boolean stopAppAdvertise2(int clientId) {
        boolean ret = false;
        boolean isAppJaltaLio = JaltaLioMachine.getInstance().isAppJaltaLio();
        AppUtils.logVerbose(TAG, "ONET_TRACK, stopAppAdvertise() isAppJaltaLio=" + isAppJaltaLio);
        if (isAppJaltaLio) {
            ret = ONetAccessoryManager.getInstance().stopPeripheralAdvertise();
            DiscoveryStateLiveData.getInstance().setState(0);
            callbackDispatcher.dispatchCallbacks(notifyResultProcessor, clientId, "onAdvertiseStopped", true, new Bundle());
            // The recovery snapshot is cleared only when it belongs to the client being stopped.
            if (recoveryOption != null && recoveryOption.clientId == clientId) {
                recoveryOption.jaltaLio = 0;
            }
        } else {
            return true;
        }
        return ret;
    }

    // Ability
    public class ONetAbilityAdvCallback implements IPeplCallback {
        /**
         * Advertise type chosen by startAbilityAdvertise2, 2 or 3; it decides which branches run
         * in each event.
         */
        private final int type;
        /**
         * For type 2 it is cast to IAbilityQueryCallBack; for type 3 it is used only when it is an
         * AbilityQueryWatchListener.
         */
        private final android.os.IInterface appCallback;
        /**
         * Cleared by resetCallbacks; each advertise event returns early once it is false.
         */
        private boolean isValid = true;
        /**
         * Taken from the query's mClientId; -1 means there is no client entry to notify, and pair
         * success then goes to the link managers instead.
         */
        private int clientId;
        private AbilityQuerySetting currentQueryData = null;

        public ONetAbilityAdvCallback(int clientId, int type, android.os.IInterface appCallback, AbilityQuerySetting queryData){
            this.clientId = clientId;
            this.type = type;
            this.appCallback = appCallback;
            // Only query advertises keep the query; for type 3 currentQueryData stays null.
            if (type == 2) {
                // only save ability query data
                currentQueryData = queryData;
            }
        }

        public void setValid(boolean valid) {
            isValid = valid;
        }

        @Override
        public void onAdvertiseFailure(Message msg) {
            AppUtils.logVerbose(TAG, "onAdvertiseFailure() type=" + type + ", isValid=" + isValid +
                                         ", var1=var1=" + msg);

            if (!this.isValid) {
                return;
            }

            if (type == 2) {
                AbilityQuerySetting savedQuery = AbilityAdvertiseHelper.instance;
                // Clears the shared query record only if it still holds this advertise's query, so
                // a newer query saved by another advertise is left alone.
                if (savedQuery.equals(currentQueryData)) {
                    // 重置为默认值
                    savedQuery.mQueryType = 0;
                    savedQuery.mAuthType = 0;
                    savedQuery.mScanType = 0;
                    savedQuery.mAbility = 0;
                    savedQuery.mAppId = 0;
                    savedQuery.mDurationMillsecs = 0;
                    savedQuery.mExtraData = null;
                    savedQuery.mExtraType = 0;
                    savedQuery.mExtraFlags = 0;
                    savedQuery.mExtraVersion = 0;
                    savedQuery.mIsEmpty = true;
                }
            }

            // callback
            if (this.appCallback != null && type == 2) {
                // The query listener gets -4 on failure and -5 on stop, so the two endings can be
                // told apart.
                try {
                    ((IAbilityQueryCallBack) this.appCallback).onQueryStopped(-4);
                } catch (RemoteException e) {
                    AppUtils.logError(TAG, "onAdvertiseFailure() exception, e=" + e.getLocalizedMessage());
                }
            }

            // 通知对应的clientId 广播失败
            if (clientId != -1) {
                // Removes the client's entry after the failure is delivered.
                callbackDispatcher.dispatchCallbacks(notifyResultProcessor, clientId, "onAdvertiseFailure", true, new Bundle());
            }

            // Resets the discovery state only while it reports active, leaving other states as
            // they are.
            if (DiscoveryStateLiveData.getInstance().isActive()) {
                DiscoveryStateLiveData.getInstance().setState(0);
            }
        }

        @Override
        public void onAdvertiseStopped(Message msg) {
            AppUtils.logVerbose(TAG, "onAdvertiseStopped() type=" + type + ",isValid=" + isValid);

            if (!this.isValid) {
                return;
            }

            AppUtils.logVerbose(TAG, "onAdvertiseStopped() callback=" + this.appCallback);

            // callback
            if (this.appCallback != null && type == 2) {
                // Same path as failure, but reports -5 and leaves the shared query record as it
                // is.
                try {
                    ((IAbilityQueryCallBack) this.appCallback).onQueryStopped(-5);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }

            if (clientId != -1) {
                // stopAdvertise true removes the client's entry after the stop is delivered.
                callbackDispatcher.dispatchCallbacks(notifyResultProcessor, clientId, "onAdvertiseStopped", true, new Bundle());
            }

            if (DiscoveryStateLiveData.getInstance().isActive()) {
                DiscoveryStateLiveData.getInstance().setState(0);
            }
        }

        @Override
        public void onAdvertiseSuccess(Message msg) {
            AppUtils.logVerbose(TAG, "onAdvertiseSuccess() type=" + type + ",isValid=" + isValid);

            if (!this.isValid) {
                return;
            }

            DiscoveryStateLiveData.getInstance().setState(type);
            // currentQueryData is not null here, because startAbilityAdvertise2 reads abilityQuery
            // before building this callback and type 2 always saves it.
            if (type == 2) {
                // 存储广播查询状态
                AbilityQuerySetting savedQuery = AbilityAdvertiseHelper.instance;
                // Records this query as the current one so a later failure can recognize and reset
                // it; the scan watchdog is then reset.
                savedQuery.mAuthType = currentQueryData.mAuthType;
                savedQuery.mQueryType = currentQueryData.mQueryType;
                savedQuery.mAbility = currentQueryData.mAbility;
                savedQuery.mAppId = currentQueryData.mAppId;
                ONetDeviceWatchDog deviceWatchDog = ONetScanManager.getInstance().watchDog;
                if (deviceWatchDog != null) {
                    deviceWatchDog.reset();
                }
            }

            // A response advertise started with a watch listener hands that listener to the scan
            // manager's watchdog, creating the watchdog on first use.
            if (this.appCallback != null && type == 3 &&
                    (this.appCallback instanceof AbilityAdvertiseHelper.AbilityQueryWatchListener)) {
                AbilityAdvertiseHelper.AbilityQueryWatchListener listener =
                    (AbilityAdvertiseHelper.AbilityQueryWatchListener) this.appCallback;
                ONetScanManager scanManager = ONetScanManager.getInstance();
                if (scanManager.watchDog == null) {
                    scanManager.watchDog = new ONetDeviceWatchDog();
                }
                scanManager.watchDog.queryWatchListener = listener;
            }

            if (clientId != -1) {
                // stopAdvertise false keeps the client's entry registered for the pair and connect
                // events that may follow.
                callbackDispatcher.dispatchCallbacks(notifyResultProcessor, clientId, "onAdvertiseSuccess", false, new Bundle());
            }
            DiscoveryStateLiveData.getInstance().setState(type);
        }

        @Override
        public void onPairFailure(DeviceInfo deviceInfo, int errorCode) {
            AppUtils.logError(TAG, "onPairFailure: deviceInfo=" + deviceInfo + ", errorCode=" + errorCode);
            if (clientId != -1) {
                // errorCode travels as an Integer and reaches the client method as a primitive int
                // argument.
                callbackDispatcher.dispatchCallbacks(notifyResultProcessor, clientId, "onPairFailure", false,
                    new ONetInternalDevice<>(deviceInfo).convertToParent(), errorCode, new Bundle());
            }
        }

        @Override
        public void onPairSuccess(DeviceInfo deviceInfo) {
            AppUtils.logDebug(TAG, "onPairSuccess: deviceInfo=" + deviceInfo);

            // Tests one bit of the paired type: pairedType 3 gives 3 & 2 = 2 and joins P2P with
            // the device id, while pairedType 1 does not.
            if ((deviceInfo != null && (deviceInfo.getPairedType() & 2) == 2)) {
                ONetAccessoryManager.getInstance().joinP2p(deviceInfo.getDeviceId());
            }

            // Without a client id the success is passed instead to every registered link manager
            // through PairSuccessConsumer.
            if (clientId != -1) {
                callbackDispatcher.dispatchCallbacks(notifyResultProcessor, clientId, "onPairSuccess", false,
                    new ONetInternalDevice<>(deviceInfo).convertToParent(), new Bundle());
            } else {
                // notify ONetLinkManagers
                ONetLinkManager.InstanceHolder.INSTANCE.linkManagers.forEach(new PairSuccessConsumer(deviceInfo));
            }
        }

        @Override
        public int onRequestAuthenticate(DeviceInfo deviceInfo, AuthenticateMessage authMsg) {
            AppUtils.logDebug(TAG, "onRequestAuthenticate: deviceInfo=" + deviceInfo);
            if (clientId != -1) {
                callbackDispatcher.dispatchCallbacks(notifyResultProcessor, clientId, "onRequestAuthenticate", false,
                    new ONetInternalDevice<>(deviceInfo).convertToParent(), new ONetAuthenticateMessage(authMsg));
            }
            // Always returns 0; whatever the client does with the request is not fed back through
            // this return value.
            return 0;
        }

        @Override
        public int onRequestConnect(DeviceInfo deviceInfo, ConnectMessage connMsg) {
            AppUtils.logDebug(TAG, "onRequestConnect: deviceInfo=" + deviceInfo);
            // Registers the requesting device as nearby before handing it to the passive connect
            // flow together with this callback's client id, which may be -1.
            ONetInternalDevice oNetInternalDevice = new ONetInternalDevice<>(deviceInfo);
            DeviceManager.InstanceHolder.instance.addNearbyDevice2(oNetInternalDevice);
            CommonUtils.doPassiveRequestConnect(oNetInternalDevice, clientId, connMsg);
            return 0;
        }
    }

    public class ONetSdkCallback implements IPeplCallback {
        /**
         * Fixed when the callback is created from the advertise setting's client id; every event
         * is dispatched to it.
         */
        private int clientId;
        public boolean isValid = true;

        public ONetSdkCallback(int clientId) {
            this.clientId = clientId;
        }

        public void setValid(boolean valid) {
            isValid = valid;
        }

        @Override
        public void onAdvertiseFailure(Message message) {
            AppUtils.logVerbose(TAG, this + "ONET_TRACK, onAdvertiseFailure() advType=ONetConstants.ONET_ADV_APP,isValid=" + isValid);

            if (!this.isValid) {
                return;
            }

            callbackDispatcher.dispatchCallbacks(notifyResultProcessor, clientId, "onAdvertiseFailure", true, new Bundle());

            // Resets the discovery state only while it reports ready; onAdvertiseSuccess sets 1
            // only while it does not.
            if (DiscoveryStateLiveData.getInstance().isReady()) {
                DiscoveryStateLiveData.getInstance().setState(0);
            }
        }

        @Override
        public void onAdvertiseStopped(Message message) {
            AppUtils.logVerbose(TAG, this + "ONET_TRACK, onAdvertiseStopped() advType=ONetConstants.ONET_ADV_APP,isValid=" + isValid);

            if (!this.isValid) {
                return;
            }

            callbackDispatcher.dispatchCallbacks(notifyResultProcessor, clientId, "onAdvertiseStopped", true, new Bundle());

            if (DiscoveryStateLiveData.getInstance().isReady()) {
                DiscoveryStateLiveData.getInstance().setState(0);
            }
        }

        @Override
        public void onAdvertiseSuccess(Message message) {
            AppUtils.logVerbose(TAG, this + "ONET_TRACK, onAdvertiseSuccess() ONetConstants.ONET_ADV_APP,isValid=" + isValid);

            if (!this.isValid) {
                return;
            }

            // stopAdvertise false keeps the entry so later pair and connect events still reach the
            // client.
            callbackDispatcher.dispatchCallbacks(notifyResultProcessor, clientId, "onAdvertiseSuccess", false, new Bundle());
            if (!DiscoveryStateLiveData.getInstance().isReady()) {
                DiscoveryStateLiveData.getInstance().setState(1);
            }
        }

        @Override
        public void onPairFailure(DeviceInfo deviceInfo, int errorCode) {
            AppUtils.logVerbose(TAG, this + "ONET_TRACK, onPairFailure() advType=ONetConstants.ONET_ADV_APP,isValid=" + isValid);

            if (!this.isValid) {
                return;
            }

            callbackDispatcher.dispatchCallbacks(notifyResultProcessor, clientId, "onPairFailure", false,
                                                 new ONetInternalDevice<>(deviceInfo).convertToParent(), errorCode, new Bundle());
        }

        @Override
        public void onPairSuccess(DeviceInfo deviceInfo) {
            AppUtils.logVerbose(TAG, this + "ONET_TRACK, onPairSuccess() advType=ONetConstants.ONET_ADV_APP,isValid=" + isValid);

            if (!this.isValid) {
                return;
            }

            ONetLinkManager linkManager = ONetLinkManager.InstanceHolder.INSTANCE;
            AppUtils.logDebug("LinkManager", "handlePassiveEndpointSuccessPaired, getPairedType=" + deviceInfo.getPairedType());
            // A missing device id skips the device and link bookkeeping, but the client is still
            // told of the success below.
            if (deviceInfo.getDeviceId() == null) {
                AppUtils.logError("LinkManager", "handlePassiveEndpointSuccessPaired, getDvd is null!");
            } else {
                // Advertise type 20 also records the pair time with the senseless connection
                // manager, keyed by the hex form of the device id.
                if (deviceInfo.getAdvertiseType() == 20) {
                    AppUtils.logDebug("LinkManager",
                        "handlePassiveEndpointSuccessPaired, deviceInfo.getAdvertiseType() == ONetAdvertiseSetting.ADVERTISE_TYPE_SENSELESS");
                    SenselessConnectionManager.getInstance().setPairSuccess(
                        HexUtils2.bytesToHex(deviceInfo.getDeviceId()), System.currentTimeMillis());
                }
                DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
                // Refreshes the stored device record, then stores a LinkInfo whose connection type
                // is the paired type, keyed by the raw device id bytes.
                deviceManager.updateDeviceInfo(deviceManager.getDeviceKey(deviceInfo), deviceInfo);
                LinkInfo linkInfo = new LinkInfo();
                linkInfo.connectionType = deviceInfo.getPairedType();
                linkInfo.updateFromDeviceInfo(deviceInfo);
                linkManager.linkInfoManager.addLinkInfoByBytes(deviceInfo.getDeviceId(), linkInfo);
            }

            callbackDispatcher.dispatchCallbacks(notifyResultProcessor, clientId, "onPairSuccess", false,
                                                 new ONetInternalDevice<>(deviceInfo).convertToParent(), new Bundle());
        }

        @Override
        public int onRequestAuthenticate(DeviceInfo deviceInfo, AuthenticateMessage message) {
            AppUtils.logVerbose(TAG, this + "onRequestAuthenticate() advType=ONetConstants.ONET_ADV_APP,isValid=" + isValid);

            if (! this.isValid) {
                return 0;
            }

            // Both the invalid and the valid path return 0; the dispatched callbacks cannot change
            // the result.
            int ret = 0;
            callbackDispatcher.dispatchCallbacks(notifyResultProcessor, clientId, "onRequestAuthenticate", false,
                                                 new ONetInternalDevice<>(deviceInfo).convertToParent(), new ONetAuthenticateMessage(message));

            return ret;
        }

        @Override
        public int onRequestConnect(DeviceInfo deviceInfo, ConnectMessage connectMessage) {
            // Copies the fields into locals once, so the check and the dispatch below use the same
            // values.
            boolean isValid = this.isValid;
            int clientId = this.clientId;
            AppUtils.logVerbose(TAG, "doRequestConnect(), isValid=" + isValid);
            if (isValid) {
                // A tag is required to find the stored device; without one the request is only
                // logged and nothing is dispatched.
                if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getTag())) {
                    DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
                    // Reusing the stored device keeps its identity and refreshes only its info; a
                    // device not yet known is created from the info.
                    ONetInternalDevice device = deviceManager.findDeviceByTag(deviceInfo.getTag());
                    if (device != null) {
                        AppUtils.logDebug(TAG, "doRequestConnect update deviceInfo");
                        device.setDeviceInfo(deviceInfo);
                    } else {
                        AppUtils.logDebug(TAG, "doRequestConnect create new device");
                        device = new ONetInternalDevice<>();
                        device.setDeviceInfo(deviceInfo);
                    }
                    AppUtils.logDebug(TAG, "doRequestConnect PairState=" + deviceInfo.getPairState() + ",deviceInfo=" + deviceInfo);
                    deviceManager.addNearbyDevice2(device);
                    // Kept so confirmConnectRequest can still resolve this device when the client
                    // passes back a plain ONetDevice that DeviceManager cannot match.
                    cachedInterDevice = device;
                    callbackDispatcher.dispatchCallbacks(notifyResultProcessor, clientId, "onRequestConnect", false,
                                                         device.convertToParent(), new ONetConnectMessage(connectMessage));
                } else {
                    AppUtils.logWarn(TAG, "doRequestConnect(), deviceInfo is null or tag is empty!");
                }
            }
            return 0;
        }
    }

    /**
     * The ability callback gets onAdvertiseStopped while still valid, so its listener and client
     * hear the stop. Only then is it invalidated, since invalidating first would turn that call
     * into a no-op. The SDK callback is only invalidated and its client hears nothing here.
     */
    public final void resetCallbacks() {
        // reset old callbacks
        if (abilityCallback != null) {
            abilityCallback.onAdvertiseStopped(null);
            abilityCallback.setValid(false);
        }
        if (sdkCallback != null) {
            sdkCallback.setValid(false);
        }
    }

    public final boolean startAbilityAdvertise2(AbilityQuerySetting abilityQuery, byte[] advData, byte[] accountData, android.os.IInterface appCallback) {
        // Reads the query before anything else, so a null abilityQuery throws here rather than
        // reaching the callback.
        int parabilityType = abilityQuery.mQueryType;
        long timeMills = abilityQuery.mDurationMillsecs;
        int scanType = abilityQuery.mScanType;
        AppUtils.logVerbose(TAG, "ONET_TRACK, startAbilityAdvertise() 4 parameters parabilityType=" + parabilityType + ", timeMills=" + timeMills + ", getCurrentState=" + JaltaLioMachine.getInstance().getCurrentState());
        AppUtils.logVerbose(TAG, "startAbilityAdvertise() 4 parameters advData=" + DebugFormatter.formatBytes(advData) + ", accountData=" + DebugFormatter.formatBytes(accountData));
        int advType;
        // Query types 1 and 2 become query advertising (2); every other value, e.g. 0, becomes
        // response advertising (3).
        if (parabilityType == 2 || parabilityType == 1) {
            advType = 2;
        } else {
            advType = 3;
        }
        if (!JaltaLioMachine.getInstance().isAdvertiseEnable()) {
            AppUtils.logVerbose(TAG, "startAbilityAdvertise() 4 parameters !isAdvertiseEnable");
            return false;
        }
        // A running app advertise blocks any ability advertise.
        if (JaltaLioMachine.getInstance().isAppJaltaLio()) {
            // 已经在广播
            AppUtils.logVerbose(TAG, "ONET_TRACK, startAbilityAdvertise() 4 parameters app is advertsing! reject onet adv!");
            return false;
        } else {
            // A response is not sent again while one is already running, whether the state machine
            // or the discovery state (3) says so.
            if (advType == 3 && (JaltaLioMachine.getInstance().isResponseJaltaLio() || DiscoveryStateLiveData.getInstance().getState() == 3)) {
                // 已经在做广播回应, 不用再重复发
                AppUtils.logVerbose(TAG, "startAbilityAdvertise() is already responsing!");
                return false;
            }
        }

        AppUtils.logVerbose(TAG, "startAbilityAdvertise() 4 parameters advData=" + DebugFormatter.formatBytes(advData) + ",accountData=" + DebugFormatter.formatBytes(accountData));

        // create advset
        AppUtils.logDebug(TAG, "getAdvertiseSetting:scanType=" + scanType);
        AdvertiseSetting.Builder builder = new AdvertiseSetting.Builder();
        // If any setter throws IllegalArgumentException it is only logged, and build() still runs
        // with the values set before it.
        try {
            // The duration is cast to int, so values beyond the int range wrap.
            builder.setAdvertiseType(1).setConnectType(55).setScanType(scanType).setModelId(HexUtils2.hexToBytes("2B1488"))
                   .setDurationMillis((int) timeMills).setGoIntent((byte) 15).setMajor(8).setKeyType(2)
                   .setAdditionData(AdvAdditionDataType.ABILITY, advData);
            builder.setAdvertiseMode(1);
            // Account data is optional; startAbilityQueryAdvertise passes none.
            if (accountData != null) {
                builder.setAdditionData(AdvAdditionDataType.ACCOUNT, accountData);
            }
        } catch (IllegalArgumentException e) {
            AppUtils.logError(TAG, "getAdvertiseSetting: IllegalArgumentException, e=" + e.getLocalizedMessage());
        }
        AdvertiseSetting afAdvSetting = builder.build();
        AppUtils.logVerbose(TAG, "startAbilityAdvertise() 4 parameters, afAdvSetting.accountData=" + DebugFormatter.formatBytes(afAdvSetting.getAdditionData(AdvAdditionDataType.ACCOUNT)));
        AppUtils.logVerbose(TAG, "startAbilityAdvertise() 4 parameters, afAdvSetting.getAdditionData=" + afAdvSetting.getAdditionData().length);

        // 重置回调
        resetCallbacks();

        // Created after resetCallbacks so the reset cannot invalidate the new callback.
        abilityCallback = new ONetAbilityAdvCallback(abilityQuery.mClientId, advType, appCallback, abilityQuery);


        AppUtils.logVerbose(TAG, "startAbilityAdvertise() mONetAbilityAdvCallback=" + abilityCallback);

        // Advertise
        boolean ret = false;
        // When not inited it returns false without telling appCallback or the client, although the
        // callbacks have already been replaced.
        if (isInited) {
            AppUtils.logVerbose(TAG, "startAbilityAdvertise() 4 parameters mONetAbilityAdvCallback=" + abilityCallback);
            ret = ONetAccessoryManager.getInstance().startPeripheralAdvertise(afAdvSetting, abilityCallback);
            // The state is set right after the start request, whatever the request returned.
            DiscoveryStateLiveData.getInstance().setState(advType);

            // Recorded with client id 0, which is the id stopAbilityAdvertise2 checks before
            // clearing the snapshot.
            storeAdvRecoveryOption(advData, System.currentTimeMillis(), appCallback, abilityQuery, null, 0, null, advType);

            return ret;
        } else {
            AppUtils.logInfo(TAG, "startAdv() not isInited");
            return false;
        }
    }

    /**
     * Stops the peripheral only while a response, query or senseless advertise is running; no
     * client callbacks are dispatched directly here.
     */
    public final void stopAbilityAdvertise2() {
        boolean isResponseJaltaLio = JaltaLioMachine.getInstance().isResponseJaltaLio();
        boolean isQueryJaltaLio = JaltaLioMachine.getInstance().isQueryJaltaLio();
        boolean isSenselessJaltaLio = JaltaLioMachine.getInstance().isSenselessJaltaLio();

        AppUtils.logVerbose(TAG, "ONET_TRACK, stopAbilityAdvertise() isResponseJaltaLio=" + isResponseJaltaLio +
                                 ",isQueryJaltaLio=" + isQueryJaltaLio +
                                 ",isSenselessJaltaLio=" + isSenselessJaltaLio);

        if (isResponseJaltaLio || isQueryJaltaLio || isSenselessJaltaLio) {
            ONetAccessoryManager.getInstance().stopPeripheralAdvertise();
            DiscoveryStateLiveData.getInstance().setState(0);

            // Client id 0 marks a snapshot written by an ability start.
            if (recoveryOption != null && recoveryOption.clientId == 0) {
                recoveryOption.jaltaLio = 0;
            }
        }
    }

    /**
     * Reuses the single snapshot object and overwrites every field, so nothing from an earlier
     * start survives; deviceId is always reset to null.
     */
    public final void storeAdvRecoveryOption(byte[] advData, long startTime, IInterface callback, AbilityQuerySetting queryData,
                                        IONetAdvertiseCallback oNetAdvCb, int clientId, ONetAdvertiseSetting advSetting, int jaltaLio) {
        if (null == recoveryOption) {
            recoveryOption = new AdvRecoveryOption();
        }
        recoveryOption.advData = advData;
        recoveryOption.deviceId = null;
        recoveryOption.startAdvTime = startTime;
        recoveryOption.callback = callback;
        recoveryOption.queryData = queryData;
        recoveryOption.ioNetAdvertiseCallback = oNetAdvCb;
        recoveryOption.clientId = clientId;
        recoveryOption.advSetting = advSetting;
        recoveryOption.jaltaLio = jaltaLio;

        AppUtils.logDebug(TAG, "storeAdvRecoveryOption: option=" + recoveryOption.toString());
    }

    public final boolean startAbilityQueryAdvertise(AbilityQuerySetting abilityQuery, byte[] advData, String extraInfo) {
        // Query advertising always gets a new watch listener as its callback and no account data.
        return startAbilityAdvertise2(abilityQuery, advData, null, new AbilityAdvertiseHelper.AbilityQueryWatchListener());
    }

    /**
     * Finds the internal device behind the given ONetDevice and answers its pending connect
     * request asynchronously with the chosen pair mode.
     */
    public final void confirmConnectRequest(ONetDevice oNetDevice, int pairMode) {
        AppUtils.logInfo(TAG, "confirmConnectRequest");

        if (null == oNetDevice) {
            AppUtils.logError(TAG, "oNetDevice is null!");
            return;
        }

        final ONetInternalDevice oNetInternalDevice;
        // A plain ONetDevice is resolved by tag, then by dvd, then by comparison with the cached
        // requesting device; if all three fail it returns without answering.
        if (!(oNetDevice instanceof ONetInternalDevice)) {
            DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
            ONetInternalDevice findInnerDevice = deviceManager.findDeviceByTag(oNetDevice.getTag());
            if (findInnerDevice == null) {
                findInnerDevice = deviceManager.findDeviceByDvd(oNetDevice.getDvd());
                if (findInnerDevice == null) {
                    if (oNetDevice.isSameDeviceWith(cachedInterDevice)) {
                        findInnerDevice = cachedInterDevice;
                    } else {
                        AppUtils.logError(TAG, "device info not found for tag:" + DebugFormatter.formatString(oNetDevice.getTag()) + "，And cachedInterDevice not same!");
                        return;
                    }
                }
            }
            oNetInternalDevice = findInnerDevice;
        } else {
            oNetInternalDevice = (ONetInternalDevice) oNetDevice;
        }

        AppUtils.logDebug(TAG, "confirmConnectRequest: device=" + oNetInternalDevice);

        Object deviceInfo = oNetInternalDevice.getDeviceInfo();

        // The answer needs the underlying DeviceInfo; a device holding any other payload is
        // rejected.
        if (!(deviceInfo instanceof DeviceInfo)) {
            AppUtils.logError(TAG, "device type not right:" + deviceInfo);
            return;
        }

        AppUtils.logInfo(TAG, "confirmConnectRequest PairState=" + ((DeviceInfo) deviceInfo).getPairState() + ",deviceInfo=" + deviceInfo);

        ONetAccessoryManager accessoryManager = ONetAccessoryManager.getInstance();
        try {
            if (false) {
                throw (SdkUnsupportedException) null;
            }
            // The response itself happens in ResponseConnectCallback, once PeripheralManager
            // finishes initializing with the device info and pair mode.
            PeripheralManager.getInstance().initAsync(AppContext.getContext(),
                new ResponseConnectCallback(accessoryManager, (DeviceInfo) deviceInfo, pairMode));
        } catch (SdkUnsupportedException e) {
            AppUtils.logError("AccessoryManager", "responsePeripheralConnect exception, e=" + e.getMessage());
        }

        // Cleared after every attempt that gets this far, including one whose init threw; the
        // early returns above leave the cached device in place.
        cachedInterDevice = null;
    }
}
