/*
 * Holds stateless helpers for the DBS topic code: finding a package name from a process id,
 * fixed-width padding, role names, asynchronous event callbacks, and building topic-sync messages
 * from all sessions. broadcastLocalTopic merges each session's publisher and subscriber topics
 * into one JSON payload, and dumpTopics logs the local and remote topic state read from
 * DbsManager.
 */
package com.oplus.onet.dbs

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import app.debug.AppUtils
import app.debug.DebugFormatter
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

private const val TAG = "DbsUtil"

object DbsUtil {

/**
 * Returns an empty string when the process list is unavailable or no process has this pid.
 */
fun getPackageNameByPid(context: Context, pid: Int):String {
    val taskList = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        .runningAppProcesses ?: run {
        AppUtils.logError(TAG, "packageName: null!")
        return ""
    }
    var packageName = ""
    for (info in taskList) {
        if (info.pid == pid) {
            if (!info.pkgList.isNullOrEmpty()) {
                AppUtils.logDebug(TAG, "get pkgList ")
                // A process that carries the android package is reported as android, not as its
                // first package.
                if (info.pkgList.contains("android"))  {
                    packageName = "android"
                } else {
                    packageName = info.pkgList[0]
                }
            } else {
                AppUtils.logDebug(TAG, "get process name ")
                val processName = info.processName
                // Example: process name com.x:remote gives com.x.
                packageName = if (processName.contains(":")) {
                    AppUtils.logDebug(TAG, "process name contains :")
                    processName.substring(0, processName.indexOf(":"))
                } else {
                    processName
                }
            }
        }
    }
    AppUtils.logInfo(TAG, "packageName: $packageName")
    return packageName
}
//pid补0
fun zeroPadOrTrim(str:String,fillPidLength:Int):String{
    var originNum = str
    when {
        //补0
        originNum.length < fillPidLength -> {
            val buffer = StringBuffer()
            val length: Int = fillPidLength - originNum.length
            for (i in 0 until length) {
                buffer.append("0")
            }
            buffer.append(originNum)
            originNum = buffer.toString()
        }
        //截断
        originNum.length > fillPidLength -> {
            originNum = originNum.substring(originNum.length - fillPidLength)
        }
        else -> {}
    }
    return originNum
}

/**
 * True when at least one inner list is non-empty; an empty outer list gives false.
 */
fun hasNonEmptyTopics(topicLists: List<List<ONetTopic>>):Boolean {
    val topics: MutableList<List<ONetTopic>> = mutableListOf()
    topicLists.forEach {
        if (!it.isEmpty()) {
            topics.add(it)
        }
    }
    if (!topics.isEmpty()) {
        return true
    }
    return false
}

/**
 * Launches each call in a new IO coroutine and returns before the callback runs. Exceptions from
 * onEventChange are logged there and never reach the caller.
 */
fun callbackSafely(callback: IDbsEventCallback, state: String?, bundle: Bundle?) {
    CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
        try {
            AppUtils.logDebugTagged(TAG, "ONET_DBS", "callback onEventChange: $state")
            callback.onEventChange(state, bundle)
        } catch (e1: Exception) {
            Log.e("ONet:DbsUtil", "[ONET_DBS] ${AppUtils.location}-callback" +
                        " onEventChange,Exception!", e1)
        }
    }
}

fun Int.toRoleString() =
    when (this) {
        1 -> "Publisher"
        2 -> "Subscriber"
        3 -> "SDK-Subscriber"
        4 -> "Static-Subscriber"
        else -> "Other"
    }

/**
 * Role 2 already unites SDK and static subscribers, so localSub holds every subscribed topic
 * across sessions. The pub and sub keys are added only when their sets are non-empty, so a device
 * with no topics sends an empty JSON object.
 */
fun broadcastLocalTopic(sessions:ConcurrentHashMap<String,DbsSession>,localOnetId:String?):DbsMessage{
    val localPub = HashSet<ONetTopic>()
    val localSub = HashSet<ONetTopic>()
    val ite2 = sessions.values.iterator()
    while (ite2.hasNext()) {
        val session = ite2.next()
        // 1: Pub, 2: Sub
        localPub.addAll(session.getTopicsByRole(1))
        localSub.addAll(session.getTopicsByRole(2))
    }
    val localTopics = HashMap<String, HashSet<ONetTopic>>()
    if (localPub.isNotEmpty()) {
        localTopics["pub"] = localPub
    }
    if (localSub.isNotEmpty()) {
        localTopics["sub"] = localSub
    }
    AppUtils.logDebugTagged(TAG, TAG_TOPIC, "broadcastLocalTopic, local topic: $localTopics")
    return DbsMessage.Builder().apply {
        type = "msg_topic_sync"
        this.fromDevice = localOnetId
        // Sent as JSON text, which handleTopicSync on the peer reads back.
        this.payload = Gson().toJson(localTopics)
    }.build()
}

/**
 * Wraps the message under key_msg for passing through a Bundle.
 */
fun buildBundleFromMessage(message: DbsMessage): Bundle {
    AppUtils.logDebug(TAG, "buildBundleFromMessage")
    return Bundle().also {
        it.putParcelable("key_msg", message)
    }
}

/**
 * Reads local topics by role and remote topic maps from the DbsManager instance and logs them as
 * one tagged line.
 */
fun dumpTopics() {
    val manager = DbsManager.Holder.instance
    // 1: Pub, 2: Sub
    val localPub = manager.getSessionInfos(1)
    val localSub = manager.getSessionInfos(2)
    val remotePub = manager.getRemotePubTopics()
    val remoteSub = manager.getRemoteSubTopics()
    AppUtils.logDebugTagged(TAG, TAG_TOPIC,
        "local topic pub: ${DebugFormatter.dumpTopics(localPub)}" +
                "local topic sub: ${DebugFormatter.dumpTopics(localSub)}" +
                "remote topic pub: ${DebugFormatter.dumpTopicMap(remotePub)}" +
                "remote topic sub: ${DebugFormatter.dumpTopicMap(remoteSub)}")
}

}

/**
 * Shared tag for topic logs; DbsSession uses it as well.
 */
const val TAG_TOPIC = "ONET_DBS_TOPIC"
