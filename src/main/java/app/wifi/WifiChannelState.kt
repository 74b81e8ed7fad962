/*
 * Holds the current WiFi channel and frequency in one shared instance and notifies listeners
 * registered on changeSupport when either value changes. Events are named "channel" or "frequency"
 * and carry the old and new values. Setting an equal value stores it silently, with no log line
 * and no event, so listeners only see real transitions.
 */
package app.wifi

import app.debug.AppUtils
import java.beans.PropertyChangeSupport

class WifiChannelState {
    companion object {
        private const val TAG = "ONetWifiInfo"
    }

    private var _channel: Int = 0
    val channel: Int get() = _channel

    private var _frequency: Int = 0
    val frequency: Int get() = _frequency

    val changeSupport = PropertyChangeSupport(this)

    fun setChannel(newChannel: Int) {
        val old = _channel
        _channel = newChannel
        if (old != newChannel) {
            AppUtils.logDebug(TAG, "setChannel: $old -> $newChannel")
            changeSupport.firePropertyChange("channel", old, newChannel)
        }
    }

    fun setFrequency(newFrequency: Int) {
        val old = _frequency
        _frequency = newFrequency
        if (old != newFrequency) {
            AppUtils.logDebug(TAG, "setFrequency: $old -> $newFrequency")
            changeSupport.firePropertyChange("frequency", old, newFrequency)
        }
    }

    object WifiStateHolder {
        val state: WifiChannelState = WifiChannelState()
    }
}
