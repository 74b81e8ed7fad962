/*
 * Carries DataSync messages between this device and its peers over the dbr client. init registers
 * dbrListener. From then on, incoming payloads of dbr type 81 or 41 are decoded from UTF-8 JSON
 * into a DataSyncMessage and handed to the callback stored for its moduleId. Outgoing messages are
 * serialized the same way and sent as type 81. Reachability observers are wrapped once in adapters
 * kept in reachableObservers, so unregistering can remove the same adapter instance. The listener
 * also adds or removes the PC Wi-Fi frequency reporter as a property listener when devices appear
 * or vanish.
 */
package app.datasync

import android.net.Uri
import android.os.ParcelFileDescriptor
import app.datachannel.SendCallback
import app.debug.DebugFormatter
import app.debug.AppUtils.logDebug
import app.debug.AppUtils.logError
import app.debug.AppUtils.logErrorThrowable
import app.debug.AppUtils.logWarn
import app.util3.CommonUtils
import app.wifi.WifiChannelState
import app.wifi.WifiFrequencyReporter
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.oplus.onet.datasync.DataSyncMessage
import com.oplus.onet.dbr.DbrClientManager
import com.oplus.onet.dbr.DbrDevice
import com.oplus.onet.dbr.DbrEventCallback
import com.oplus.onet.dbr.DbrProtocolManager
import com.oplus.onet.dbr.DeviceStateObserver
import com.oplus.onet.device.ONetInternalDevice
import datasync.DataSyncModule
import java.util.concurrent.ConcurrentHashMap

/**
 * 数据同步服务
 */
class DataSyncManager {

    /** 单例 */
    class InstanceHolder {
        /**
         * The nested companion holds the process-wide instances; callers reach the manager through
         * InstanceHolder.dataSyncManager, and it is created when that companion is first loaded.
         */
        companion object {
            @JvmField
            val holder = InstanceHolder()

            @JvmField
            val dataSyncManager = DataSyncManager()

        }
    }

    /** dbr接口 */
    private val dbrManager = DbrClientManager.InstanceHolder.instance

    /** 功能模块与处理回调的映射 */
    private val moduleCallbacks:ConcurrentHashMap<Int, ModuleMessageCallback> by lazy {
        ConcurrentHashMap()
    }

    /** Modules that publish their own data, by module id (TestActivity's topic send). */
    @JvmField
    val moduleMap: Lazy<ConcurrentHashMap<Int, DataSyncModule>> = lazy { ConcurrentHashMap() }

    private val providers:ConcurrentHashMap<Int, DbrDevice> by lazy {
        ConcurrentHashMap()
    }

    /** 可达，不可达消息回调和 dbr回调的映射 */
    private val reachableObservers :ConcurrentHashMap<ReachableObserver, DeviceStateObserver> by lazy {
        ConcurrentHashMap()
    }

    /**
     * Callbacks the dbr client invokes once init has registered this object; only reachability,
     * neighbor and message events do real work.
     */
    private val dbrListener:DbrEventCallback = object : DbrEventCallback {

        // Intersects the reporter's known PC ids with the reachable ids and sends the Wi-Fi
        // frequency only to that overlap. For example, known [A, B] and reachable [B, C] sends to
        // [B], while an empty overlap sends nothing.
        override fun onDeviceReachable(deviceIds: MutableList<String>?) {
            logDebug("DataSyncManager","onDeviceConnected")
            val helper = WifiFrequencyReporter.PcReporterHolder.instance
            logDebug("PCWifiInfoHelper", "handleDeviceConnected, list=${DebugFormatter.formatList(deviceIds)}")
            if (deviceIds != null) {
                // only the known devices that are now reachable
                val matchedIds = helper.getConnectedPcDeviceIds().filter { deviceIds.contains(it) }
                    .takeIf { it.isNotEmpty() }
                if (matchedIds != null) {
                    helper.sendWifiFrequencyToPc(matchedIds)
                    logDebug("PCWifiInfoHelper", "init, addPropertyChangeListener, initialized=${helper.enabled}")
                    // The enabled flag makes the property listener get added only once across
                    // repeated reachable events.
                    if (!helper.enabled) {
                        helper.enabled = true
                        val wifiInfo = WifiChannelState.WifiStateHolder.state
                        logDebug("ONetWifiInfo", "addPropertyChangeListener:$helper")
                        wifiInfo.changeSupport.addPropertyChangeListener(helper)
                    }
                }
            }
        }

        override fun onTopologyChanged(deviceIds: MutableList<String>?) {
            logDebug("DataSyncManager","onUnReachable")
        }

        // The list argument is only logged; the decision rests on the reporter's own online
        // Bluetooth device list.
        override fun onNeighborsUpdated(list: MutableList<String>?) {
            logDebug("DataSyncManager","onDeviceDisconnected")
            val helper = WifiFrequencyReporter.PcReporterHolder.instance
            logDebug("PCWifiInfoHelper", "handleDeviceDisconnected, list=${DebugFormatter.formatList(list)}")
            val devices: List<ONetInternalDevice<Any>> = helper.getOnlineBtDevices()
            // stop listening once no device is left
            if (devices.isEmpty()) {
                logDebug("PCWifiInfoHelper", "destroy, removePropertyChaneListener, initialized=${helper.enabled}")
                // Mirrors the enabled guard in onDeviceReachable, so the listener is removed only
                // if it was added and the flag is reset for the next reachable event.
                if (helper.enabled) {
                    helper.enabled = false
                    val wifiInfo = WifiChannelState.WifiStateHolder.state
                    logDebug("ONetWifiInfo", "removePropertyChaneListener:$helper")
                    wifiInfo.changeSupport.removePropertyChangeListener(helper)
                }
            }
        }

        override fun onMessageReceived(deviceId: String?, dbrMsgType: Int, payload: ByteArray?) {
            logDebug("DataSyncManager","onMessageReceived")
            // Only dbr types 81 and 41 carry DataSync JSON; any other type is logged and dropped
            // before decoding.
            if( dbrMsgType != 81 && dbrMsgType != 41) {
                logWarn("DataSyncManager",
                    "onMessageReceived: dbrMsgType not DataSync: $dbrMsgType")
                return
            }

            if( (deviceId == null) || (payload == null)) {
                logError("DataSyncManager", "onMessageReceived: param null!")
                return
            }

            // Malformed JSON raises JsonSyntaxException and is logged here, as is
            // IllegalStateException; other exceptions, including those thrown by a module
            // callback, propagate out of this listener.
            try {
                val json = String(payload, Charsets.UTF_8)
                val message = Gson().fromJson(json, DataSyncMessage::class.java)
                // dispatch
                handleMessage(deviceId, message)

            }
            catch (e:JsonSyntaxException) {
                logErrorThrowable("DataSyncManager", "processMsgReceived, exception! ", e)
            }
            catch (e:IllegalStateException) {
                logErrorThrowable("DataSyncManager", "processMsgReceived, exception! ", e)
            }
        }

        // This handler and the ones below only log and take no action on the event.
        override fun onMessageError(deviceId: String?, code: Int) {
            logDebug("DataSyncManager","onFileProgressChanged")

        }

        override fun onError(deviceId: String?, errorCode: Int) {
            logDebug("DataSyncManager","onError")
        }

        override fun onFileReceived(deviceId: String?, uri: Uri?, status: Int) {
            logDebug("DataSyncManager","onFileTransferCompleted")
        }

        override fun onFileIdReceived(deviceId: String?, fileId: String?) {
            logDebug("DataSyncManager","onFileTransferRequested")
        }

        override fun onStatusChanged(deviceId: String?, status: Int) {
            logDebug("DataSyncManager","onStreamTransferCompleted")
        }

        override fun onStreamReceived(deviceId: String?, descriptor: ParcelFileDescriptor?) {
            logDebug("DataSyncManager","onStreamReceived")
        }

        override fun onOnetIdRemoved(onetId: String?) {
            logDebug("DataSyncManager","onStreamTransferRequested")
        }

    }

    /**
     * Dispatches synchronously on the caller's thread. A moduleId with no registered callback is
     * logged and the message is discarded.
     */
    fun handleMessage(deviceID:String, message:DataSyncMessage) {

        logDebug("DataSyncManager", "handleDbrMsgReceived, deviceID: ${DebugFormatter.formatString(deviceID)}")

        val moduleCallback = moduleCallbacks[message.moduleId]
        if( moduleCallback == null) {
            logError("DataSyncManager", "handleDbrMsgReceived, no callback: ${message.moduleId}")
            return
        }

        moduleCallback.onMessage(deviceID, message)
    }

    /**
     * Without this registration no incoming message or reachability event reaches this class.
     */
    fun init() {

        logDebug("DataSyncManager","DataSyncManager,init")
        dbrManager.registerDbrEventCallback(dbrListener)

    }

    /**
     * 注册指定模块的消息回调。
     *
     * @param moduleId 模块id
     * @param callback 消息处理回调
     */
    fun registerModuleCallback(moduleId: Int, callback: ModuleMessageCallback) {

            logDebug("DataSyncManager","registerDbrMsgCallback, module: $moduleId")

            // put replaces any existing callback, so the last registration for a module id wins
            // and the earlier one stops receiving messages.
            val previousCallback = moduleCallbacks.put(moduleId, callback)
            if( previousCallback != null) {
                logWarn("DataSyncManager", "registerDbrMsgCallback, overwrite: $moduleId")
            }

    }

    //  注册 DBR 回调
    fun registerReachableObserver(observer: ReachableObserver, deviceIdList: List<String>) {
        logDebug("DataSyncManager","registerDeviceReachableObserver, deviceReachableObservers: $reachableObservers")

        if( !reachableObservers.containsKey(observer)) {

            val adapter = ReachableObserverAdapter(observer)
            reachableObservers[observer] = adapter
            dbrManager.registerDeviceReachableObserver(adapter, deviceIdList)
        }
        else {
            logDebug("DataSyncManager","registerDeviceReachableObserver, already register, direct trigger")
            dbrManager.registerDeviceReachableObserver(reachableObservers[observer], deviceIdList)
        }
    }

    /**
     * unRegisterDeviceStateObserver.
     */
    fun unregisterReachableObserver(observer: ReachableObserver, deviceIdList: List<String>) {

        logDebug("DataSyncManager","unregisterDeviceReachableObserver, deviceReachableObservers: $reachableObservers")

        if( !reachableObservers.containsKey(observer)) {
            logError("DataSyncManager","unregisterDeviceReachableObserver, not register!")
            return
        }

        // The map entry is removed before the device list is checked.
        val adapter = reachableObservers.remove(observer)
        val protocolManager: DbrProtocolManager = dbrManager.protocolManager
        logDebug("DBR_DbrProtocolManager",
            "unRegisterDeviceReachableObserver, deviceIds=${CommonUtils.formatStringList(deviceIdList)}")
        if (adapter == null || deviceIdList.isEmpty()) {
            logError("DBR_DbrProtocolManager", "unRegisterDeviceStateObserver, but argument is illegal!")
            return
        }

        // Removes the adapter from each listed device's observer collection in the protocol
        // manager; devices with no observers are passed over.
        for (deviceId in deviceIdList) {
            logDebug("DBR_DbrProtocolManager", "unRegisterDeviceReachableObserver, onetId=$deviceId")
            val observers = protocolManager.deviceStateObservers[deviceId]
            // skips devices without registered observers
            if (observers == null || observers.isEmpty()) {
                continue
            }
            observers.remove(adapter)
        }

    }


    /**
     * 注销指定模块的消息处理
     *
     * @param moduleId 模块id
     */
    fun unregisterModuleCallback(moduleId:Int) {

        logDebug("DataSyncManager", "unregisterDbrMsgCallback, moduleId: $moduleId")

        // A missing module id is only a warning; the call has no other effect.
        val value = moduleCallbacks.remove(moduleId)
        if( value == null) {
            logWarn("DataSyncManager", "unregisterDbrMsgCallback, no: $moduleId")
        }
    }

    /**
     * 发送消息
     *
     * @param toDevice 目标设备
     * @param moduleId 模块id
     * @param type 消息类型
     * @param data 消息内容
     */
    fun sendMessage(toDevice:String, moduleId:Int, type: String, data:String) {
        // Builds the message and serializes it to JSON. toByteArray encodes it as UTF-8, matching
        // the decoding in onMessageReceived. It is sent as type 81 to a single device through
        // sendMsgAutoLink. The result is reported only through sendCallback's logging.
        logDebug("DataSyncManager", "sendMessage, to: ${DebugFormatter.formatString(toDevice)}, module:${moduleId}, type:${type} ")

        val message = DataSyncMessage.Builder().apply {
            this.moduleId = moduleId
            this.type = type
            payload = data

        }.build()

        dbrManager.sendMsgAutoLink(listOf(toDevice), Gson().toJson(message).toByteArray(),
            81, sendCallback)
    }


    /**
     * 发送模块21消息
     *
     * @param toDevice 目标设备
     * @param type 消息类型
     * @param data 消息内容
     */
    fun sendModule21Message(toDevice:String, type:String?, data:String) {

        // Sends with moduleId fixed at 21 and a null type sent as an empty string, using
        // sendMsgWithLinkType with link type 32 instead of auto linking.
        logDebug("DataSyncManager", "sendMessage, to: ${DebugFormatter.formatString(toDevice)}, module:21, type:${type} ")

        val message = DataSyncMessage.Builder().apply {
            this.moduleId = 21
            this.type = type ?: ""
            payload = data

        }.build()

        dbrManager.sendMsgWithLinkType(listOf(toDevice), Gson().toJson(message).toByteArray(),
            81, sendCallback, 32)
    }


    /**
     * This one instance is shared by every send. Property initializers run during construction, so
     * it is set before any send method can be called.
     */
    private val sendCallback = SendMessageCallback()

    /**
     * Reports send outcomes only through logging; failures are not retried or passed to the
     * caller.
     */
    class SendMessageCallback : SendCallback {
        override fun onSuccess() {
            logDebug("DataSyncManager", "senMsg, onSuccess")
        }

        override fun onFailure(reason: String?, code: Int) {
            logError("DataSyncManager", "senMsg, onFailed: $reason")
        }
    }

}
