/*
 * Callback told whether a device is reachable, with an identifier string.
 */
package app.datasync

/**
 * 设备可到达消息回调
 */
interface ReachableObserver {
    open fun onReachabilityChanged(reachable:Boolean, updateId:String)
}
