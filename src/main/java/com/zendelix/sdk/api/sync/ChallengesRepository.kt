package com.zendelix.sdk.api.sync

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.engine.SyncData
import com.zendelix.sdk.api.sync.query.ChallengesRepositoryQuery
import com.zendelix.sdk.api.sync.store.objects.ResultIdObject
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import java.util.Collections

/**
 * The challenges the user has signed up for.
 */
public class ChallengesRepository(oa: OAX, syncLogger: Logger) :
    RelationRepository<Challenge>(oa, Type.CHALLENGES, syncLogger, Challenge::class.java) {

    private val forcedChallengeIds: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    public fun signup(challenge: Challenge): BaseRequest<Boolean> = add(challenge)

    public fun leave(challenge: Challenge): BaseRequest<Boolean> = remove(challenge)

    /** The signed-up challenges the query selects; the UPDATE policy also requests a sync of them. */
    @JvmOverloads
    public fun loadChallenges(query: ChallengesRepositoryQuery, options: CachingOptions? = null): BaseRequest<List<Challenge>> {
        if (options?.policy == CachingOptions.Policy.UPDATE) {
            RepositoryManager.instance(oa.context).requestSync(type)
        }
        return loadTargets(query)
    }

    /** The challenges the server relates to the content (null options: the default caching). */
    public fun findRelatedChallenges(ooi: OoiSnippet, options: CachingOptions?): BaseRequest<List<Challenge>> {
        val challenges = oa.community().challenges()
        return challenges.findRelatedChallenges(ooi.id, options ?: challenges.defaultCachingOptions)
    }

    /** The held copy of the challenge is fetched again on the next sync, even if unchanged on the server. */
    public fun forceUpdateOnNextSync(challengeId: String) {
        forcedChallengeIds += challengeId
    }

    override fun fetchAllIds(): SyncData<List<ResultIdObject>> {
        val requested = synchronized(forcedChallengeIds) { forcedChallengeIds.toSet() }
        val forced = syncEngine.loadJsonsByLocalIds(syncEngine.loadLocalIds(), true)
            .filter { it.json.path("targetId").textValue() in requested }
            .mapNotNull { syncEngine.mapLocalIdToBackendId(it.localId) }
        val ids = super.fetchAllIds()
        if (ids.data == null) return ids
        forcedChallengeIds.removeAll(requested)
        return SyncData(ids.data.map { if (it.id in forced) ResultIdObject(it.id, it.timestamp, true) else it }, null)
    }
}
