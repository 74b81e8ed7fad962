package core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity in front: lifecycleCallbacks, registered with the Application, record each
 * resumed activity and forget it once it pauses.
 */
public final class ActivityLifecycleTracker {
    public volatile WeakReference<Activity> resumedActivity;
    /**
     * Set once the statistics setup of the service start-up has registered Holder.INSTANCE.
     */
    public boolean registered;

    public static final class Holder {
        public static final ActivityLifecycleTracker INSTANCE = new ActivityLifecycleTracker();
    }

    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            WeakReference<Activity> current = resumedActivity;
            if (current != null && current.get() == activity) {
                resumedActivity = null;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
