/*
 * Rebuilds the manager's blacklistValues from the senseless_blacklist_by_adv preferences, where
 * entries are hex strings under senseless_0 upward. Once the stored date is more than 24 hours
 * old, it discards the whole store instead.
 */
package app.zenrenex

import com.oplus.onet.senseless.SenselessCharacteristicValues
import com.oplus.onet.senseless.SenselessConnectionManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.PruneWorkRunnable
import app.codec.AppContext
import app.codec.HexUtils2
import java.time.LocalDateTime

suspend fun loadBlacklistByAdv(connectionManager: SenselessConnectionManager) {
    // Hand a task bound to the work instance over to its background executor
    val workInstance = WorkManagerImpl.getInstance(AppContext.getContext())
    val task = PruneWorkRunnable(workInstance)
    workInstance.workTaskExecutor.executeOnBackgroundThread(task)
    // Clearing first means the list holds only what this load restores, and stays empty when the
    // store has expired.
    connectionManager.clearList(connectionManager.blacklistValues)
    val preferences = AppContext.getContext().getSharedPreferences("senseless_blacklist_by_adv", 0)
    val blacklistSize = preferences.getInt("senseless_blacklist_size", 0)
    // A missing date falls back to the current time.
    val blacklistDate = preferences.getString("senseless_blacklist_date", LocalDateTime.now().toString())
    // The age check runs only when entries exist, so an empty store is never cleared here.
    if (blacklistSize > 0) {
        val hoursSince = connectionManager.hoursSince(blacklistDate)
        if (hoursSince > 24) {
            connectionManager.clearPreferences("senseless_blacklist_by_adv")
            return
        }
    }
    for (index in 0 until blacklistSize) {
        // Entries whose hex decodes to null, or that createValues rejects, are skipped, and
        // addIfAbsent keeps duplicates out.
        val readBlacklist = HexUtils2.hexToBytes(preferences.getString("senseless_$index", null))
        if (readBlacklist != null) {
            val senselessValues = SenselessCharacteristicValues().createValues(readBlacklist)
            if (senselessValues != null) {
                connectionManager.addIfAbsent(connectionManager.blacklistValues, senselessValues)
            }
        }
    }
}
