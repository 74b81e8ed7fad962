/*
 * Filters a participant's requested topics through a per-package permission list, a local
 * existence check and a QoS exclusivity check, then stores the surviving topics in the package's
 * session, syncs sessions to the remote side and reports each rejected topic through
 * errorCallback. Subclasses supply updateSessionTopics and releaseSession, and addToTopicMap is
 * the shared helper they use to write into a session. handleClientDeath removes a participant's
 * registration when its process dies. All these steps read and change the same session map from
 * dbsManager.getSessions(), keyed by package name. Roles 1, 3 and 4 map to the publisher, SDK
 * subscriber and static subscriber maps, and role 2 has no map.
 */
package dbs.create

import android.os.Bundle
import android.os.RemoteException

import com.oplus.onet.dbs.DbsManager
import com.oplus.onet.dbs.DbsSession
import com.oplus.onet.dbs.DbsUtil
import com.oplus.onet.dbs.DbsUtil.toRoleString
import com.oplus.onet.dbs.ONetTopic
import dbs.operation.DbsOperation
import participant.ParticipantInfo
import app.ability2.RusConstants
import app.debug.AppUtils

abstract class DbsCreator : DbsOperation() {

    /**
     * Every exit calls errorCallback with errTopicsAuth, which is empty when nothing was rejected;
     * only the two exits after the existence check also call release and releaseSession. Example:
     * role 1 requests [A, A, B, C] and mPubTopics holds A and B. If checkTopicExisting puts B in
     * its second group with qosOption single_device_single_pub = "true", then C is reported as
     * error_auth and B as error_qos_exclusion.
     */
    @Throws(RemoteException::class)
    fun create(
        sourceIdentifier: ParticipantInfo,
        topics: List<ONetTopic>,
        options: Bundle,
    ) {
        AppUtils.logDebug("DbsCreator", "create,topics: $topics")

        // Duplicates are dropped by ONetTopic equality, so a repeated topic is checked and
        // reported once.
        var topics2 = topics.distinct()
        val errTopicsAuth = HashMap<ONetTopic, String>()
        // topic auth check
        val topicProfile = RusConstants.topicList[sourceIdentifier.packageName]
        AppUtils.logDebug("DbsCreator", "authTopics: topicProfile: $topicProfile")
        val authTopics: List<List<ONetTopic>> = if (topicProfile == null) {
            AppUtils.logError("DbsCreator", "checkTopicAuth: not in list")
            emptyList()
        } else {
            val permittedTopics = ArrayList<ONetTopic>()
            val deniedTopics = ArrayList<ONetTopic>()
            // Role 1 is checked against publish names and roles 2 to 4 against subscribe names;
            // any other role throws NoWhenBranchMatchedException before any callback is made.
            val permittedNames = when (sourceIdentifier.role) {
                1 -> topicProfile.mPubTopics
                2, 3, 4 -> topicProfile.mSubTopics
                else -> throw NoWhenBranchMatchedException()
            }
            for (topic in topics2) {
                // Matching is by topic name only, so topics that differ only in their other fields
                // are all permitted.
                if (permittedNames.contains(topic.name)) {
                    permittedTopics.add(topic)
                    continue
                }
                deniedTopics.add(topic)
            }
            // Index 0 holds the permitted topics and index 1 the denied ones, both in request
            // order, and create reads them back by index.
            listOf(permittedTopics, deniedTopics)
        }
        AppUtils.logDebug("DbsCreator", "create,topicAfterAuthCheck: $authTopics")
        val topicsAuthenticated = if (authTopics.isEmpty()) {
            emptyList()
        } else {
            authTopics[0]
        }
        // without an auth result every requested topic counts as unauthorized
        if (authTopics.isNotEmpty()) {
            topics2 = authTopics[1]
        }

        if (topics2.isNotEmpty()) {
            for (topic in topics2) {
                errTopicsAuth[topic] = "error_auth"
            }
        }

        // On this exit only the error map is reported; release and releaseSession are not called.
        if (topicsAuthenticated.isEmpty()) {
            AppUtils.logErrorTagged(
                "DbsCreator",
                "ONET_DBS_OPERATION",
                "create,topicsAuthenticated empty!"
            )

            this.errorCallback(errTopicsAuth, sourceIdentifier)

            return
        }
        AppUtils.logDebug("DbsCreator", "create,local map: ${dbsManager.getSessions()}")
        // check local if topic already exist
        val topicAfterExisCheck = checkTopicExisting(
            sourceIdentifier,
            topicsAuthenticated,
            dbsManager.getSessions()
        )

        AppUtils.logDebug("DbsCreator", "create,after topic exist check: $topicAfterExisCheck")

        // checkTopicExisting returns three groups: group 0 is accepted directly, group 1 must pass
        // the QoS check below, and group 2 is only handed to release.
        val okTopicPairList = topicAfterExisCheck[0]
        val existTopicPairList = topicAfterExisCheck[1]
        val notExistTopicPairList = topicAfterExisCheck[2]

        // topic qos check: a topic is supported when its exclusive option for the role is "false"
        val qosKey = when (sourceIdentifier.role) {
            1 -> "single_device_single_pub"
            2, 3, 4 -> "single_device_single_sub"
            else -> throw NoWhenBranchMatchedException()
        }
        val supportTopics = ArrayList<ONetTopic>()
        val exclusionTopics = ArrayList<ONetTopic>()
        for (topic in existTopicPairList) {
            // A topic with no qosOption map, no entry for the key, or any value other than the
            // exact string "false" is excluded. For example, single_device_single_sub = "true" on
            // a role 3 request is excluded.
            if (topic.qosOption?.get(qosKey) == "false") {
                supportTopics.add(topic)
                continue
            }
            exclusionTopics.add(topic)
        }
        val topicAfterQosCheckPair = listOf(supportTopics, exclusionTopics)
        val supportTopicPairList = topicAfterQosCheckPair[0]
        val exclusionTopicPairList = topicAfterQosCheckPair[1]

        AppUtils.logDebug("DbsCreator", "create,after qos check : $topicAfterQosCheckPair")
        if (exclusionTopicPairList.isNotEmpty()) {
            for (topic in exclusionTopicPairList) {
                AppUtils.logDebug("DbsCreator", "create,errorTopicPairList add : $topic")
                // QoS errors share the map with auth errors, and no topic gets both, because only
                // authorized topics reach this check.
                errTopicsAuth[topic] = "error_qos_exclusion"
            }
        }

        // When neither accepted group has topics, group 2 is still released and the errors
        // reported, but updateSessionTopics and the remote sync are skipped.
        if (!DbsUtil.hasNonEmptyTopics(listOf(okTopicPairList, supportTopicPairList))) {

            release(ArrayList(notExistTopicPairList), sourceIdentifier)

            errorCallback(errTopicsAuth, sourceIdentifier)

            releaseSession(sourceIdentifier)

            return
        }

        // Sessions are updated before the sync, so the map handed to syncTopicsToRemote already
        // holds the new topics.
        updateSessionTopics(sourceIdentifier, okTopicPairList + supportTopicPairList)

        // The sync runs only when group 0 has topics; topics accepted only through the QoS check
        // are stored locally without triggering it.
        if (okTopicPairList.isNotEmpty()) {
            syncTopicsToRemote(dbsManager.getSessions(), dbsManager.dbrClientManager)
        } else {
            AppUtils.logError("DbsCreator", "syncTopicsToRemote, topics empty!")
        }

        // Excluded topics from group 1 are not in this list, so they are not released.
        release(
            ArrayList(notExistTopicPairList + okTopicPairList + supportTopicPairList),
            sourceIdentifier
        )

        errorCallback(errTopicsAuth, sourceIdentifier)

        releaseSession(sourceIdentifier)
    }

    /**
     * create calls this only after the emptiness check passes, with group 0 plus the QoS-supported
     * topics.
     */
    @Throws(RemoteException::class)
    abstract fun updateSessionTopics(
        participantInfo: ParticipantInfo,
        topicProfiles: List<ONetTopic>
    )

    abstract fun releaseSession(participantInfo: ParticipantInfo)

    /**
     * Finds the participants that match role, pid and uid in the package's session and removes
     * each one from the map for its role. It drops the session once all three maps are empty, and
     * it syncs to the remote side even when no session was found.
     */
    fun handleClientDeath(
        clientPackageName: String,
        clientPid: Int,
        clientUid: Int,
        role: Int
    ) {
        AppUtils.logErrorTagged(
            "DbsCreator",
            "ONET_DBS_TOPIC",
            "handleClientDeath: [$clientPackageName,$clientPid,$clientUid," +
                    "${role.toRoleString()}]"
        )
        val session = this.dbsManager.getSessions()[clientPackageName]
        if (session != null) {
            val participantInfo = session.getParticipantInfo(role, clientPid, clientUid)
            participantInfo?.iterator()?.forEach { source ->
                val participantInfo = source
                AppUtils.logError("DbsCreator", "$clientPid dead,clear: $participantInfo")
                // The session is fetched again on each pass because an earlier pass may already
                // have removed it from the map.
                val session = this.dbsManager.getSessions()[clientPackageName]
                if (session != null) {
                    // Role 2 (any subscriber) has no topic map of its own, so nothing is removed for it.
                    val topicMap = when (participantInfo.role) {
                        1 -> session.publisherTopics
                        2 -> null
                        3 -> session.sdkSubscribers
                        4 -> session.staticSubscribers
                        else -> throw NoWhenBranchMatchedException()
                    }
                    if (topicMap != null) {
                        AppUtils.logDebug("DbsSession", "removeParticipant: $participantInfo")
                        topicMap.remove(participantInfo)
                        // drop the session once no participant is left in it
                        if (session.publisherTopics.isEmpty() &&
                            session.sdkSubscribers.isEmpty() &&
                            session.staticSubscribers.isEmpty()
                        ) {
                            DbsManager.Holder.instance.getSessions().remove(session.packageName)
                            AppUtils.logDebug("DbsSession", "removeParticipant, remove session")
                        }
                    }
                }

            }
        }
        this.syncTopicsToRemote(dbsManager.getSessions(), dbsManager.dbrClientManager)
    }


    /**
     * Creates the session on demand, even for role 2, which then only logs an error. Topics merge
     * into the participant's set, so repeats collapse.
     */
    fun addToTopicMap(
        sourceIdentifier: ParticipantInfo,
        topics: List<ONetTopic>
    ) {
        if (dbsManager.getSessions()[sourceIdentifier.packageName] == null) {
            dbsManager.getSessions()[sourceIdentifier.packageName] =
                DbsSession(sourceIdentifier.packageName)
        }
        val session = dbsManager.getSessions()[sourceIdentifier.packageName]
        if (session != null) {

            // A role outside 1 to 4 throws NoWhenBranchMatchedException after the session above
            // has already been stored.
            val mutableMap = when (sourceIdentifier.role) {
                1 -> session.publisherTopics
                2 -> null
                3 -> session.sdkSubscribers
                4 -> session.staticSubscribers
                else -> throw NoWhenBranchMatchedException()
            }

            if (mutableMap != null) {
                // Sets are keyed by the ParticipantInfo itself, so its equality decides whether a
                // repeat call extends an existing set or starts a new one.
                if (mutableMap[sourceIdentifier] == null) {
                    mutableMap[sourceIdentifier] = hashSetOf()
                }
                mutableMap[sourceIdentifier]?.addAll(topics)
            } else {
                AppUtils.logError("DbsSession", "addToTopicMap, error!")
            }
        }
    }

}
