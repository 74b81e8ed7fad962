/*
 * Coordinates automatic, no-touch device connection. A discovered device is checked against the
 * switch, feature, account, device-type and blacklist conditions; if it passes, its account
 * characteristics are queued and an OOBK session starts. checkSenselessPreconditions appends to
 * pendingValues, and matchCallback removes entries from the head. setPairSuccess stamps a device
 * id, and when linkCallback later reports a connection, isSenselessConnection checks that stamp
 * against an 18-second window and sets senselessFlags, which the disconnect and error paths read
 * and reset. onAction feeds updateSwitchState and updateAdvertising, which pick the tablet path
 * (publisher advertising) or the phone path (blacklist load plus OobkConnector). Shared lists
 * change under the manager's own monitor, and a WorkManager task clears the advertising blacklist.
 */
package com.oplus.onet.senseless

import app.ability.AbilityQuerySetting
import app.onet.account.AccountManager
import app.onet.account.AccountMatchCallback
import app.onet.state.ActionListener
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.JsonObject
import com.heytap.accessory.bean.DeviceInfo
import com.heytap.accessory.discovery.OOBKManager
import com.oplus.onet.callback.ILinkManager
import com.oplus.onet.callback.ISenselessConnectionCallback
import com.oplus.onet.device.ONetDevice
import com.oplus.onet.device.ONetInternalDevice
import com.oplus.onet.link.ONetLinkManager
import com.oplus.onet.manager.ONetAdvManager
import com.oplus.onet.manager.ONetScanManager
import app.codec.AppContext
import app.codec.IoUtils
import app.codec.HexUtils2
import app.codec.PermissionPreferences
import app.nearby.DeviceManager
import app.debug.AppUtils
import app.debug.DebugFormatter
import java.time.Duration
import java.time.LocalDateTime
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.function.BiConsumer
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.zenrenex.loadBlacklistByAdv
import app.zenrenex.loadBlacklistByUser
import app.zenrenex.OobkConnector
import app.zenrenex.saveBlacklistByAdv
import app.zenrenex.saveBlacklistByUser
import app.zenrenex.SenselessConnectionPublisher
import app.zenrenex.SenselessConnectionSubscriber
import app.ability2.RusConstants
import settings.ContentSettingsReader
import app.codec.IoUtils.isTablet as isTabletDevice

/**
 * 无感连接管理器
 *
 */
class SenselessConnectionManager : ActionListener {

    /**
     * 无感连接订阅
     */
    var oobkConnector: OobkConnector? = null

    /**
     * 无感连接发布
     */
    var publisher: SenselessConnectionPublisher? = null

    /**
     * Default-dispatcher scope used for callback notification; the SupervisorJob keeps one failed
     * child from cancelling the others.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * IO scope for loading and saving the blacklists; each launch is separate and no caller waits
     * for it.
     */
    val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Client callbacks keyed by client id; removeCallback deletes an entry by that id.
     */
    val callbacks =
        ConcurrentHashMap<Int, ISenselessConnectionCallback>()

    /**
     * 无感连接的设备，以及是否是无感连接的标志
     */
    val deviceTimestamps = ConcurrentHashMap<String, Long>()
    /**
     * Keyed by device id string: isSenselessConnection sets true, while the disconnect and error
     * handlers reset it to false, so a repeated disconnect for the same id takes the plain
     * broadcast branch.
     */
    val senselessFlags = ConcurrentHashMap<String, Boolean>()


    /**
     * 内容解析器，用于读写系统设置
     */
    val contentResolver: ContentResolver = AppContext.getContext().contentResolver

    /**
     * 存储与某个 Senseless 特征值相关联的账户哈希、版本和设备 ID 等信息
     */
    val pendingValues = LinkedList<SenselessCharacteristicValues>()

    /**
     * 用于存储被加入黑名单的设备ID（十六进制字符串）
     */
    val blacklistIds = ArrayList<String>()

    /**
     * 存储黑名单中设备ID的首字节
     */
    val blacklistPrefixes = ArrayList<Byte>()

    /**
     * 被拉黑的特征值，命中时不做无感连接
     */
    val blacklistValues = ArrayList<SenselessCharacteristicValues>()

    /**
     * 是否平板设备
     */
    val isPad = isTabletDevice()

    /**
     * 控制senseless功能开关
     */
    var switchState = true


    /**
     *  当前连接设备的账号匹配
     */
    val matchCallback: AccountMatchCallback = object : AccountMatchCallback {

        // Any success drops the oldest pending entry, whatever rank or deviceId is reported, so
        // entries are consumed in the order checkSenselessPreconditions queued them.
        override fun onMatchSuccess(rank: Int, deviceId: String) {
            AppUtils.logDebug(TAG, "track_senseless account match success $rank")
            if (pendingValues.size > 0) {
                pendingValues.first ?: return
                // Same monitor as the offer in checkSenselessPreconditions and the @Synchronized
                // helpers, so queue changes do not interleave.
                synchronized(this@SenselessConnectionManager) {
                    pendingValues.removeFirst()
                }
                return
            }
            AppUtils.logDebug(TAG, "onMatchSuccess size 0")
        }

        // Only rank 1 with a non-empty queue consumes the head and may schedule a blacklist clear;
        // any other rank only logs and leaves the queue untouched.
        override fun onMatchFail(rank: Int, deviceId: String) {
            AppUtils.logError(TAG, "track_senseless account match fail $rank")

            if (rank == 1 && pendingValues.size > 0) {
                pendingValues.first ?: return
                // get() blocks this callback's thread until WorkManager returns the list of work
                // carrying the tag.
                val workInfos = WorkManager.getInstance(AppContext.getContext())
                    .getWorkInfosByTag(SENSELESS_DELAY_TASK_TAG).get()
                // 仅在没有未完成的清理任务时才安排新的任务
                if (workInfos.all { it.state.isFinished }) {
                    val dateTime = LocalDateTime.now().hour
                    val string = ContentSettingsReader.getString(contentResolver, "senseless_clear_time")
                    // Needs a clear time recorded by SenselessWorker that is more than six whole
                    // hours old; toHours truncates, so 6 h 59 min gives 6 and does not qualify,
                    // and a missing setting skips scheduling.
                    if (string != null && hoursSince(string) > 6L) {
                        // 延迟到下一个凌晨 3 点
                        val delay = (if (dateTime.toLong() >= 3L) 27L else 3L) - dateTime.toLong()
                        val request = OneTimeWorkRequest.Builder(SenselessWorker::class.java)
                            .setInitialDelay(delay, TimeUnit.HOURS)
                            .addTag(SENSELESS_DELAY_TASK_TAG)
                            .build()
                        WorkManager.getInstance(AppContext.getContext()).enqueue(request)
                    }
                }
                // The head is removed whether or not a task was enqueued.
                synchronized(this@SenselessConnectionManager) {
                    pendingValues.removeFirst()
                }
                return
            }
            AppUtils.logError(TAG, "onMatchFail size 0")
        }

    }


    /**
     * 链路状态回调
     *
     */
    val linkCallback: ILinkManager.Stub = object : ILinkManager.Stub() {
        override fun onDeviceConnected(device: ONetDevice?, bundle: Bundle?) {
            AppUtils.logDebug(TAG, "onDeviceConnected device $device")
            device ?: return

            // The check also sets the device's senselessFlags entry to true.
            if (isSenselessConnection(device)) {
                // Set before notifying so buildDeviceJson reports sameAccountFlag 1 in both
                // broadcasts.
                device.sameAccountFlag = 1
                AppUtils.logDebug(TAG, "track_senseless onDeviceConnected device $device")
                notifyConnectionState(device, 2, null)
                val connectedTime = System.currentTimeMillis()
                AppUtils.logDebug(
                    TAG,
                    "track_senseless onDeviceConnected connectedTime = $connectedTime"
                )
                // This time is what isConnectedLastSevenDays compares against.
                PermissionPreferences.getSharedPreferences(AppContext.getContext()).edit().putLong(KEY_SENSELESS_CONNECTED_TIME, connectedTime).apply()
            }
            // Advertising stops after every connection, senseless or not.
            stopAdvertise()
        }

        override fun onDeviceDisconnected(device: ONetDevice?, bundle: Bundle?) {
            AppUtils.logDebug(TAG, "onDeviceDisconnected  device $device")
            device ?: return
            senselessFlags.forEach(ConnectedStateLogger())

            // Only connect type 32 reaches the broadcast logic; other types go straight to the
            // online-device check.
            if (device.connectType == 32) {
                // A flagged device gets the full notification with state 3 and has its flag
                // cleared; otherwise only the targeted broadcast with state 3 is sent.
                if (!TextUtils.isEmpty(device.dvdStr) && senselessFlags.containsKey(
                        device.dvdStr
                    ) && senselessFlags[device.dvdStr]!!
                ) {
                    AppUtils.logDebug(
                        TAG,
                        "track_senseless onDeviceDisconnected device $device"
                    )
                    notifyConnectionState(device, 3, null)
                    if (!TextUtils.isEmpty(device.dvdStr)) {
                        senselessFlags[device.dvdStr] = false
                    }
                } else {
                    AppUtils.logDebug(
                        TAG,
                        "track_senseless onDeviceDisconnected_else device $device"
                    )
                    sendCustomBroadcast(AppContext.getContext(), device, 3)
                }
            }

            // Once no online device remains, advertising resumes; resumeAdvertise does nothing
            // until a publisher exists.
            val onlineDevices = DeviceManager.InstanceHolder.instance.getOnlineDeviceList()
            if (onlineDevices.size < 1) {
                AppUtils.logDebug(TAG, "track_senseless onDeviceDisconnected resumeSenselessAdvertise")
                resumeAdvertise()
            }
        }

        override fun onError(device: ONetDevice?, errCode: Int, bundle: Bundle?) {
            AppUtils.logError(TAG, "onError  errCode $errCode device$device")
            // A device id is required because senselessFlags is keyed by it.
            if (device == null || TextUtils.isEmpty(device.dvdStr)) {
                AppUtils.logError(TAG, "onError  device is invalid!")
                return
            }
            // Qualifies either as a fresh senseless connection (which also sets the flag) or as a
            // previously flagged type-32 device.
            if (isSenselessConnection(device) || (device.connectType == 32 && senselessFlags.containsKey(
                    device.dvdStr
                ) && senselessFlags[device.dvdStr]!!)
            ) {
                AppUtils.logError(
                    TAG,
                    "track_senseless onError  errCode $errCode  device $device"
                )
                // errCode -13 is reported as state 3, the same state a disconnect sends; any other
                // code is reported as 4, with the code passed on.
                notifyConnectionState(
                    device,
                    if (errCode == -13) 3 else 4,
                    errCode
                )
                if (!TextUtils.isEmpty(device.dvdStr)) {
                    senselessFlags[device.dvdStr] = false
                }
            }
        }

        // 0x200 equals 512, so the method echoes that one bit: an input of 0x201 returns 512, and
        // 0x001 returns 0.
        override fun onPairTypeReceived(device: ONetDevice?, supportedConnectionType: Int): Int {
            val bt = supportedConnectionType and 0x200
            AppUtils.logDebug(TAG, "onPairTypeReceived supportedConnectionType $supportedConnectionType  bt $bt")

            return if (bt != 0) 512 else 0

        }

        override fun onDormant(device: ONetDevice?, enabled: Boolean, bundle: Bundle?) {
            AppUtils.logDebug(TAG, "onDormant")
        }

        override fun onLinkManagerReady() {
            AppUtils.logDebug(TAG, "onLinkManagerReady")
        }

        override fun onPairData(`val`: Int, action: Int, bundle: Bundle?): ByteArray {
            AppUtils.logDebug(TAG, "onPairData")
            // No pairing data is supplied; the caller always gets an empty array.
            return ByteArray(0)
        }

    }

    /**
     * 通知无感连接状态，并发送动态广播与定向广播
     * @param device 操作的设备
     * @param state 状态
     * @param errCode 错误码
     */
    fun notifyConnectionState(device: ONetDevice, state: Int, errCode: Int?) {
        AppUtils.logDebug(TAG, "notifyConnectionState")
        // Callback notification runs asynchronously on the default scope, so the broadcasts below
        // do not wait for it.
        scope.launch {
            app.zenrenex.notifyConnectionState(state, this@SenselessConnectionManager, device, null, errCode)
        }
        val context = AppContext.getContext()
        AppUtils.logDebug(TAG, "track_senseless dynamic broadcast send senseless state $state")
        val intent = Intent().apply {
            action = "com.oplus.onet.dynamic.broadcast.SENSELESS"
            putExtra("connected_state", state)
            putExtra("connected_device", buildDeviceJson(device))
        }
        // Only receivers holding the given permission get this broadcast.
        context.sendBroadcast(intent, "com.oplus.permission.safe.CONNECTIVITY")
        // One call therefore sends two broadcasts carrying the same state and device JSON.
        sendCustomBroadcast(AppContext.getContext(), device, state)
    }

    /**
     * @param context app 上下文
     * @param device 操作的设备
     * @param state 状态
     */
    fun sendCustomBroadcast(
        context: Context,
        device: ONetDevice?,
        state: Int
    ) {
        AppUtils.logDebug(
            TAG,
            "track_senseless custom broadcast send senseless state $state"
        )
        val intent = Intent().apply {
            action = "com.oplus.onet.broadcast.SENSELESS"
            putExtra("connected_state", state)
            putExtra("connected_device", buildDeviceJson(device))
        }
        // An explicit component limits delivery to one receiver, chosen by isPad; the action and
        // extras are the same in both cases.
        if (!isPad) {
            intent.component = ComponentName(
                "com.oplus.linker",
                "com.oplus.linker.synergy.common.receiver.SenselessConnectBroadcastReceiver"
            )
        } else {
            intent.component = ComponentName(
                "com.oplus.padconnect",
                "com.oplus.padconnect.senselessconnect.SenselessConnectBroadcastReceiver"
            )
        }
        context.sendBroadcast(intent, "com.oplus.permission.safe.CONNECTIVITY")
    }

    fun buildDeviceJson(device: ONetDevice?): String {
        // Serializes five device fields into a JSON string; with a null device every property
        // value is null.
        return JsonObject().apply {
            addProperty("deviceType", device?.deviceType)
            addProperty("deviceId", device?.dvdStr)
            addProperty("deviceName", device?.peerDeviceName)
            addProperty("sameAccountFlag", device?.sameAccountFlag)
            addProperty("tag", device?.tag)
        }.toString()
    }

    /**
     * 清理名为 [key] 的 SharedPreferences 中的所有数据。
     * @param key 要清理的 SharedPreferences 的键名。
     */
    fun clearPreferences(key: String) {
        // Clears every entry of the named preferences file; apply() writes asynchronously.
        val sharedPreferences = AppContext.getContext().getSharedPreferences(key, Context.MODE_PRIVATE)
        sharedPreferences.edit().apply {
            clear()
            apply()
        }
    }

    /**
     * 计算自时间点 [date] 到当前时间的小时数。
     * @param date LocalDateTime 的字符串形式。
     * @return 自时间点到当前时间的小时数。
     */
    fun hoursSince(date: String?): Long {
        // Expects the ISO text that LocalDateTime.toString produces, as written by
        // SenselessWorker; other text throws DateTimeParseException, and null yields 0.
        return date?.let {
            val storedTime = LocalDateTime.parse(it)
            val currentTime = LocalDateTime.now()
            // toHours truncates toward zero, and a stored time in the future gives a negative
            // count.
            Duration.between(storedTime, currentTime).toHours()
        } ?: 0L
    }

    /**
     * 根据无感连接是否开启和账号状态来发起连接
     * @param switch 控制开关
     * @param isAccountReady 账号是否登陆
     */
    fun updateAdvertising(switch: Boolean, isAccountReady: Boolean) {
        if (!switch || !isAccountReady) {
            AppUtils.logDebug(TAG, "mIsTable $isPad")
            // With the switch off or no account, tablets stop advertising while phones still
            // create or reuse the single connector and initialize it.
            if (isPad) {
                stopAdvertise()
            } else {
                val connector = oobkConnector ?: OobkConnector(matchCallback)
                oobkConnector = connector
                connector.init()
            }
        } else {
            // linkCallback is registered only on the enabled path, before either device branch
            // runs.
            ONetLinkManager.InstanceHolder.INSTANCE.registerCallback(
                AppContext.getContext(),
                -2,
                linkCallback
            )
            if (isPad) {
                // The publisher is created only here, on tablets; stopAdvertise and
                // resumeAdvertise act only after this point.
                if (publisher == null) {
                    publisher = SenselessConnectionPublisher()
                }
                AppUtils.logDebug(TAG, "startSenselessAdvertise")
                publisher?.startAdvertise()
            } else {
                // Both blacklist loads run concurrently on IO, and connector.init() does not wait
                // for them.
                ioScope.launch {
                    loadBlacklistByAdv(this@SenselessConnectionManager)
                }
                ioScope.launch {
                    loadBlacklistByUser(this@SenselessConnectionManager)
                }
                val connector = oobkConnector ?: OobkConnector(matchCallback)
                oobkConnector = connector
                connector.init()
            }
        }
    }

    /**
     * 计算自上次成功连接无感设备以来的时间，以判断是否在过去的一周内连接过无感设备。
     */
    fun isConnectedLastSevenDays(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        // The default is now, so a missing key makes the two values equal and returns false. A
        // time stored three days earlier gives 259,200,000 ms, which is below 604,800,000, so the
        // result is true; abs also accepts stored times up to seven days ahead.
        val lastSenselessConnectedTime = PermissionPreferences.getSharedPreferences(AppContext.getContext()).getLong(KEY_SENSELESS_CONNECTED_TIME, currentTimeMillis)
        AppUtils.logDebug(
            TAG, "isSenselessConnectedLastSevenDays" +
                " = $currentTimeMillis , lastSenselessTime=$lastSenselessConnectedTime"
        )
        // 七天的毫秒数
        return currentTimeMillis != lastSenselessConnectedTime && abs(currentTimeMillis - lastSenselessConnectedTime) < 604800000L
    }

    /**
     *  判断是否为无感连接，是则记录无感标志
     * @param device 需要操作的对象
     */
    fun isSenselessConnection(device: ONetDevice?): Boolean {
        // A device without a tag is never treated as senseless.
        if (device == null || device.tag == null) {
            return false
        }
        // Logs every stored pairing timestamp with the key masked.
        deviceTimestamps.forEach(BlacklistEntryLogger())
        if (!device.dvdStr.isNullOrEmpty() &&
            deviceTimestamps.containsKey(device.dvdStr) &&
            device.connectType == 32
        ) {
            val start = deviceTimestamps[device.dvdStr]
            // A missing start counts as 0 seconds and therefore passes.
            val seconds = if (start == null) {
                0L
            } else {
                val currentTimeMillis = System.currentTimeMillis()
                AppUtils.logDebug(
                    TAG,
                    "getSecondsTimeDiffOfNow start = $start ; end =  $currentTimeMillis"
                )
                (currentTimeMillis - start) / 1000
            }
            // Window check: a pair stamped at 1,000,000 ms and connected at 1,010,500 gives 10 s
            // (integer division), which counts as senseless; a connection at 1,018,000 gives 18 s,
            // which does not.
            if (seconds < 18L) {
                AppUtils.logDebug(TAG, "isSenselessConnection  ${DebugFormatter.maskString(device.dvdStr)}")
                senselessFlags[device.dvdStr] = true
                return true
            }
        }
        return false
    }
    /**
     * 检查无感连接的前置条件，满足时发起 OOBK 连接
     * @param device 发现的设备
     * @param querySetting 设备广播中的能力信息
     */
    fun checkSenselessPreconditions(
        device: ONetInternalDevice<DeviceInfo>,
        querySetting: AbilityQuerySetting
    ) {
        AppUtils.logDebug(
            TAG,
            "track_senseless checkSenselessPreconditions device $device," +
                "senselessSwitchState:${querySetting.mSenselessSwitchState}"
        )
        // Becomes true only when an entry is actually queued below, which gates the OOBK start at
        // the end.
        var isSenselessScan = false
        if (querySetting.mSenselessSwitchState) {
            var isSupport = false
            // Tablets reject device types 6 and 10. In the else-if branch isTablet() is already
            // false, so phones reject only type 8.
            if (IoUtils.isTablet()) {
                if (device.deviceType != 6 && device.deviceType != 10) {
                    isSupport = true
                } else {
                    AppUtils.logDebug(TAG, "current device is pad,can not do senseless connect with pc and pad")
                }
            } else if (IoUtils.isTablet() || device.deviceType != 8) {
                isSupport = true
            } else {
                AppUtils.logDebug(TAG, "current device is phone,can not do senseless connect with same type")
            }
            if (isSupport) {
                // Conditions are checked in order, and the first failing one decides.
                isSupport = when {
                    !switchState -> {
                        AppUtils.logWarn(TAG, "track_senseless switch state off,Don't do senseless connect.")
                        false
                    }
                    !isFeatureSupported() -> {
                        AppUtils.logWarn(TAG, "track_senseless supportFeatureSenselessConnection false")
                        false
                    }
                    oobkConnector == null -> {
                        AppUtils.logWarn(TAG, "track_senseless subscribe is null! Don't do senseless connect.")
                        false
                    }
                    !AccountManager.InstanceHolder.INSTANCE.isAccountLogin() -> {
                        AppUtils.logWarn(TAG, "track_senseless account not logged in, Don't do senseless connect.")
                        false
                    }
                    !IoUtils.isMultiScreenExist() -> {
                        AppUtils.logWarn(TAG, "track_senseless multi screen is not exist, Don't do senseless connect.")
                        false
                    }
                    else -> {
                        val deviceType = device.deviceType
                        if (deviceType == null) {
                            AppUtils.logWarn(TAG, "unknown device type! Don't do senseless connect.")
                            false
                        } else {
                            // Rejected if any online device already has the same type.
                            val onlineDevices = DeviceManager.InstanceHolder.instance.getOnlineDeviceList()
                            var hasSameType = false
                            for (i in 0 until onlineDevices.size) {
                                AppUtils.logWarn(
                                    TAG,
                                    "devices[i].deviceType .${onlineDevices[i].deviceType} ;deviceType  $deviceType"
                                )
                                if (onlineDevices[i].deviceType == deviceType) {
                                    AppUtils.logWarn(
                                        TAG,
                                        "track_senseless has connected a same type device! Don't do senseless connect"
                                    )
                                    hasSameType = true
                                    break
                                }
                            }
                            !hasSameType
                        }
                    }
                }
            }
            if (isSupport) {
                val account = querySetting.mAccountHash
                if (account == null) {
                    AppUtils.logWarn(TAG, "account == null! Don't do senseless connect.")
                } else {
                    val deviceType = device.deviceType
                    if (deviceType == null) {
                        AppUtils.logWarn(TAG, "unknown device type! Don't do senseless connect.")
                    } else {
                        // Equality against blacklistValues entries decides the block below, so all
                        // four fields matter.
                        val senselessCharacteristicValues = SenselessCharacteristicValues().apply {
                            accountHash = account
                            accountVersion = querySetting.mAccountVersion
                            deviceId = querySetting.mCutDeviceId
                            this.deviceType = deviceType.toByte()
                        }
                        AppUtils.logDebug(
                            TAG,
                            "track_senseless list $blacklistPrefixes   deviceId ${senselessCharacteristicValues.deviceId}"
                        )
                        // The cut device id is looked up among the stored first bytes of
                        // blacklisted ids.
                        if (!blacklistPrefixes.contains(senselessCharacteristicValues.deviceId)) {
                            if (blacklistValues.contains(senselessCharacteristicValues)) {
                                device.sameAccountFlag = 2
                                AppUtils.logDebug(
                                    TAG,
                                    "device in black list! Don't do senseless connect."
                                )
                            } else if (2 != AccountManager.InstanceHolder.INSTANCE.getAccountMatchRank(account)) {
                                // Only account match rank 2 may proceed; other ranks mark the
                                // device with flag 2, the same as a blacklist hit.
                                device.sameAccountFlag = 2
                                AppUtils.logWarn(
                                    TAG,
                                    "track_senseless account fuzzy matching fail! Don't do senseless connect again."
                                )
                            } else {
                                device.sameAccountFlag = 1
                                synchronized(this) {
                                    // offer appends to the tail, and matchCallback removes from
                                    // the head, so queue order follows scan order.
                                    pendingValues.offer(senselessCharacteristicValues)
                                    isSenselessScan = true
                                }
                            }
                        } else {
                            AppUtils.logDebug(
                                TAG,
                                "track_senseless device in black list! Don't do senseless connect."
                            )
                        }
                    }
                }
            }
        }
        if (isSenselessScan) {
            // Runs only if a connector exists, starting OOBK with that connector's callback and a
            // subscriber bound to this device.
            oobkConnector?.run {
                AppUtils.logDebug("SenselessConnectionSubscribe", "doSenselessConnect")
                OOBKManager.getInstance().initAsync(
                    AppContext.getContext(), oobkCallback,
                    SenselessConnectionSubscriber(device)
                )
            }
        }
    }

    /**
     * removeBlacklist
     * @param deviceId 设备id
     */
    fun removeBlacklist(deviceId: ByteArray) {
        AppUtils.logDebug(
            TAG,
            "track_senseless removeBlacklist deviceId " + DebugFormatter.maskString(HexUtils2.bytesToHex(deviceId))
        )
        // The hex form is what blacklistIds stores, so it removes the matching entry.
        val hex = HexUtils2.bytesToHex(deviceId)
        synchronized(this) {
            blacklistIds.remove(hex)
        }
        synchronized(this) {
            // deviceId must be non-empty because its first byte is read here; remove drops one
            // equal Byte only.
            blacklistPrefixes.remove(deviceId[0])
        }
        AppUtils.logDebug(
            TAG,
            "track_senseless after removeBlacklist $blacklistPrefixes"
        )
        AppUtils.logDebug(
            TAG,
            "track_senseless removeBlacklist  user " + DebugFormatter.formatList(
                blacklistIds
            )
        )
        // Both lists are saved asynchronously after the in-memory change.
        ioScope.launch {
            saveBlacklistByAdv(this@SenselessConnectionManager)
        }
        ioScope.launch { saveBlacklistByUser(this@SenselessConnectionManager) }
    }

    /**
     * 用于移除与指定 SenselessConnection 回调方法标识符相关联的回调。
     * @param clientId 客户端的唯一标识符。
     */
    @Synchronized
    fun removeCallback(clientId: Int) {
        AppUtils.logDebug(TAG, "removeSenselessConnectionCallback:$clientId")
        callbacks.remove(clientId)
    }

    /**
     * 恢复无感广播
     */
    fun resumeAdvertise() {
        // Does nothing until updateAdvertising has created a publisher on the tablet path.
        publisher?.let {
            AppUtils.logWarn("SenselessConnectionPublish", "resumeSenselessAdvertise")
            it.startAdvertise()
        }
    }

    @Synchronized
    fun <T> addIfAbsent(curList: ArrayList<T>, elem: T) {
        if (!curList.contains(elem)) {
            curList.add(elem)
        }
    }

    /**
     * Holds the same manager lock as addIfAbsent.
     */
    @Synchronized
    fun <T> clearList(list: ArrayList<T>) {
        list.clear()
    }

    /**
     * 设置无感连接的时间戳，供搜索过滤时校验使用
     * @param deviceId 设备ID
     * @param timestamp 时间戳
     */
    @Synchronized
    fun setPairSuccess(deviceId: String, timestamp: Long) {
        AppUtils.logDebug(
            TAG,
            "setSenselessPairSuccess = " + DebugFormatter.maskString(
                deviceId
            )
        )
        // A later call for the same id overwrites the stamp, which restarts the 18-second window
        // checked in isSenselessConnection.
        deviceTimestamps[deviceId] = timestamp
    }

    /**
     * Set by release(); ONetService.onDestroy saves the blacklists only while it is false.
     */
    @JvmField
    var destroyed = false

    /**
     * Teardown of the service (ONetService.onDestroy): stops the senseless advertising and OOBK
     * session and marks the manager destroyed.
     */
    fun release() {
        // Advertising is stopped before the destroyed flag is set.
        stopAdvertise()
        destroyed = true
    }

    /**
     * 停止无感广播发送，停止无感设备的连接
     */
    fun stopAdvertise() {
        AppUtils.logDebug(TAG, "stopSenselessAdvertise")
        // On phones the publisher stays null, so this only logs; on tablets it also releases the
        // OOBK session.
        if (publisher != null) {
            AppUtils.logWarn("SenselessConnectionPublish", "stopSenselessAdvertise")
            ONetAdvManager.getInstance().stopAbilityAdvertise2()
            OOBKManager.getInstance().release(AppContext.getContext())
        }
    }

    /**
     * 检查特定功能或操作的无感连接是否受支持
     */
    fun isFeatureSupported(): Boolean {
        val rusResult = RusConstants.featureSenselessConnection
        // featureResult is a constant, so the result always equals rusResult.
        val featureResult = true
        AppUtils.logDebug(
            TAG,
            "track_senseless supportFeature, rusResult: " +
                "$rusResult, featureResult: $featureResult, regionResult: true"
        )
        return rusResult && featureResult
    }

    /**
     * 更新无感连接的开关状态
     * @param state 开关状态 0:关闭，1:开启
     * @param isAccountReady 当有账号登陆才可以进行无感连接。
     */
    fun updateSwitchState(state: Int, isAccountReady: Boolean) {
        // Any positive value turns the switch on: 0 is off, while 1 or 2 are on.
        switchState = state > 0
        AppUtils.logDebug(
            TAG, "switchState $switchState; " +
                "isAccountReady $isAccountReady"
        )
        updateAdvertising(switchState, isAccountReady)
    }

    /**
     * 处理账号状态（9）与无感连接开关状态（10）的变化
     */
    override fun onAction(type: Int, params: Bundle) {
        // Type 9 carries the account state, and value 1 means ready. The switch setting defaults
        // to 1, so a missing setting counts as on; this local switchState shadows the field.
        if (type == 9) {
            val state = params.getInt("value")
            AppUtils.logDebug(
                TAG,
                "account state update to $state," +
                    " Device is pad: $isPad, switch state is: $switchState"
            )
            val switchState = ContentSettingsReader.getInt(
                contentResolver,
                "senseless_connection_switch",
                1
            )
            updateSwitchState(switchState, state == 1)
            // Screen-off scanning follows the account state.
            if (state == 1) {
                ONetScanManager.getInstance().setScreenOffScanEnable()
            } else {
                ONetScanManager.getInstance().setScreenOffScanDisable()
            }
        } else if (type == 10) {
            // Type 10 carries the switch value, while account readiness comes from AccountManager;
            // other action types are ignored.
            val state = params.getInt("value")
            val accountManager = AccountManager.InstanceHolder.INSTANCE
            AppUtils.logDebug(
                TAG,
                "senseless state update, account is ready : ${accountManager.isAccountLogin()}"
            )
            updateSwitchState(state, accountManager.isAccountLogin())
        }
    }

    /**
     * Logs each map entry with its key masked; used on deviceTimestamps.
     */
    class BlacklistEntryLogger : BiConsumer<String, Long> {
        override fun accept(key: String, value: Long) {
            AppUtils.logDebug(TAG, "isSenselessConnection  = ${DebugFormatter.maskString(key)}" + "   time  $value")
        }
    }

    /**
     * Logs each senselessFlags entry with its key masked.
     */
    class ConnectedStateLogger : BiConsumer<String, Boolean> {
        override fun accept(key: String, value: Boolean) {
            AppUtils.logDebug(TAG, "isSenselessConnection  = ${DebugFormatter.maskString(key)}" + "  senseless  $value")
        }
    }


    /**
     * Records the clear time, then clears the advertising-blacklist preferences and the in-memory
     * blacklistValues; blacklistIds and blacklistPrefixes are not touched.
     */
    class SenselessWorker(private val appContext: Context, params: WorkerParameters) : Worker(appContext, params) {
        override fun doWork(): Result {
            AppUtils.logDebug(TAG, "doWork," + "current time :" + LocalDateTime.now())
            val now = LocalDateTime.now().toString()
            // This text is the value onMatchFail's six-hour check parses through hoursSince.
            ContentSettingsReader.putString(appContext.contentResolver, "senseless_clear_time", now)
            AppUtils.logDebug(TAG, "track_senseless clear blacklist")
            instance.clearPreferences("senseless_blacklist_by_adv")
            val list = instance.blacklistValues
            // Same monitor as the manager's own synchronized blocks.
            synchronized(instance) {
                list.clear()
            }
            // Always reports success, even though the clears have not been confirmed.
            return Result.success()
        }
    }

    object Holder {
        /**
         * The single manager, created when Holder is first accessed.
         */
        val manager = SenselessConnectionManager()
    }

    companion object {

        private const val TAG = "SenselessConnectionManager"

        private const val KEY_SENSELESS_CONNECTED_TIME = "sp_key_senseless_connected_time"

        /**
         * Used both to query unfinished work and to tag new requests, so at most one pending clear
         * is kept.
         */
        private const val SENSELESS_DELAY_TASK_TAG = "senseless_clear_black_list"

        /**
         * 获取无感管理工具（懒加载单例）
         */
        @JvmStatic
        val instance: SenselessConnectionManager by lazy {
            // The lazy delegate returns Holder.manager, so every caller of instance shares one
            // manager.
            Holder.manager
        }
    }
}
