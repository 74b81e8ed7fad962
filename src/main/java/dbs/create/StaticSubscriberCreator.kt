/*
 * Handles creation for static subscribers: it accepts any ParticipantInfo type and stores topics
 * without a death link. It has no release work and only logs the operation_key_result string,
 * calling nobody back.
 */
package dbs.create

import android.os.Bundle

import com.oplus.onet.dbs.ONetTopic
import participant.ParticipantInfo
import app.debug.AppUtils

class StaticSubscriberCreator : DbsCreator() {

    override fun updateSessionTopics(
        sourceParticipantInfo: ParticipantInfo,
        authenTopics: List<ONetTopic>
    ) {
        addToTopicMap(sourceParticipantInfo, authenTopics)
    }

    override fun releaseSession(participantInfo: ParticipantInfo) {
        // do nothing
    }

    override fun handleOperationResult(
        participantInfo: ParticipantInfo,
        result: Bundle
    ) {
        val operationResult = result.getString("operation_key_result")
        AppUtils.logDebug("DbsStaticSubCreator", "createSubscriber,result: [$operationResult]")
    }
}
