/*
 * Mirrors blacklistIds into senseless_blacklist_by_user, writing the current time, the new size
 * and each id as a raw string under senseless_0 upward, then logs the saved list.
 */
package app.zenrenex

import com.oplus.onet.senseless.SenselessConnectionManager
import app.codec.AppContext
import app.debug.AppUtils
import app.debug.DebugFormatter
import java.time.LocalDateTime

private const val TAG = "SenselessConnectionManager"

suspend fun saveBlacklistByUser(connectionManager: SenselessConnectionManager) {
    val preferences = AppContext.getContext().getSharedPreferences("senseless_blacklist_by_user", 0)
    val editor = preferences.edit()
    // The previous size is read before editing so that keys past the new end can be removed.
    val savedSize = preferences.getInt("senseless_blacklist_size", 0)
    editor.putString("senseless_blacklist_date", LocalDateTime.now().toString())
    editor.putInt("senseless_blacklist_size", connectionManager.blacklistIds.size)
    var index = 0
    for (item in connectionManager.blacklistIds) {
        editor.remove("senseless_$index")
        editor.putString("senseless_$index", item)
        index++
    }
    if (connectionManager.blacklistIds.size < savedSize) {
        for (remainingIndex in connectionManager.blacklistIds.size until savedSize) {
            editor.remove("senseless_$remainingIndex")
        }
    }
    // apply commits all the puts and removes together and asynchronously; loadBlacklistByUser
    // reads the same keys back.
    editor.apply()
    AppUtils.logDebug(TAG, "track_senseless saveBlacklistByUser blacklistByUser ${DebugFormatter.formatList(connectionManager.blacklistIds)}")
}
