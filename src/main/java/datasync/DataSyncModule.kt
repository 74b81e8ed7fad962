package datasync

import com.oplus.onet.dbs.DbsMessage

/**
 * A DataSync module that publishes a message when asked. DataSyncManager.moduleMap holds them
 * by module id.
 */
interface DataSyncModule {
    fun publish(message: DbsMessage)
}
