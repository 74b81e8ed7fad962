package topichandler

import android.os.Bundle
import android.text.TextUtils
import app.codec.AppContext
import app.dbs2.DbsPublisher
import app.debug.AppUtils
import com.oplus.onet.dbs.DbsMessage
import com.oplus.onet.dbs.DbsTopicRole
import com.oplus.onet.dbs.DbsUtil
import com.oplus.onet.dbs.IDbsEventCallback
import com.oplus.onet.dbs.ONetTopic
import participant.ParticipantInfo
import participant.SdkParticipantInfo

/**
 * Removes topics from a participant: removePublisher and removeSubscriber of an SDK client, and
 * stale topics of a static subscriber. The removal itself is DbsPublisher.remove2.
 */
class PublishHandler : DbsPublisher() {

    /**
     * Builds the calling client's participant for the role and removes the topics from it.
     */
    fun addTopics(pid: Int, topics: List<ONetTopic>, role: Int, options: Bundle, callback: IDbsEventCallback) {
        val method = removeMethod(role)
        AppUtils.logDebugTagged(TAG, "ONET_DBS_OPERATION", "$method, pid:$pid, topics:$topics")
        val packageName = DbsUtil.getPackageNameByPid(AppContext.getContext(), pid)
        if (TextUtils.isEmpty(packageName)) {
            notifyCallerInvalid(topics, callback, method)
            return
        }
        val customizedId = options.getInt("options_key_customized_id")
        remove(SdkParticipantInfo(role, packageName, pid, customizedId, callback), topics, options)
    }

    fun remove(participant: ParticipantInfo, topics: List<ONetTopic>, options: Bundle) {
        remove2(participant, topics.toMutableList(), options)
    }

    /**
     * An SDK participant gets the result through its callback, tagged with the remove method of
     * its role. Other participants have no callback: the result is only logged.
     */
    override fun handleOperationResult(info: ParticipantInfo, result: Bundle) {
        if (info !is SdkParticipantInfo) {
            AppUtils.logDebug(TAG, "remove, result: [${result.getString("operation_key_result")}]")
            return
        }
        val callback = info.callback ?: return
        result.putString("operation_key_method", removeMethod(info.role))
        DbsUtil.callbackSafely(callback, "operation_result_event", result)
    }

    /**
     * A remover publishes nothing.
     */
    override fun publishMessage(info: ParticipantInfo, message: DbsMessage, options: Bundle): Boolean = false

    private fun removeMethod(role: Int): String =
        if (role == DbsTopicRole.PUB) "removePublisher" else "removeSubscriber"

    companion object {
        private const val TAG = "DbsRemover"
    }
}
