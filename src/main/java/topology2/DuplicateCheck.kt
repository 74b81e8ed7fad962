/*
 * Records the last timestamp seen for each string key in five concurrent maps, so repeated entries
 * can be spotted. checkAndPut treats a key as a duplicate only when its stored timestamp equals
 * the new one. clearExpired empties every map at once.
 */
package topology2

import app.debug.AppUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object DuplicateCheck {
    @JvmField
    val seenIds = ConcurrentHashMap<String, Long>()
    @JvmField
    val seenTokens = ConcurrentHashMap<String, Long>()
    @JvmField
    val seenKeys = ConcurrentHashMap<String, Long>()
    @JvmField
    val seenHashes = ConcurrentHashMap<String, Long>()

    @JvmField
    val seenNonces = ConcurrentHashMap<String, Long>()

    @JvmField
    val timestampB = AtomicLong(System.currentTimeMillis())
    @JvmField
    val timestampC = AtomicLong(System.currentTimeMillis())
    @JvmField
    val timestampD = AtomicLong(System.currentTimeMillis())
    @JvmField
    val timestampE = AtomicLong(System.currentTimeMillis())
    @JvmField
    val timestampF = AtomicLong(System.currentTimeMillis())

    // Returns false if the key already holds this timestamp; otherwise stores it and returns true.
    @JvmStatic
    fun checkAndPut(map: ConcurrentHashMap<String, Long>, key: String, timestamp: Long): Boolean {
        // Example: storing "a" with 100 returns true; 100 again returns false; 101 returns true
        // and replaces 100.
        val currentTimestamp = map[key]
        if (currentTimestamp != null && currentTimestamp == timestamp) {
            return false
        }
        map[key] = timestamp
        return true
    }

    @JvmStatic
    fun clearExpired() {
        AppUtils.logDebug("DuplicatedBase", "clean expired map!")
        // Removes all entries, whatever their age; the timestamp fields are left as they are.
        seenIds.clear()
        seenTokens.clear()
        seenKeys.clear()
        seenHashes.clear()
        seenNonces.clear()
    }

}
