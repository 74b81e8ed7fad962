package topology2

import app.debug.AppUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object DuplicateCheck {
    val seenIds = ConcurrentHashMap<String, Long>()
    val seenTokens = ConcurrentHashMap<String, Long>()
    val seenKeys = ConcurrentHashMap<String, Long>()
    val seenHashes = ConcurrentHashMap<String, Long>()

    val seenNonces = ConcurrentHashMap<String, Long>()

    val timestampB = AtomicLong(System.currentTimeMillis())
    val timestampC = AtomicLong(System.currentTimeMillis())
    val timestampD = AtomicLong(System.currentTimeMillis())
    val timestampE = AtomicLong(System.currentTimeMillis())
    val timestampF = AtomicLong(System.currentTimeMillis())

    // Returns false if the key already holds this timestamp; otherwise stores it and returns true.
    fun checkAndPut(map: ConcurrentHashMap<String, Long>, key: String, timestamp: Long): Boolean {
        // Only an identical stored timestamp is a duplicate. A different timestamp for the same
        // key overwrites it and counts as new.
        val currentTimestamp = map[key]
        if (currentTimestamp != null && currentTimestamp == timestamp) {
            return false
        }
        map[key] = timestamp
        return true
    }

    /**
     * Empties every map whatever the age of its entries, and leaves the timestamp fields
     * unchanged.
     */
    fun clearExpired() {
        AppUtils.logDebug("DuplicatedBase", "clean expired map!")
        seenIds.clear()
        seenTokens.clear()
        seenKeys.clear()
        seenHashes.clear()
        seenNonces.clear()
    }

}
