/*
 * Singleton client that binds to the accessory scan service, takes the OOBK sub-service from it,
 * forwards OOBK negotiation and setup requests, and relays the service's callbacks to one
 * app-supplied IOOBKCallback. init blocks for up to nine seconds until onSubServiceConnected
 * stores the service and calls notifyAll. initAsync instead queues a ManagerCallbackWrapper, which
 * is told of connection or failure later. Request methods read the volatile mService once, so a
 * concurrent disconnect makes them return false. release unregisters the listener, unbinds and
 * drops queued callbacks.
 */
package com.heytap.accessory.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.heytap.accessory.api.IDiscoveryNativeService;
import com.heytap.accessory.api.IOOBKAidlCallback;
import com.heytap.accessory.api.IOOBKService;
import com.heytap.accessory.logging.SdkLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class OOBKManager extends BaseManager {
    private static final String TAG = "OOBKManager";
    /**
     * Prepended in getPackageName, so a package "com.example" is reported as "oobk_com.example".
     */
    private static final String PREFIX = "oobk_";

    /**
     * Null until onSubServiceConnected sets it; cleared again on disconnect and release.
     */
    private volatile IOOBKService mService;
    private Context mContext;
    private String mPackageName;

    private static volatile OOBKManager sInstance;
    /**
     * Wrappers queued by initAsync; guarded by its own monitor rather than by this.
     */
    private final Set<ManagerCallbackWrapper> mManagerCallbackSet = new HashSet<>();

    /**
     * One stub instance is kept so that register and unregister receive the same listener object.
     */
    private OOBKAidlCallbackStub mCallbackStub = new OOBKAidlCallbackStub();
    private volatile IOOBKCallback mOobkCallback;

    /**
     * Receives calls from the service; each method reads the volatile callback at call time and
     * only logs a warning when none has been set.
     */
    public class OOBKAidlCallbackStub extends IOOBKAidlCallback.Stub {

        private OOBKAidlCallbackStub() {
        }

        @Override
        public void onOOBKNegoReceived(byte[] peer) {
            if (mOobkCallback != null) {
                mOobkCallback.onOOBKNegoReceived(peer);
            } else {
                SdkLog.w(TAG,"onOOBKNegoReceived failed, IOOBKCallback is null");
            }
        }

        @Override
        public void onOOBKReady() {
            if (mOobkCallback != null) {
                mOobkCallback.onOOBKReady();
            } else {
                SdkLog.w(TAG, "onOOBKReady failed, IOOBKCallback is null");
            }
        }
    }

    private OOBKManager() {
    }

    /**
     * The boolean only says whether binding started; the service itself arrives later through
     * onSubServiceConnected. The intent asks for sub-service 4.
     */
    private boolean bindService(Context context) {
        if (mService != null) {
            SdkLog.i(TAG, "already bind service");
            return true;
        }

        Intent intent = new Intent("com.heytap.accessory.ScanService");
        intent.setPackage("com.heytap.accessory");
        intent.putExtra("KEY_SUB_SERVICE", 4);
        return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Synchronized so that wait releases this monitor, letting onSubServiceConnected enter
     * synchronized(this) and call notifyAll. A timeout after 9000 ms or an interrupt falls
     * through, and the result then depends only on whether mService was set.
     */
    private synchronized boolean bindServiceSync(Context context) {
        long bindTime = System.currentTimeMillis();
        boolean ok = bindService(context);
        if (!ok) {
            SdkLog.e(TAG, "bindServiceSync failed");
            return false;
        }

        try {
            wait(9 * 1000L);
        } catch (InterruptedException e) {
            SdkLog.e(TAG, "bindServiceSync failed, InterruptedException: " + e.getMessage());
            e.printStackTrace();
        } finally {
            SdkLog.i(TAG, "bind service cost: " + (System.currentTimeMillis() - bindTime));
        }

        return this.mService != null;
    }

    @Override
    public String getPackageName() {
        return PREFIX + mPackageName;
    }

    /**
     * Double-checked locking; the second null check inside the lock stops two racing threads from
     * each creating an instance.
     */
    public static OOBKManager getInstance() {
        if (sInstance == null) {
            synchronized (OOBKManager.class) {
                if (sInstance == null) {
                    sInstance = new OOBKManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onSubBindService(Context context) {
        bindServiceSync(context);
    }

    /**
     * When already connected, it only re-registers the stub with the new callback in place.
     * Otherwise it stores the application context and blocks in bindServiceSync, returning false
     * on bind failure or timeout.
     */
    public synchronized boolean init(Context context, IOOBKCallback callback) throws RemoteException {
        SdkLog.i(TAG, "init");
        if (mOobkCallback != callback) {
            mOobkCallback = callback;
        }
        if (mService != null) {
            mService.registerOOBKListener(mCallbackStub);
            return true;
        }
        mContext = context.getApplicationContext();
        initAFMAccessory(mContext);
        mPackageName = mContext.getPackageName();
        if (!bindServiceSync(mContext)) {
            return false;
        }
        if (this.mService == null) {
            SdkLog.w(TAG, "bind service failed.");
            return false;
        }
        return true;
    }

    /**
     * Never blocks. When already connected it calls onInited at once. Otherwise the wrapper is
     * queued before binding, so the later connect notification can find it.
     */
    public void initAsync(Context context, IOOBKCallback oobckBrcallback ,final IManagerCallback callback) {
        SdkLog.i(TAG, "initAsync");
        if (mOobkCallback != oobckBrcallback) {
            mOobkCallback = oobckBrcallback;
        }
        if (mService != null) {
            callback.onInited();
            return;
        }
        mContext = context.getApplicationContext();
        initAFMAccessory(mContext);
        mPackageName = mContext.getPackageName();
        ManagerCallbackWrapper wrapper = new ManagerCallbackWrapper(false, callback);
        synchronized (mManagerCallbackSet) {
            mManagerCallbackSet.add(wrapper);
        }
        if (!bindService(mContext)) {
            SdkLog.e(TAG, "initAsync, bind ScanService failed");
            // Reports onConnectFailed to every queued wrapper, including this one, and empties the
            // queue.
            onSubServiceDisconnected();
        }
    }

    @Override
    public void onSubServiceConnected(IDiscoveryNativeService nativeService) {
        SdkLog.i(TAG, "onSubServiceConnected");
        // notifyAll runs even when getOOBKService returns null, so a waiting init returns promptly
        // with false instead of waiting out the timeout.
        synchronized (this) {
            try {
                this.mService = nativeService.getOOBKService();
                if (this.mService != null) {
                    this.mService.registerOOBKListener(mCallbackStub);
                }
                this.notifyAll();
            } catch (RemoteException e) {
                SdkLog.w(TAG,"", e);
            }
        }
        // Only wrappers not yet marked connected are notified. They stay in the set, so a later
        // reconnect does not call onInited on them twice. Callbacks run after the lock is
        // released.
        List<IManagerCallback> list = new ArrayList<IManagerCallback>();
        synchronized (mManagerCallbackSet) {
            list = mManagerCallbackSet.stream()
                    .filter(OOBKManager::markConnected)
                    .map(OOBKManager::getCallback)
                    .collect(Collectors.toList());
        }
        list.forEach(IManagerCallback::onInited);
    }

    @Override
    public void onSubServiceDisconnected() {
        // Every queued wrapper gets onConnectFailed, whether or not it was connected, and the set
        // is cleared so each is notified once.
        this.mService = null;
        List<IManagerCallback> list = Collections.emptyList();
        synchronized (mManagerCallbackSet) {
            list = mManagerCallbackSet.stream().map(OOBKManager::getDisconnectCallback)
                    .collect(Collectors.toList());
            mManagerCallbackSet.clear();
        }
        list.forEach(IManagerCallback::onConnectFailed);
    }

    public synchronized void release(Context context) {
        release();
    }

    /**
     * send oobk nego.
     *
     * @param type nego type
     * @param data data for nego
     * @return true for success, false for error.
     */
    public boolean sendOOBKNego(int type, byte[] data) {
        // Copied to a local so a disconnect between the null check and the call cannot cause a
        // null dereference.
        IOOBKService service = mService;
        if (service == null) {
            return false;
        }
        try {
            service.sendOOBKNego(type, data);
        } catch (RemoteException e) {
            SdkLog.w(TAG,"", e);
            return false;
        }
        return true;
    }

    /**
     * setup oobk
     *
     * @param oobk oobk data
     * @return true for success, false for error.
     */
    public boolean setupOOBK(byte[] oobk) {
        IOOBKService service = mService;
        if (service == null) {
            return false;
        }
        try {
            service.setupOOBK(oobk);
        } catch (RemoteException e) {
            SdkLog.w(TAG,"", e);
            return false;
        }
        return true;
    }

    /**
     * Unregisters before unbinding, while the binder is still usable. Clearing mContext makes a
     * second release skip unbindService.
     */
    public synchronized void release() {
        SdkLog.i(TAG, "release");
        try {
            if (mService != null) {
                mService.unregisterOOBKListener(mCallbackStub);
            }
            if (mContext != null) {
                mContext.unbindService(this);
            }
            this.mService = null;
            this.mContext = null;
            synchronized (mManagerCallbackSet) {
                mManagerCallbackSet.clear();
            }
        } catch (RemoteException e) {
            SdkLog.e(TAG, "release error", e);
        }
    }

    /**
     * Sends with type 0.
     */
    public boolean sendOOBKNego(byte[] data) {
        return sendOOBKNego(0, data);
    }

    // Marks the wrapper as connected; true only the first time.
    private static boolean markConnected(ManagerCallbackWrapper wrapper) {
        // A fresh wrapper gives true and is flagged; every later call on it gives false.
        boolean firstConnection = !wrapper.mConnected;
        wrapper.mConnected = true;
        return firstConnection;
    }

    private static IManagerCallback getCallback(ManagerCallbackWrapper wrapper) {
        return getWrapperCallback(wrapper);
    }

    private static IManagerCallback getDisconnectCallback(ManagerCallbackWrapper wrapper) {
        return getWrapperCallback(wrapper);
    }

    private static IManagerCallback getWrapperCallback(ManagerCallbackWrapper wrapper) {
        return wrapper.mCallback;
    }
}
