/*
 * Watches the global airplane_mode_on setting and can be switched on and off as a Status. The
 * outer class extends ContentObserver, but it registers its inner AirplaneModeObserver with the
 * content resolver. That observer filters notifications down to the airplane-mode URI and hands
 * the work to a background executor. A registered flag makes repeated register or unregister calls
 * log and return without touching the resolver.
 */
package status;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.codec.AppContext;
import app.codec.BackgroundExecutor;
import app.debug.AppUtils;

public final class AirplaneModeStatus extends ContentObserver implements Status {
    public boolean registered;

    public AirplaneModeObserver observer;
    public Uri airplaneModeUri;

    public AirplaneModeStatus() {
        super(new Handler(Looper.getMainLooper()));
        this.registered = false;
        this.observer = new AirplaneModeObserver();
        this.airplaneModeUri = Settings.Global.getUriFor("airplane_mode_on");
    }

    @Override
    public final void unregister() {
        AppUtils.logDebug("AirplaneModeStatus", "unregister()");
        if (!this.registered) {
            AppUtils.logDebug("AirplaneModeStatus", "already unregistered");
            return;
        }
        AppContext.getContext().getContentResolver().unregisterContentObserver(this.observer);
        this.registered = false;
    }

    @Override
    public final void register() {
        AppUtils.logDebug("AirplaneModeStatus", "register()");
        if (this.registered) {
            AppUtils.logDebug("AirplaneModeStatus", "already registered");
            return;
        }
        // notifyForDescendants is true, so changes under this URI are also delivered; onChange
        // then discards any URI not equal to airplaneModeUri.
        AppContext.getContext().getContentResolver().registerContentObserver(this.airplaneModeUri, true, this.observer);
        this.registered = true;
    }

    public class AirplaneModeObserver extends ContentObserver {
        public AirplaneModeObserver() {
            // Notifications arrive on the main thread, so onChange moves the actual handling to
            // BackgroundExecutor.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public final void onChange(boolean status, final Uri uri) {
            super.onChange(status, uri);
            // Null or non-matching URIs are logged as errors and ignored, so only exact matches
            // reach the background task.
            if (uri == null) {
                AppUtils.logError("AirplaneModeStatus", "uri is null");
                return;
            }
            if (!uri.equals(AirplaneModeStatus.this.airplaneModeUri)) {
                AppUtils.logError("AirplaneModeStatus", "uri error, mAirplaneModeSettingUri = " + AirplaneModeStatus.this.airplaneModeUri + ", uri = " + uri.toString());
                return;
            }
            BackgroundExecutor.execute(new androidx.core.app.a_2(this, 12));
        }
    }
}
