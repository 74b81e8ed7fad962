package dbs.operation

import android.content.pm.PackageManager
import android.os.Bundle
import app.codec.AppContext
import app.datachannel.SendCallback
import app.debug.AppUtils
import com.oplus.onet.dbr.DbrClientManager
import com.oplus.onet.dbs.DbsManager
import com.oplus.onet.dbs.DbsSession
import com.oplus.onet.dbs.DbsUtil
import com.oplus.onet.dbs.IDbsEventCallback
import com.oplus.onet.dbs.ONetTopic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import participant.ParticipantInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * Shared base of the DBS operations (creators, publishers and removers): it sorts a participant's
 * topics against the local sessions, reports operation results to the participant and sends the
 * local topics to the peers.
 */
abstract class DbsOperation {

    internal val dbsManager: DbsManager
        get() = DbsManager.Holder.instance

    /**
     * Cleanups after a client's death run here.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Hands a result bundle ("operation_key_result" and the topics) to the participant.
     */
    abstract fun handleOperationResult(info: ParticipantInfo, result: Bundle)

    /**
     * Sorts topics into three groups: held by no local participant of the role, held only by
     * other participants of the role, and held by the participant itself.
     */
    fun checkTopicExisting(
        info: ParticipantInfo,
        topics: List<ONetTopic>,
        sessions: Map<String, DbsSession>,
    ): MutableList<MutableList<ONetTopic>> {
        val notHeld = ArrayList<ONetTopic>()
        val heldByOthers = ArrayList<ONetTopic>()
        val heldByItself = ArrayList<ONetTopic>()
        val ownTopics: Set<ONetTopic> = sessions[info.packageName]?.getParticipantTopics(info) ?: emptySet()
        for (topic in topics) {
            when {
                ownTopics.contains(topic) -> heldByItself.add(topic)
                sessions.values.any { it.getTopicsByRole(info.role).contains(topic) } -> heldByOthers.add(topic)
                else -> notHeld.add(topic)
            }
        }
        return mutableListOf(notHeld, heldByOthers, heldByItself)
    }

    /**
     * Reports the topics the operation succeeded for. Nothing is reported for an empty list.
     */
    fun release(topics: ArrayList<ONetTopic>, info: ParticipantInfo) {
        if (topics.isEmpty()) {
            return
        }
        val bundle = Bundle()
        bundle.putString("operation_key_result", "success")
        bundle.putSerializable("operation_key_topics_success", topics)
        handleOperationResult(info, bundle)
    }

    /**
     * Reports the topics the operation failed for, each with its error code. Nothing is reported
     * for an empty map.
     */
    fun errorCallback(errors: Map<ONetTopic, String>, info: ParticipantInfo) {
        if (errors.isEmpty()) {
            return
        }
        val bundle = Bundle()
        bundle.putString("operation_key_result", "error")
        bundle.putSerializable("operation_key_topics_error", HashMap(errors))
        handleOperationResult(info, bundle)
    }

    /**
     * For a caller no participant can be built for: every topic fails with error_param.
     */
    fun notifyCallerInvalid(topics: List<ONetTopic>, callback: IDbsEventCallback, method: String) {
        AppUtils.logError(TAG, "$method, caller invalid!")
        val errors = HashMap<ONetTopic, String>()
        for (topic in topics) {
            errors[topic] = "error_param"
        }
        val bundle = Bundle()
        bundle.putString("operation_key_result", "error")
        bundle.putSerializable("operation_key_topics_error", errors)
        bundle.putString("operation_key_method", method)
        DbsUtil.callbackSafely(callback, "operation_result_event", bundle)
    }

    /**
     * A package name is usable when it is not empty and names an installed package (a process
     * without a package list reports its process name instead).
     */
    fun checkPackageName(packageName: String?): Boolean {
        if (packageName.isNullOrEmpty()) {
            AppUtils.logError(TAG, "checkPackageName, packageName empty!")
            return false
        }
        return try {
            AppContext.getContext().packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            AppUtils.logError(TAG, "checkPackageName, $packageName not installed!")
            false
        }
    }

    /**
     * Sends the local pub/sub topics (msg_topic_sync) to every reachable peer.
     */
    fun syncTopicsToRemote(sessions: ConcurrentHashMap<String, DbsSession>, dbrClient: DbrClientManager) {
        val peers: List<String>? = dbrClient.allPeerOnetIds
        if (peers.isNullOrEmpty()) {
            AppUtils.logDebugTagged(TAG, "ONET_DBS_TOPIC", "syncTopicsToRemote, no peer")
            return
        }
        dbsManager.sender.send(peers, DbsUtil.broadcastLocalTopic(sessions, dbrClient.localOnetId), syncCallback)
    }

    private val syncCallback = object : SendCallback {
        override fun onSuccess() {
            AppUtils.logDebugTagged(TAG, "ONET_DBS_TOPIC", "syncTopicsToRemote, onSuccess")
        }

        override fun onFailure(errorMsg: String?, errorCode: Int) {
            AppUtils.logErrorTagged(TAG, "ONET_DBS_TOPIC", "syncTopicsToRemote, onFailed: $errorMsg, $errorCode")
        }
    }

    companion object {
        private const val TAG = "DbsOperation"
    }
}
