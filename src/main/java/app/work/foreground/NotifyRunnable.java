package app.work.foreground;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.impl.foreground.SystemForegroundService;

/**
 * Holds an id and a notification so the service's notification manager notifies later, on
 * whichever thread runs this.
 */
public final class NotifyRunnable implements Runnable {
    public final SystemForegroundService service;
    public final Notification notification;
    public final int notificationId;

    public NotifyRunnable(SystemForegroundService service, int notificationId, Notification notification) {
        this.service = service;
        this.notificationId = notificationId;
        this.notification = notification;
    }

    @Override
    public final void run() {
        ((NotificationManager) service.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
    }
}
