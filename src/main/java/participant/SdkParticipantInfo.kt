package participant

import com.oplus.onet.dbs.IDbsEventCallback
import java.util.Objects

/**
 * A participant that is an SDK client: the calling process, the id the client chose for itself
 * and its event callback. Two are the same when role, package, pid and customizedId match, so a
 * query rebuilt without callback or extras finds the stored one.
 */
class SdkParticipantInfo(
    role: Int,
    packageName: String,
    val pid: Int,
    val customizedId: Int,
    val callback: IDbsEventCallback?,
    extras: Map<String, String>? = null,
) : ParticipantInfo(role, packageName, extras) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is SdkParticipantInfo && role == other.role && packageName == other.packageName &&
                pid == other.pid && customizedId == other.customizedId
    }

    override fun hashCode(): Int = Objects.hash(role, packageName, pid, customizedId)

    override fun toString(): String =
        "SdkParticipantInfo(role=$role, packageName='$packageName', pid=$pid, customizedId=$customizedId, extras=$extras)"
}
