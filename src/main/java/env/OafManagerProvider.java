package env;

import android.net.Uri;

/**
 * The accessory framework's app start-state table (rows: packageName, startState; startState 1 keeps the app
 * alive). The tree names no authority for it; this one is ours, and the framework's stand-in serves it here.
 */
public final class OafManagerProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.heytap.accessory.oafmanager/start_state");
}
