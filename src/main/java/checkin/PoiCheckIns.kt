package checkin

import android.content.Context
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.Block
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.api.sync.query.ChallengesRepositoryQuery

/**
 * Checks the user in at a POI of the challenges they signed up for, from what the SDK holds: the
 * signed-up challenges in the repository, each goal's POIs and the POIs the participant collected.
 */
class PoiCheckIns private constructor(private val context: Context) {

    private val oax = OAX(context)

    /**
     * The first running challenge with a goal POI within [CHECK_IN_RADIUS] meters of [location]:
     * (challenge, false) when that POI is not collected yet (the challenge is then refetched on the
     * next sync), (null, true) when all such POIs are already collected, (null, false) when none
     * is in reach.
     */
    fun checkIn(location: ApiLocation): BaseRequest<Pair<Challenge?, Boolean>> = oax.util().block(Block {
        val repository = RepositoryManager.instance(context).challenges
        var alreadyCollected = false
        val challenges = repository.loadChallenges(ChallengesRepositoryQuery.builder().build()).sync().orEmpty()
        for (challenge in challenges) {
            val participant = challenge.challengeParticipant ?: continue
            if (participant.completedDateTime != null || !challenge.isRunning) continue
            val goalPois = challenge.goal?.collectingPois.orEmpty()
            if (goalPois.isEmpty()) continue
            val collectedIds = participant.goal?.collectingPois.orEmpty().map { it.id }.toSet()
            val inReach = oax.contents().loadOoiSnippets(goalPois.map { it.id }).sync().orEmpty()
                .filter { it.point != null && it.point.distanceTo(location) <= CHECK_IN_RADIUS }
            if (inReach.any { it.id !in collectedIds }) {
                repository.forceUpdateOnNextSync(challenge.id)
                return@Block Pair(challenge, false)
            }
            alreadyCollected = alreadyCollected || inReach.isNotEmpty()
        }
        Pair(null, alreadyCollected)
    })

    companion object {
        /** How near, in meters, the user must be to a POI to check in. */
        private const val CHECK_IN_RADIUS = 100.0

        @Volatile
        private var instance: PoiCheckIns? = null

        fun getInstance(context: Context): PoiCheckIns =
            instance ?: synchronized(this) { instance ?: PoiCheckIns(context.applicationContext).also { instance = it } }
    }
}
