package app.dbs2

import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import dbs.operation.DbsOperation
import com.oplus.onet.dbs.DbsManager
import com.oplus.onet.dbs.DbsMessage
import com.oplus.onet.dbs.DbsSession
import com.oplus.onet.dbs.DbsTopicRole
import com.oplus.onet.dbs.DbsUtil
import com.oplus.onet.dbs.IDbsEventCallback
import com.oplus.onet.dbs.ONetTopic
import app.codec.AppContext
import app.debug.AppUtils
import app.debug.DebugFormatter
import participant.ParticipantInfo
import participant.SdkParticipantInfo
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * Abstract publisher base that checks a publish request, finds the caller's session and passes the
 * message to publishMessage in a subclass; it also removes a participant's topics from its session
 * and reports the result to the caller.
 */
abstract class DbsPublisher : DbsOperation() {

    /**
     * Only an SdkParticipantInfo carries a callback, so any other participant type is logged and
     * dropped. A null callback silently discards the result. The bundle gets operation_key_method
     * set to publish before it is sent as operation_result_event.
     */
    override fun handleOperationResult(
        info: ParticipantInfo,
        result: Bundle,
    ) {
        if (info !is SdkParticipantInfo) {
            AppUtils.logError(TAG, "handleOperationResult, type error")
            return
        }
        val targetCallback = info.callback
        if (targetCallback != null) {
            result.putString("operation_key_method", "publish")
            DbsUtil.callbackSafely(targetCallback, "operation_result_event",
                result)
        }

    }

    /**
     * Builds the result bundle for a single topic. Only the exact string success counts as
     * success. For example, with result error_publish_no_pub and topic T, the bundle holds
     * operation_key_result error and the map {T: error_publish_no_pub}.
     */
    open fun callbackOperationResult(
        info: ParticipantInfo,
        message: DbsMessage,
        result: String,
    ) {
        AppUtils.logDebugTagged(TAG, "ONET_DBS_OPERATION", "callbackOperationResult: $result")
        val bundle = Bundle()
        if (result == "success") {
            bundle.putString("operation_key_result", "success")
            // The success branch asserts the topic is non-null, while the error branch puts a
            // possibly null topic into the map as it stands.
            bundle.putSerializable(
                "operation_key_topics_success",
                arrayListOf(message.topic!!)
            )
        } else {
            bundle.putString("operation_key_result", "error")
            bundle.putSerializable(
                "operation_key_topics_error",
                hashMapOf(
                    Pair(
                        message.topic,
                        result
                    )
                )
            )
        }
        handleOperationResult(info, bundle)
    }


    /**
     * A message passes only when it has a topic and its priority lies in the inclusive range 96 to
     * 127. So 96 and 127 pass, and 95 and 128 fail.
     */
    open fun checkParam(message: DbsMessage): Boolean {
        if (message.topic == null) {
            AppUtils.logError(TAG, "checkParam, topic null ")
            return false
        }
        if (message.priority < 96 || message.priority > 127) {
            AppUtils.logError(TAG, "checkParam, priority error")
            return false
        }
        return true
    }

    /**
     * Looks up which remote subscriber ids hold the topic in dbsManager.getRemoteSubTopics(),
     * which maps a subscriber id to its topic set. The result has no duplicates because each map
     * key appears once. When nothing matches, the result is an empty list.
     */
    open fun getRemoteSubscriberIds(
        topic: ONetTopic,
        remoteSubscriberOnetId: String?,
    ): List<String> {
        AppUtils.logDebug(
            TAG, "getRemoteSubscriberId, remoteSubscriberMap : " +
                    DebugFormatter.dumpTopicMap(
                        dbsManager.getRemoteSubTopics()
                    )
        )
        val deviceList = ArrayList<String>()
        // no subscriber id given: collect every subscriber of the topic
        if (TextUtils.isEmpty(remoteSubscriberOnetId)) {
            for ((subscribeId, topics) in dbsManager.getRemoteSubTopics()) {
                if (topics.contains(topic)) {
                    deviceList.add(subscribeId)
                }
            }
        } else {
            // only check the given subscriber
            val topics: MutableSet<ONetTopic>? =
                dbsManager.getRemoteSubTopics()[remoteSubscriberOnetId]
            // A given id that is missing from the map, or that lacks the topic, gives an empty
            // list.
            if (topics != null && topics.contains(topic)) {
                deviceList.add(remoteSubscriberOnetId!!)
            }
        }

        AppUtils.logDebug(
            TAG, "getRemoteSubscriberOnetId, deviceList : " +
                    DebugFormatter.formatList(
                        deviceList
                    )
        )
        return deviceList
    }


    /**
     * Runs in this order: resolve the package from the caller pid, build the participant, check
     * the parameters, find the session by package name, check the topic against the session, and
     * hand off to publishMessage. Each failure reports through callbackOperationResult and stops,
     * except an unresolved package. The Boolean returned by publishMessage is not used here.
     */
    @Throws(RemoteException::class)
    open fun publish(
        callerId: Int,
        message: DbsMessage,
        publishExtra: Bundle,
        callback: IDbsEventCallback,
    ) {
        val context: Context = AppContext.getContext()
        val callerPkgName = DbsUtil.getPackageNameByPid(context, callerId)
        if (TextUtils.isEmpty(callerPkgName)) {
            // An unknown caller is reported before checkParam runs, so a null topic throws here
            // from the non-null assertion.
            notifyCallerInvalid(
                listOf(message.topic!!),
                callback,
                "publish"
            )
            return
        }
        // getInt returns 0 when the key is absent.
        val customizedId =
            publishExtra.getInt("options_key_customized_id")
        val participant: ParticipantInfo =
            SdkParticipantInfo(DbsTopicRole.PUB, callerPkgName, callerId, customizedId, callback)
        AppUtils.logDebugTagged(TAG, "ONET_DBS_OPERATION",
            "publish,local map: " + dbsManager.getSessions())
        // checkParam must run before the topic is asserted non-null below, so a null topic is
        // reported as error_param rather than thrown.
        if (!checkParam(message)) {
            callbackOperationResult(participant, message, "error_param")
            return
        }
        val topics = listOf(message.topic!!)
        // Sessions are keyed by package name. A caller whose package has no session gets
        // error_publish_no_pub.
        val participantSession: DbsSession? =
            dbsManager.getSessions()[participant.packageName] as DbsSession?
        if (participantSession == null) {
            callbackOperationResult(participant, message, "error_publish_no_pub")
            return
        }

        val topicsSessionContain: MutableList<ONetTopic> = ArrayList<ONetTopic>()

        // The list holds one topic, checked with the publisher's role (PUB).
        for (oneTopic in topics) {
            val checkResult = participantSession.hasSubscriber(oneTopic, participant.role)

            if (checkResult) {
                topicsSessionContain.add(oneTopic)
            }
        }
        AppUtils.logDebug(TAG, "publish,after check, topicsSessionContain: $topicsSessionContain")
        // Fails when no topic passed hasSubscriber for the publisher role.
        if (!DbsUtil.hasNonEmptyTopics(listOf(topicsSessionContain))) {
            callbackOperationResult(participant, message, "error_topic_not_exist")
            return
        }

        AppUtils.logDebugTagged(TAG, "ONET_DBS_OPERATION", "publish, remoteSubscriberMap: " +
                DebugFormatter.dumpTopicMap(dbsManager.getRemoteSubTopics()))
        // Publish message
        publishMessage(participant, message, publishExtra)
    }

    @Throws(RemoteException::class)
    abstract fun publishMessage(
        info: ParticipantInfo,
        message: DbsMessage,
        options: Bundle,
    ): Boolean

    /**
     * Removes topics from the participant's role-specific topic set in its session. It then syncs
     * the session map to remote, reports the topics that were not found, and releases the removed
     * topics.
     */
    open fun remove2(
        participant: ParticipantInfo,
        topics: MutableList<ONetTopic>,
        options: Bundle,
    ) {
        AppUtils.logDebugTagged(REMOVER_TAG, "ONET_DBS_OPERATION",
            "remove, local map: " + dbsManager.getSessions())
        val notifyTopicMap: MutableMap<ONetTopic, String> = HashMap()

        // checkTopicExisting returns three groups. The first two are reported
        // as not existing, and only the third is removed.
        val selectedTopic: MutableList<MutableList<ONetTopic>> =
            checkTopicExisting(participant, topics, dbsManager.getSessions())
        AppUtils.logDebug(REMOVER_TAG, "remove,after check, topic to process : $selectedTopic")
        // topics of the first two groups are reported as not existing
        val topicNotExisted: List<ONetTopic> =
            selectedTopic[0] + selectedTopic[1]
        val topicsToRemove: MutableList<ONetTopic> = selectedTopic[2]
        // Each missing topic maps to error_topic_not_exist. A topic that appears more than once
        // collapses into one map entry.
        if (!topicNotExisted.isEmpty()) {
            for (oneTopic in topicNotExisted) {
                notifyTopicMap[oneTopic] = "error_topic_not_exist"
            }
        }
        // With nothing to remove, only the missing topics are reported. The session, the remote
        // sync and release are left untouched.
        if (!DbsUtil.hasNonEmptyTopics(listOf(topicsToRemove))) {
            // no topic to remove
            errorCallback(notifyTopicMap, participant)
            return
        }
        val participantSession: DbsSession? =
            dbsManager.getSessions()[participant.packageName] as DbsSession?
        if (participantSession != null) {
            // pick the topic map of the participant's role
            val topicMap: ConcurrentHashMap<ParticipantInfo, HashSet<ONetTopic>>? =
                when (participant.role) {
                    DbsTopicRole.PUB -> participantSession.publisherTopics
                    DbsTopicRole.SDK_SUB -> participantSession.sdkSubscribers
                    DbsTopicRole.BROADCAST_SUB -> participantSession.staticSubscribers
                    DbsTopicRole.SUB -> null
                    else -> throw NoWhenBranchMatchedException()
                }
            if (topicMap != null) {
                val currentTopicSet = topicMap[participant]
                AppUtils.logDebug(SESSION_TAG,
                    "removeFromTopicMap, info: $participant, currentTopicSet: $currentTopicSet")
                if (currentTopicSet == null) {
                    AppUtils.logError(SESSION_TAG, "removeFromTopicMap, no found topics!")
                } else {
                    // Topics not in the current set are ignored by removeAll.
                    currentTopicSet.removeAll(topicsToRemove.toSet())
                    if (currentTopicSet.isEmpty()) {
                        AppUtils.logDebug(SESSION_TAG,
                            "removeFromTopicMap, after remove, no topics!,remove key")
                        // Dropping the key once its set is empty lets the emptiness check below
                        // see the map as empty.
                        topicMap.remove(participant)
                    }
                    // drop the session once none of its topic maps holds anything
                    if (participantSession.publisherTopics.isEmpty() &&
                        participantSession.sdkSubscribers.isEmpty() &&
                        participantSession.staticSubscribers.isEmpty()
                    ) {
                        // The session is removed from the singleton's session map by package name,
                        // once all three topic maps are empty.
                        DbsManager.Holder.instance.getSessions().remove(participantSession.packageName)
                        AppUtils.logDebug(SESSION_TAG, "removeFromTopicMap, remove session")
                    }
                }
            }
        }
        AppUtils.logDebug(REMOVER_TAG, "remove, after remove, local map: " + dbsManager.getSessions())
        // update remote subscribers
        syncTopicsToRemote(dbsManager.getSessions(), dbsManager.dbrClientManager)

        // notify remove result
        errorCallback(notifyTopicMap, participant)
        // release receives a copy of the removed topics rather than the list from
        // checkTopicExisting.
        release(ArrayList(topicsToRemove), participant)
    }

    /**
     * Separate log tags keep publish, removal and session-map messages apart.
     */
    companion object {

        private const val TAG = "DbsPublisher"

        private const val REMOVER_TAG = "DbsRemover"

        private const val SESSION_TAG = "DbsSession"
    }
}
