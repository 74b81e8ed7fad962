package app.datasync

import com.oplus.onet.dbr.DeviceStateObserver

/**
 * What DataSyncManager registers with DBR for one ReachableObserver: every reachability change of
 * a registered id is passed on to it.
 */
class ReachableObserverAdapter(val observer: ReachableObserver) : DeviceStateObserver {
    override fun onDeviceStateChanged(z: Boolean, str: String) {
        observer.onReachabilityChanged(z, str)
    }
}
