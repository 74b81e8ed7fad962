/*
 * Rebuilds the user blacklist from senseless_blacklist_by_user. Each stored string goes into
 * blacklistIds, and the first byte of its hex decoding goes into blacklistPrefixes; the resulting
 * id list is then logged.
 */
package app.zenrenex

import com.oplus.onet.senseless.SenselessConnectionManager
import app.codec.AppContext
import app.codec.HexUtils2
import app.debug.AppUtils
import app.debug.DebugFormatter

private const val TAG = "SenselessConnectionManager"

suspend fun loadBlacklistByUser(connectionManager: SenselessConnectionManager) {
    // Both lists are cleared so ids or prefixes from an earlier load do not survive this one.
    connectionManager.clearList(connectionManager.blacklistIds)
    connectionManager.clearList(connectionManager.blacklistPrefixes)
    val preferences = AppContext.getContext().getSharedPreferences("senseless_blacklist_by_user", 0)
    val blacklistSize = preferences.getInt("senseless_blacklist_size", 0)
    for (index in 0 until blacklistSize) {
        val deviceName = preferences.getString("senseless_$index", null)
        if (deviceName != null) {
            connectionManager.addIfAbsent(connectionManager.blacklistIds, deviceName)
            val bytes = HexUtils2.hexToBytes(deviceName)
            if (bytes != null) {
                // Only the first decoded byte is kept, so ids sharing a leading byte add a single
                // prefix entry.
                connectionManager.addIfAbsent(connectionManager.blacklistPrefixes, bytes[0])
            }
        }
    }
    AppUtils.logDebug(TAG, "track_senseless loadBlacklistByUser blacklistByUser ${DebugFormatter.formatList(connectionManager.blacklistIds)}")
}
