/*
 * Handles the publisher side of creation: it records an SDK publisher's accepted topics in its
 * session and ties cleanup to the death of the client's callback binder. It reports operation
 * results back through that callback, tagged as createPublisher.
 */
package dbs.create

import android.os.Bundle
import android.os.RemoteException

import com.oplus.onet.dbs.DbsSession
import com.oplus.onet.dbs.DbsUtil
import com.oplus.onet.dbs.ONetTopic
import participant.ParticipantInfo
import participant.SdkParticipantInfo
import app.debug.AppUtils

class PublisherCreator : DbsCreator() {

    @Throws(RemoteException::class)
    override fun updateSessionTopics(
        sourceParticipantInfo: ParticipantInfo,
        authenTopics: List<ONetTopic>
    ) {
        // Participants of any other type are logged and nothing is stored for them.
        if (sourceParticipantInfo !is SdkParticipantInfo) {
            AppUtils.logError("DbsPubCreator", "updateSessionTopics, type error")
            return
        }
        addToTopicMap(sourceParticipantInfo, authenTopics)
        AppUtils.logDebug(
            "DbsPubCreator",
            "updateSessionTopics,after update, local map: " + dbsManager.getSessions()
        )

        // Without a callback binder the topics stay recorded but no death link is made;
        // linkToDeath throws RemoteException if the binder's process has already died.
        val linkedBinder =
            sourceParticipantInfo.callback?.asBinder()
                ?: return
        val deathRecipient =
            PermissionDeathRecipient(this, sourceParticipantInfo, 1)
        linkedBinder.linkToDeath(deathRecipient, 0)
    }

    override fun releaseSession(participantInfo: ParticipantInfo) {
        val session: DbsSession? =
            dbsManager.getSessions()[participantInfo.packageName]
        if (session != null) {
            // Nothing happens when the package has no session.
            session.notifyAvailableSub(participantInfo)
        }
    }

    override fun handleOperationResult(
        participantInfo: ParticipantInfo,
        result: Bundle
    ) {
        if (participantInfo !is SdkParticipantInfo) {
            AppUtils.logError("DbsPubCreator", "handleOperationResult, type error")
            return
        }
        val callback = participantInfo.callback
        if (callback != null) {
            // The caller's result Bundle is changed in place before it is sent.
            result.putString("operation_key_method", "createPublisher")
            DbsUtil.callbackSafely(callback, "operation_result_event", result)
        }
    }

}
