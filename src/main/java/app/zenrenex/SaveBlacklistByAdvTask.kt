/*
 * Writes the manager's blacklistValues to senseless_blacklist_by_adv as hex strings at indexes 0
 * upward and refreshes the date and the size. Leftover keys beyond the new size are removed.
 */
package app.zenrenex

import com.oplus.onet.senseless.SenselessConnectionManager
import app.codec.AppContext
import app.codec.HexUtils2
import java.time.LocalDateTime

suspend fun saveBlacklistByAdv(connectionManager: SenselessConnectionManager) {
    val preferences = AppContext.getContext().getSharedPreferences("senseless_blacklist_by_adv", 0)
    val editor = preferences.edit()
    val savedSize = preferences.getInt("senseless_blacklist_size", 0)
    editor.putString("senseless_blacklist_date", LocalDateTime.now().toString())
    editor.putInt("senseless_blacklist_size", connectionManager.blacklistValues.size)
    var index = 0
    for (item in connectionManager.blacklistValues) {
        editor.remove("senseless_$index")
        editor.putString("senseless_$index", HexUtils2.bytesToHex(item.toByteArray()))
        index++
    }
    // Stale tail keys are dropped: saving 2 items over a stored size of 5 removes senseless_2
    // through senseless_4.
    if (connectionManager.blacklistValues.size < savedSize) {
        for (remainingIndex in connectionManager.blacklistValues.size until savedSize) {
            editor.remove("senseless_$remainingIndex")
        }
    }
    editor.apply()
}
