/*
 * Binder-side receiver for DBS events that only logs. It compares the event name with three known
 * values. Operation results log operation_key_result through ErrorLogger. State messages unparcel
 * a DbsMessage and log its topic and payload. File-state requests log the file id and name. Any
 * other event is logged only on entry and exit.
 */
package com.oplus.onet.datasync

import android.os.Bundle
import android.text.TextUtils
import app.debug.AppUtils
import logging.ErrorLogger
import com.oplus.onet.dbs.DbsMessage
import com.oplus.onet.dbs.IDbsEventCallback

class AbilityTopicStateCallback : IDbsEventCallback.Stub() {

    override fun onEventChange(event: String, extra: Bundle) {
        AppUtils.logDebug(TAG, "onEventChange ," + "event: $event, extra: $extra")
        if (TextUtils.equals(event, "operation_result_event")) {
            ErrorLogger.logValue(
                "create_publisher_result: ",
                extra.getString("operation_key_result"),
                TAG
            )
        }
        if (TextUtils.equals(event, "state_msg_received")) {
            AppUtils.logDebug(
                TAG,
                "STATE_MSG_RECEIVED start"
            )
            // The class loader must be set before getParcelable; otherwise unparceling DbsMessage
            // from the Bundle may fail to find the class.
            extra.classLoader = DbsMessage::class.java.classLoader
            // Assumes key_msg is present; if it is absent, !! throws a NullPointerException inside
            // the binder call.
            val message: DbsMessage = extra.getParcelable<DbsMessage>("key_msg")!!
            AppUtils.logDebug(
                TAG,
                "onReceived: topic: ${message.topic}payload: ${message.payload}"
            )
        }
        if (TextUtils.equals(event, "file_state_request")) {
            AppUtils.logDebug(
                TAG,
                "FILE_STATE_REQUEST start"
            )
            AppUtils.logDebug(
                TAG, " fileId: " + extra.getString("file_bundle_key_file_id")
                    .toString() +
                        ", fileName: " + extra.getString("file_bundle_key_name").toString()
            )
        }
        AppUtils.logDebug(TAG, "onEventChange end")
    }

    companion object {
        private const val TAG = "AbilityTopicProcessor"
    }
}
