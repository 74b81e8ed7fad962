package datasync

/**
 * A DataSync module that publishes its own data when asked. DataSyncManager.moduleMap holds them
 * by module id.
 */
interface DataSyncModule {
    fun publish()
}
