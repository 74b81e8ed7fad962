/*
 * Appends one hex-encoded blacklist entry to a named preferences file and stamps the time of the
 * save.
 */
package app.zenrenex

import app.codec.AppContext
import app.codec.HexUtils2
import java.time.LocalDateTime

suspend fun addBlacklist(name: String, blacklist: ByteArray) {
    val preferences = AppContext.getContext().getSharedPreferences(name, 0)
    val editor = preferences.edit()
    editor.putString("senseless_blacklist_date", LocalDateTime.now().toString())
    val blacklistSize = preferences.getInt("senseless_blacklist_size", 0)
    editor.putInt("senseless_blacklist_size", blacklistSize + 1)
    // The old size is the new entry's index: with size 2 it writes senseless_2, and the size
    // stored becomes 3.
    editor.putString("senseless_$blacklistSize", HexUtils2.bytesToHex(blacklist))
    editor.apply()
}
