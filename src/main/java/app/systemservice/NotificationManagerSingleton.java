/*
 * Specializes SystemServiceHolder for INotificationManager, adding no members of its own.
 */
package app.systemservice;

import android.app.INotificationManager;

import app.service.SystemServiceHolder;

public final class NotificationManagerSingleton extends SystemServiceHolder<INotificationManager> {
}
