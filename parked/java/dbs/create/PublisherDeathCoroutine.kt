package dbs.create

import dbs.participant.ParticipantInfo
import dbs.participant.SdkParticipantInfo
import e8.v_2

class PublisherDeathCoroutine(
    private val creator: PublisherCreator, private val participantInfo: ParticipantInfo
) {
    suspend operator fun invoke(scope: v_2) {
        creator.handleClientDeath(
            participantInfo.packageName,
            (participantInfo as SdkParticipantInfo).pid,
            participantInfo.uid, 1
        )
    }
}
