/*
 * Defers cancelling one notification: the service and id are fixed at construction, and run looks
 * up the notification manager only when whichever thread or handler finally executes it.
 */
package app.work.foreground;

import android.app.NotificationManager;
import android.content.Context;

import androidx.work.impl.foreground.SystemForegroundService;

/**
 * Counterpart of NotifyRunnable: cancels whatever the service's notification manager holds under
 * notificationId.
 */
public final class CancelNotificationRunnable implements Runnable {
    public final SystemForegroundService service;
    public final int notificationId;

    public CancelNotificationRunnable(SystemForegroundService service, int notificationId) {
        this.service = service;
        this.notificationId = notificationId;
    }

    /**
     * Uses the application context for the lookup; cancelling an id with nothing posted under it
     * has no effect.
     */
    @Override
    public final void run() {
        ((NotificationManager) service.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }
}
