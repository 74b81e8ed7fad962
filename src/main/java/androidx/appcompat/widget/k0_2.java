package androidx.appcompat.widget;

import com.oplus.onet.dbr.DbrEventTask2;
import com.oplus.onet.manager.ONetAccessoryManager;
import com.oplus.onet.manager.PeripheralCallback;

import app.codec.AppContext;
import onet.p2p.ONetP2pManager;
import event.TrackEvent;
import app.debug.AppUtils;

/**
 * The app's own merged Runnable (not androidx): the kind picks the work done on the target.
 * Kind 3: the Wi-Fi P2P framework dropped the channel of the ONetP2pManager target: open it again
 * with the same state callback.
 * Kind 4: the peripheral service was released; initialise the peripheral manager again with the
 * PeripheralCallback target, the same way start-up does.
 * Kind 6: send the TrackEvent target (EventTracker.trackEvent, on the OplusTrack work thread).
 */
public final class k0_2 implements Runnable {
    private static final String TAG = "k0_2";

    public final Object target;
    public final int kind;

    public k0_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                ONetP2pManager manager = (ONetP2pManager) target;
                manager.init(manager.callback);
                return;
            }
            case 4:
                new DbrEventTask2(ONetAccessoryManager.getInstance(), AppContext.getContext(),
                        (PeripheralCallback) target, 2).run();
                return;
            case 6: {
                TrackEvent event = (TrackEvent) target;
                // A refused or failed insert is only logged; the event is not retried.
                try {
                    if (event.send() == null) {
                        AppUtils.logWarn("OplusTrack", "event not accepted: " + event.eventId);
                    }
                } catch (Exception e) {
                    AppUtils.logErrorThrowable("OplusTrack", "insert exception", e);
                }
                return;
            }
            default:
                AppUtils.logError(TAG, "run() unknown kind=" + kind);
                return;
        }
    }
}
