/*
 * Builds the airplane-mode and unlock statuses and registers each one as soon as it is
 * constructed, so creating the factory starts observation. Holder creates one shared instance when
 * the Holder class is first initialized, relying on Java's class initialization for lazy, one-time
 * construction.
 */
package status;

import app.codec.AppContext;
import app.debug.AppUtils;
import com.oplus.onet.status.UnlockStatus;

import java.util.ArrayList;

public final class StatusFactory {
    public ArrayList<Status> statuses;

    public StatusFactory() {
        this.statuses = new ArrayList<Status>();
        AppUtils.logDebug("StatusFactory", "produce()");
        AppContext.getContext();
        this.statuses.add(new AirplaneModeStatus());
        this.statuses.add(new UnlockStatus(AppContext.getContext()));
        AppUtils.logDebug("StatusFactory", "AirplaneModeStatus_UnlockStatus");
        for (final Status status : this.statuses) {
            if (status != null) {
                status.register();
            }
        }
    }

    public static final class Holder {
        public static final StatusFactory INSTANCE;

        static {
            INSTANCE = new StatusFactory();
        }
    }
}
