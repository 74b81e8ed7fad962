/*
 * A suspend function object that runs handleClientDeath with role 3, the SDK subscriber map, for
 * this participant's pid and customizedId; a participant that is not an SdkParticipantInfo throws
 * ClassCastException on the cast.
 */
package dbs.create

import kotlinx.coroutines.CoroutineScope
import participant.ParticipantInfo
import participant.SdkParticipantInfo

class SdkSubscriberDeathCoroutine(
    private val creator: SdkSubscriberCreator, private val participantInfo: ParticipantInfo
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        creator.handleClientDeath(
            participantInfo.packageName,
            (participantInfo as SdkParticipantInfo).pid,
            participantInfo.customizedId,
            3
        )
    }
}
