/*
 * Runs Wi-Fi P2P operations one at a time on its own HandlerThread. sendTask turns each task into
 * a Message coded by the task's type. handleMessage then dispatches it to an internal connect,
 * remove-group or discover method, which stores the caller's callback, sets a status on the
 * P2pGroupManager and calls WifiP2pManager with a result listener. Broadcasts and channel
 * callbacks use the same looper, so they share that thread with the tasks. init must run before
 * tasks are handled, since it creates the channel and the task queue.
 */
package onet.p2p;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.codec.AppContext;
import app.debug.AppUtils;

import com.oplus.onet.link.wifip2p.P2pBroadcastReceiver;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Objects;

import p2p.task.ConnectTask;
import p2p.task.DiscoverPeersTask;
import p2p.task.RemoveGroupTask;
import p2p.task.Task;
import p2p.task.TaskManager;

public final class ONetP2pManager implements P2pGroupManager.GroupListener, Handler.Callback {
    static final String TAG = "ONetP2pManager";
    public P2pBroadcastReceiver broadcastReceiver;
    /**
     * Holds the most recent discovery callback; each new discovery replaces it.
     */
    public volatile DiscoveryCallback discoverListener;
    public P2pGroupManager eventHandler;
    public Handler handler;
    public volatile ActionCallback removeGroupListener;
    public StateCallback callback;
    public Context context;
    public WifiP2pManager.Channel channel;
    public WifiP2pManager p2pManager;
    public ArrayList<ConnectTask.ConnectForwarder> pendingTasks = new ArrayList<>();
    /**
     * Created by init and null until init succeeds; clear and message codes 1 and 2 dereference
     * it.
     */
    public TaskManager taskQueue;
    public WifiManager wifiManager;

    public ONetP2pManager() {
        HandlerThread handlerThread = new HandlerThread("ONetP2pManager");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // getLooper returns null if the thread is no longer alive, in which case work falls back
        // to the main looper.
        if (looper != null) {
            this.handler = new Handler(looper, this);
        } else {
            this.handler = new Handler(Looper.getMainLooper(), this);
        }
        this.eventHandler = new P2pGroupManager(this);
        this.broadcastReceiver = new P2pBroadcastReceiver(this.eventHandler);
        this.context = AppContext.getContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.p2p.STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.p2p.PEERS_CHANGED");
        intentFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED");
        intentFilter.addAction("android.net.wifi.p2p.DISCOVERY_STATE_CHANGE");
        intentFilter.addAction("com.oplus.P2P_FAIL_EVENT");
        // Passing handler as the scheduler makes onReceive run on the worker thread, the same
        // thread that handles task messages.
        this.context.registerReceiver(this.broadcastReceiver, intentFilter, null, this.handler);
        // These keys name the Wi-Fi P2P and Wi-Fi services; either result may be null, which init
        // checks.
        this.p2pManager = (WifiP2pManager) this.context.getSystemService("wifip2p");
        this.wifiManager = (WifiManager) this.context.getSystemService("wifi");
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService("connectivity");
        Objects.requireNonNull(this.broadcastReceiver);
    }

    private void connectMacInternal(WifiP2pConfig wifiP2pConfig, ConnectTask.ConnectForwarder connectForwarder) {
        AppUtils.logDebug(TAG, "QRTrack connectMacInternal");
        // The forwarder is recorded before connect is called, so it is already stored when the
        // framework answers on this thread.
        this.pendingTasks.add(connectForwarder);
        this.eventHandler.setStatus(7);
        this.p2pManager.connect(this.channel, wifiP2pConfig, new ConnectMacListener(this));
    }

    private void connectSsdInternal(WifiP2pConfig wifiP2pConfig, ConnectTask.ConnectForwarder connectForwarder) {
        AppUtils.logDebug(TAG, "QRTrack connectSsdInternal");
        this.pendingTasks.add(connectForwarder);
        this.eventHandler.setStatus(2);
        this.p2pManager.connect(this.channel, wifiP2pConfig, new ConnectSsdListener(this));
    }

    private void discoverPeersInternal(DiscoveryCallback discoveryCallback) {
        this.discoverListener = discoveryCallback;
        this.eventHandler.setStatus(5);
        AppUtils.logDebug(TAG, "QRTrack p2pDiscoverPeers");
        this.p2pManager.discoverPeers(this.channel, new DiscoverPeersListener(this));
    }

    private void removeGroupInternal(ActionCallback actionCallback) {
        AppUtils.logDebug(TAG, "QRTrack removeGroupInternal");
        this.removeGroupListener = actionCallback;
        this.eventHandler.setStatus(3);
        this.p2pManager.removeGroup(this.channel, new RemoveGroupListener(this));
    }

    /**
     * Resets the queue status to 0 and drops queued tasks. It then removes every pending handler
     * message, including timeout and next-task messages, before posting a GroupCallbackTask with
     * 0. Any exception is logged rather than rethrown.
     */
    public final synchronized void clear() {
        AppUtils.logDebug(TAG, "QRTrack clear OnetP2pManager");
        TaskManager taskManager = this.taskQueue;
        taskManager.status = 0;
        AppUtils.logDebug("P2pTaskManager", "clearTasks  size is : " + taskManager.queue.size());
        taskManager.queue.clear();
        try {
            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
            }
            this.handler.post(new GroupCallbackTask(this, 0));
        } catch (Exception e) {
            String str = TAG;
            AppUtils.logError(str, "clear err" + e.getLocalizedMessage());
        }
    }

    public final synchronized void init(StateCallback stateCallback) {
        AppUtils.logDebug(TAG, "ONetP2pManager init ");
        this.callback = stateCallback;
        // Without either service, the channel and task queue stay as they were, which on a first
        // call means null, though the callback is still stored.
        if (this.p2pManager == null || this.wifiManager == null) {
            AppUtils.logError(TAG, "init failed with unknown reason");
        } else {
            WifiP2pManager.Channel channel = this.channel;
            // A channel from an earlier init is closed first, so repeated init leaves only one
            // channel open.
            if (channel != null) {
                channel.close();
            }
            // The channel uses the worker looper, so WifiP2pManager listener callbacks run on the
            // same thread as handleMessage, and eventHandler gets channel-disconnect notices.
            this.channel = this.p2pManager.initialize(this.context, this.handler.getLooper(), this.eventHandler);
            this.taskQueue = new TaskManager(this);
        }
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        // Code 1 is a task timeout and resets status to 0 before running the next task, and code 2
        // just runs the next task. Codes 3 to 6 carry a task in obj whose class must match the
        // code; for example, code 4 must hold a ConnectTask or the cast throws. Unknown codes are
        // consumed silently.
        switch (message.what) {
            case 1:
                AppUtils.logDebug(TAG, "timeout occurs, try to execute next task");
                TaskManager taskManager = this.taskQueue;
                taskManager.status = 0;
                taskManager.executeNext();
                return true;
            case 2:
                this.taskQueue.executeNext();
                return true;
            case 3: {
                ConnectTask connectTask = (ConnectTask) message.obj;
                connectSsdInternal(connectTask.config, connectTask.connectForwarder);
                return true;
            }
            case 4: {
                ConnectTask connectTask = (ConnectTask) message.obj;
                connectMacInternal(connectTask.config, connectTask.connectForwarder);
                return true;
            }
            case 5:
                removeGroupInternal(((RemoveGroupTask) message.obj).forwarder);
                return true;
            case 6:
                discoverPeersInternal(((DiscoverPeersTask) message.obj).discoverForwarder);
                return true;
            default:
                return true;
        }
    }

    @SuppressLint("MissingPermission")
    public final void requestGroupInfo(WifiP2pManager.GroupInfoListener listener) {
        AppUtils.logDebug(TAG, "QRTrack requestGroupInfo");
        this.p2pManager.requestGroupInfo(this.channel, listener);
    }

    @Override // onet.p2p.P2pGroupManager.GroupListener
    public final void sendTask(Task task) {
        // A null task becomes a plain run-next message with code 2.
        if (task == null) {
            String str = TAG;
            AppUtils.logDebug(str, "task is null , execute task");
            this.handler.sendEmptyMessage(2);
            return;
        }
        Message obtain = Message.obtain();
        obtain.obj = task;
        // The task's type becomes the message code, so only types 3 to 6 start an operation, while
        // 1 or 2 would act as timeout or next-task signals.
        obtain.what = task.type;
        this.handler.sendMessage(obtain);
    }

    public interface StateCallback {
        public abstract void onStateChanged(int i);
    }

    public interface ActionCallback {
        public abstract void onFailure(int reason);

        public abstract void onSuccess();
    }

    public interface ConnectCallback {
        public abstract void onConnected(String defaultText, InetAddress inetAddress);

        public abstract void onFailure(int reason);

        public abstract void onStatus(int status);
    }

    public interface DiscoveryCallback {
        public abstract void onFailure(int reason);

        public abstract void onGroupState(boolean state);

        public abstract void onPeersFound(WifiP2pDeviceList deviceList);

        public abstract void onSuccess();
    }

    public interface ListenerTag {
    }

    /**
     * Maps a WifiP2pManager failure reason to text and logs it as an error. For example, reason 2
     * with message "connect failed" logs "connect failed,code: 2 (BUSY: ...)", reason 0 keeps the
     * default ERROR text, and any reason other than 0 to 3 gets "unknown case".
     */
    public static void logFailure(ONetP2pManager oNetP2pManager, int reason, String message) {
        Objects.requireNonNull(oNetP2pManager);
        String str = "ERROR: Indicates that the operation failed due to an internal error.";
        if (reason != 0) {
            if (reason == 1) {
                str = "P2P_UNSUPPORTED: Indicates that the operation failed because p2p is unsupported on the device.";
            } else if (reason == 2) {
                str = "BUSY: Indicates that the operation failed because the framework is busy and unable to service the request";
            } else if (reason != 3) {
                str = "unknown case";
            } else {
                str = "NO_SERVICE_REQUESTS: Indicates that the discoverServices failed because no service requests are added. Use addServiceRequest to add a service";
            }
        }
        String str2 = TAG;
        AppUtils.logError(str2, message + ",code: " + reason + " (" + str + ")");
    }
}
