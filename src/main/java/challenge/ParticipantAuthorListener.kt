/*
 * Callback through which a ChallengeFragment reports the author selected for a challenge
 * participant.
 */
package challenge

import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.ChallengeParticipant

interface ParticipantAuthorListener {

    fun onParticipantAuthorSelected(fragment: ChallengeFragment, challengeParticipant: ChallengeParticipant, author: Author)

}
