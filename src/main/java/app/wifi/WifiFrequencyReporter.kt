/*
 * Pushes the shared WiFi frequency to PC peers as a JSON message with code 11016. A "frequency"
 * property event, or a direct call to sendWifiFrequencyToPc, starts the send. A given list of ids
 * is used as is. Otherwise targets are online devices of type 6 that the DBR client lists as peers
 * and whose link type is 1 or 32. The frequency is always read from the shared state, not taken
 * from the event.
 */
package app.wifi

import app.codec.HexUtils2
import app.datasync.DataSyncManager
import app.debug.AppUtils
import app.debug.DebugFormatter
import app.nearby.DeviceManager
import com.google.gson.JsonObject
import com.oplus.onet.dbr.DbrClientManager
import com.oplus.onet.device.ONetInternalDevice
import com.oplus.onet.link.ONetLinkManager
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

/**
 * Reports WiFi frequency changes to connected PCs via DataSync.
 */
class WifiFrequencyReporter : PropertyChangeListener {
    var enabled = false

    object PcReporterHolder {
        val instance = WifiFrequencyReporter()
    }
    companion object {
        const val TAG = "PCWifiInfoHelper"
        const val MSG = 11016
    }

    /**
     * Handle frequency change from WifiChannelState.
     */
    override fun propertyChange(evt: PropertyChangeEvent?) {
        try {
            evt?.let {
                AppUtils.logDebug(TAG, "propertyChange,propertyName=${it.propertyName}, old=${it.oldValue}, new=${it.newValue}")
                if (it.propertyName == "frequency") {
                    // Null selects every connected PC. The value sent is read back from the shared
                    // state, which setFrequency has already updated before firing.
                    sendWifiFrequencyToPc(null)
                } else {
                    AppUtils.logDebug(TAG, "propertyChange, not concerned evt")
                }
            }
        } catch (e: NumberFormatException) {
            AppUtils.logDebug(TAG, "propertyChange, e=$e")
        }
    }

    /**
     * Send current frequency to PCs, either specified or all connected.
     */
    fun sendWifiFrequencyToPc(deviceIds: List<String>?) {
        AppUtils.logDebug(TAG, "sendWifiFrequencyToPc, device=${DebugFormatter.formatList(deviceIds)}")
        // An empty list is treated like null, so it triggers discovery rather than sending
        // nothing.
        if (deviceIds.isNullOrEmpty()) {
            val pcDevices = getConnectedPcDeviceIds()
            sendWifiFrequencyMsg(pcDevices, WifiChannelState.WifiStateHolder.state.frequency)
        } else {
            sendWifiFrequencyMsg(deviceIds, WifiChannelState.WifiStateHolder.state.frequency)
        }
    }

    fun sendWifiFrequencyMsg(deviceIds: List<String>, frequency: Int) {
        AppUtils.logDebug(TAG,"sendWifiFrequencyMsg, frequency=$frequency, list=${DebugFormatter.formatList(deviceIds)}")
        // For a frequency of 5180 the payload is {"wifi_frequency":5180}. The same text goes to
        // each device, with 11016 passed both as the numeric code and as its string form.
        val obj = JsonObject().apply { addProperty("wifi_frequency", frequency) }
        deviceIds.forEach { deviceId ->
            DataSyncManager.InstanceHolder.dataSyncManager.sendMessage(deviceId, MSG, MSG.toString(), obj.toString())
        }
    }

    /**
     * Get list of connected PC device IDs.
     */
    fun getConnectedPcDeviceIds(): List<String> {
        AppUtils.logDebug(TAG,"getBtConnectionPCDevice, deviceIds=${DebugFormatter.formatList(null)}")
        val result = mutableListOf<String>()
        val btDevices = getOnlineBtDevices()
        val allDevices = btDevices.map { it.dvdStr }
        AppUtils.logDebug(TAG,"getBtConnectionPCDevice, allDevices=${DebugFormatter.formatList(allDevices)}")
        allDevices.forEach { id ->
            val connType = ONetLinkManager.InstanceHolder.INSTANCE.linkInfoManager.getConnectedType(HexUtils2.hexToBytes(id))
            AppUtils.logDebug(TAG,"getBtConnectionPCDevice, id=${HexUtils2.hexToBytes(id)}, connectedType=$connType")
            // Any other link type, including no link, leaves the device out. If nothing matches,
            // the result is an empty list and no message is sent.
            if (connType == 1 || connType == 32) {
                result.add(id)
            }
        }
        AppUtils.logDebug(TAG,"getBtConnectionPCDevice, result=${DebugFormatter.formatList(result)}")
        return result
    }

    /**
     * Get online devices of type 6 that are known peers of the DBR client.
     */
    fun getOnlineBtDevices(): List<ONetInternalDevice<Any>> {
        // A device must pass both checks: it must be a DBR peer by its id string and have device
        // type 6.
        return DeviceManager.InstanceHolder.instance.onlineDeviceList.filter { device ->
            DbrClientManager.InstanceHolder.instance.allPeerOnetIds.contains(device.dvdStr) &&
                device.deviceType == 6
        }
    }
}
