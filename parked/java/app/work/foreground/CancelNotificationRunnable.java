package app.work.foreground;

import androidx.work.impl.foreground.SystemForegroundService;

/**
 * Counterpart of NotifyRunnable: cancels whatever service.f holds under notificationId.
 */
public final class CancelNotificationRunnable implements Runnable {
    public final SystemForegroundService service;
    public final int notificationId;

    public CancelNotificationRunnable(SystemForegroundService service, int notificationId) {
        this.service = service;
        this.notificationId = notificationId;
    }

    @Override
    public final void run() {
        service.f.cancel(notificationId);
    }
}
