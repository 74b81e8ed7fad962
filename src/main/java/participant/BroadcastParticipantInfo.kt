package participant

import com.oplus.onet.dbs.DbsTopicRole
import java.util.Objects

/**
 * A static subscriber: a package that declared topics in its meta-data and is reached by a
 * broadcast with the given action. sticky is the topic's runSilently flag.
 */
class BroadcastParticipantInfo(
    pkgName: String,
    val action: String,
    val sticky: Boolean = true,
) : ParticipantInfo(DbsTopicRole.BROADCAST_SUB, pkgName) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is BroadcastParticipantInfo && packageName == other.packageName &&
                action == other.action && sticky == other.sticky
    }

    override fun hashCode(): Int = Objects.hash(packageName, action, sticky)

    override fun toString(): String =
        "BroadcastParticipantInfo(packageName='$packageName', action='$action', sticky=$sticky)"
}
