/*
 * Specializes SystemServiceHolder for IActivityManager, adding no members of its own.
 */
package app.systemservice;

import android.app.IActivityManager;

import app.service.SystemServiceHolder;

public final class ActivityManagerSingleton extends SystemServiceHolder<IActivityManager> {
}
