/*
 * Turns connectivity callbacks into updates of the shared WifiChannelState. Availability sets the
 * frequency, capability changes set the frequency and then the matching channel, and loss resets
 * both to 0. The context and ConnectivityManager are resolved lazily on first use and may be null,
 * in which case onAvailable finds no WifiInfo and returns without changing state.
 */
package app.wifi

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import app.channel.WifiChannelTable
import app.codec.AppContext
import app.debug.AppUtils

/**
 * Manages WiFi network callback for frequency info.
 */
class WifiInfoManager {
    val context by lazy { AppContext.getContext() }
    /**
     * The safe cast gives null when there is no context or the service is not a
     * ConnectivityManager.
     */
    private val connectivityManagerLazy = lazy { context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager }
    val connectivityManager: ConnectivityManager? get() = connectivityManagerLazy.value
    
    @JvmField
    var registered = false

    @SuppressLint("MissingPermission")
    @JvmField
    val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            val nc = connectivityManager?.getNetworkCapabilities(network)
            // Non-WiFi transports, or missing capabilities, give null here, so the shared state is
            // left untouched.
            val wifiInfo = nc?.transportInfo as? WifiInfo
            if (wifiInfo == null) {
                AppUtils.logDebug(TAG, "onAvailable, wifiInfo is null")
                return
            }
            AppUtils.logDebug(TAG, "onAvailable, frequency=${wifiInfo.frequency}")
            // Only the frequency is set on availability. The channel keeps its old value until
            // capabilities change.
            WifiChannelState.WifiStateHolder.state.setFrequency(wifiInfo.frequency)
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            val wifiInfo = networkCapabilities.transportInfo as? WifiInfo
            if (wifiInfo == null) {
                AppUtils.logDebug(TAG, "onCapabilitiesChanged, wifiInfo is null")
                return
            }
            AppUtils.logDebug(TAG, "onCapabilitiesChanged, frequency=${wifiInfo.frequency}")
            // The frequency is updated before the channel, so a frequency listener runs first and
            // still sees the previous channel.
            WifiChannelState.WifiStateHolder.state.setFrequency(wifiInfo.frequency)
            
            // Channel whose frequency matches the current one, 0 when none matches
            val channel = WifiChannelTable.channelFrequencies.entries.firstOrNull { it.value == wifiInfo.frequency }?.key ?: 0
            // The lookup is a linear scan. If two table entries share a frequency, the first one
            // in iteration order wins.
            AppUtils.logDebug(TAG, "onCapabilitiesChanged, channel=$channel")
            WifiChannelState.WifiStateHolder.state.setChannel(channel)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            AppUtils.logDebug(TAG, "onLost")
            WifiChannelState.WifiStateHolder.state.let { state ->
                AppUtils.logDebug("ONetWifiInfo", "onLost")
                // These fire events only if the values were non-zero, so frequency listeners then
                // receive 0.
                state.setFrequency(0)
                state.setChannel(0)
            }
         }
     }
    
    companion object {
        private const val TAG = "ONetWifiInfoManager"
    }

    object WifiManagerHolder {
        @JvmField
        val instance = WifiInfoManager()
    }
}
