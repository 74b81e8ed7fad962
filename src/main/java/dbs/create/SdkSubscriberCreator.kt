/*
 * Handles creation for SDK subscribers: it stores accepted topics through addToTopicMap and links
 * a PermissionDeathRecipient with flag 0 to the callback binder. It reports results tagged
 * createSubscriber, and releaseSession has no work here.
 */
package dbs.create

import android.os.Bundle
import android.os.RemoteException

import com.oplus.onet.dbs.DbsUtil
import com.oplus.onet.dbs.ONetTopic
import participant.ParticipantInfo
import participant.SdkParticipantInfo
import app.debug.AppUtils

class SdkSubscriberCreator : DbsCreator() {

    @Throws(RemoteException::class)
    override fun updateSessionTopics(
        sourceParticipantInfo: ParticipantInfo,
        authenTopics: List<ONetTopic>
    ) {
        if (sourceParticipantInfo !is SdkParticipantInfo) {
            AppUtils.logError("DbsSdkSubCreator", "updateSessionTopics, type error")
            return
        }
        addToTopicMap(sourceParticipantInfo, authenTopics)
        AppUtils.logInfo(
            "DbsSdkSubCreator",
            "updateSessionTopics,after update, local map: " + dbsManager.getSessions()
        )

        // A missing callback leaves the topics stored without any death link.
        val linkedBinder =
            sourceParticipantInfo.callback?.asBinder()
                ?: return
        val deathRecipient =
            PermissionDeathRecipient(this, sourceParticipantInfo, 0)
        linkedBinder.linkToDeath(deathRecipient, 0)
    }

    override fun releaseSession(participantInfo: ParticipantInfo) {
        // do nothing
    }

    override fun handleOperationResult(
        participantInfo: ParticipantInfo,
        result: Bundle
    ) {
        // Non-SDK participants and a null callback get no result event.
        if (participantInfo !is SdkParticipantInfo) {
            AppUtils.logError("DbsSdkSubCreator", "handleOperationResult, type error")
            return
        }
        val callback = participantInfo.callback
        if (callback != null) {
            result.putString("operation_key_method", "createSubscriber")
            DbsUtil.callbackSafely(callback, "operation_result_event", result)
        }
    }

}
