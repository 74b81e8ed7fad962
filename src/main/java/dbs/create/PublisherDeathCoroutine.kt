/*
 * A suspend function object that runs handleClientDeath with role 1 for this participant's pid,
 * passing customizedId as the uid; a participant that is not an SdkParticipantInfo throws
 * ClassCastException.
 */
package dbs.create

import kotlinx.coroutines.CoroutineScope
import participant.ParticipantInfo
import participant.SdkParticipantInfo

class PublisherDeathCoroutine(
    private val creator: PublisherCreator, private val participantInfo: ParticipantInfo
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        creator.handleClientDeath(
            participantInfo.packageName,
            (participantInfo as SdkParticipantInfo).pid,
            participantInfo.customizedId, 1
        )
    }
}
