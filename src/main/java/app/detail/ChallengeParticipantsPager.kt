/*
 * Supplies leaderboard pages for one challenge to PagerLiveData. It hands the superclass filters
 * for update and delete broadcasts of the CHALLENGES repository keyed by challengeId, with
 * dedupeResults and autoLoad turned off. The class handles no pager actions, so fetchPage is its
 * only data path.
 */
package app.detail

import android.app.Application
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.community.query.ChallengeLeaderboardQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.objects.ooi.ChallengeParticipant
import com.zendelix.sdk.paging.Pager

/**
 * An auto-refreshing challenge leaderboard
 */
class ChallengeParticipantsPager(
    application: Application,
    pageSize: Int,
    val challengeId: String,
    val showUsersPosition: Boolean,
) : PagerLiveData<ChallengeParticipant>(
    application,
    pageSize,
    dedupeResults = false,
    autoLoad = false,
    intentFilters = arrayOf(
        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.CHALLENGES, challengeId),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.CHALLENGES, challengeId)
    ),
) {

    override fun onAction(action: PagerAction) {
        // We have no actions
    }

    override fun fetchPage(
        oa: OAX,
        page: Int,
        loadBeforeCursor: Boolean,
        listener: (Pager<ChallengeParticipant>) -> Unit
    ) {
        // Every call, whatever page and loadBeforeCursor hold, builds the same leaderboard query
        // from challengeId and showUsersPosition with the UPDATE caching policy and hands the
        // listener the pager at index 0.
        listener(
            oa.community().challenges().leaderboard(
                ChallengeLeaderboardQuery.builder()
                    .challengeId(challengeId)
                    .showUsersPosition(showUsersPosition)
                    .build(),
                CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()
            ).pager(0)
        )
    }
}
