package androidx.emoji2.text;

import android.content.Context;
import android.content.Intent;

import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.external.ConnectTask;
import com.oplus.onet.external.OafRequest;
import com.oplus.onet.external.RequestManager;
import com.oplus.onet.external.RequestWrapper;

import app.debug.AppUtils;
import event.TrackEvent;
import tracking.ChattyEventTracker;
import util.ByteArrayUtils;

/**
 * The app's own merged Runnable (not androidx's): the kind picks the work done on the three
 * arguments.
 * Kind 2: an AP connect request of the accessory service (ApConnectReceiver): the device named by
 * the intent is kept by its IP address, with the connect task that also serves its retries, and
 * connected.
 * Kind 3: an OplusTrack event the fire wall rejected goes to ChattyEventTracker.
 */
public final class e_2 implements Runnable {
    private static final String TAG = "e_2";

    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public e_2(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                RequestManager manager = (RequestManager) target;
                Context context = (Context) first;
                Intent intent = (Intent) second;
                OafRequest request = manager.requestManager;
                if (request == null) {
                    AppUtils.logError("RequestManager", "It's not initialized");
                    return;
                }
                // An invalid intent was already reported by createDeviceFromIntent.
                ONetDevice device = request.createDeviceFromIntent(intent);
                if (device == null) {
                    return;
                }
                String ipAddress = ByteArrayUtils.getStringExtra(intent, "extra_provider_ip");
                ConnectTask connectTask = new ConnectTask(request, device, context, 0);
                synchronized (request.requestMap) {
                    request.requestMap.put(ipAddress, new RequestWrapper(device, ipAddress, connectTask));
                }
                connectTask.run();
                return;
            }
            case 3:
                ((ChattyEventTracker) target).handle((Context) first, (TrackEvent) second);
                return;
            default:
                AppUtils.logError(TAG, "run() unknown kind=" + kind);
                return;
        }
    }
}
