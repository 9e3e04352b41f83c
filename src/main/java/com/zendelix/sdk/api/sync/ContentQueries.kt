/*
 * Extension functions over ContentRepository that read stored objects by a repository query.
 * loadByQuery wires a chained pager. Its IdProvider asks loadIds for each block through the
 * query's newBlockQuery, and its DataProvider reads those ids' JSON from the sync engine inside a
 * blocking block and maps it to the repository's object class. The typed loaders fix the query
 * type for each content kind. getAssessmentFor instead scans every locally held comment directly
 * on the calling thread.
 */
package com.zendelix.sdk.api.sync

import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.Block
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.query.CommentsRepositoryQuery
import com.zendelix.sdk.api.sync.query.ConditionsRepositoryQuery
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.api.sync.query.SocialGroupsRepositoryQuery
import com.zendelix.sdk.api.sync.query.TasksRepositoryQuery
import com.zendelix.sdk.api.sync.query.TeamActivitiesRepositoryQuery
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity
import com.zendelix.sdk.paging.Pager

/*
 * The stored objects of a repository that a query selects, paged: the ids in blocks of the
 * query's count, each block loaded by local (with useBackendIds: backend) id.
 */

public fun <T : Identifiable> ContentRepository<T>.loadByQuery(query: RepositoryQuery, cachingOptions: CachingOptions? = null): PageableRequest<T> =
    RequestFactory.createChainedPagerRequest(
        query.mCount,
        Pager.DataProvider { ids ->
            oa.util().block(Block {
                // The ids from the IdProvider are backend ids when the query sets mUseBackendIds,
                // and local ids otherwise, so the engine is asked by the matching kind of id.
                val stored = if (query.mUseBackendIds) syncEngine.loadJsonsByBackendIds(ids, true) else syncEngine.loadJsonsByLocalIds(ids, true)
                // JSON that does not read as the object class is dropped instead of failing the
                // page, so a block can come back shorter than the ids it was given.
                stored.mapNotNull { dbJson.fromJson(it.json, objectClass, true) }
            })
        },
        Pager.IdProvider { count, position -> loadIds(query.newBlockQuery(count, position), cachingOptions) },
    )

/**
 * Each typed wrapper only narrows the query and repository types. Paging and caching behave
 * exactly as in loadByQuery.
 */
public fun ContentRepository<Condition>.loadConditions(query: ConditionsRepositoryQuery, cachingOptions: CachingOptions? = null): PageableRequest<Condition> =
    loadByQuery(query, cachingOptions)

public fun ContentRepository<Comment>.loadComments(query: CommentsRepositoryQuery, cachingOptions: CachingOptions? = null): PageableRequest<Comment> =
    loadByQuery(query, cachingOptions)

public fun ContentRepository<Task>.loadTasks(query: TasksRepositoryQuery, cachingOptions: CachingOptions? = null): PageableRequest<Task> =
    loadByQuery(query, cachingOptions)

public fun ContentRepository<SocialGroup>.loadSocialGroups(query: SocialGroupsRepositoryQuery, cachingOptions: CachingOptions? = null): PageableRequest<SocialGroup> =
    loadByQuery(query, cachingOptions)

public fun ContentRepository<TeamActivity>.loadTeamActivities(query: TeamActivitiesRepositoryQuery, cachingOptions: CachingOptions? = null): PageableRequest<TeamActivity> =
    loadByQuery(query, cachingOptions)

/**
 * The signed-in user's own rated review of the content: its id and rating; null without one.
 * Blocks.
 */
public fun ContentRepository<Comment>.getAssessmentFor(ooiId: String): Pair<String, Double>? =
    syncEngine.loadJsonsByLocalIds(syncEngine.loadLocalIds(), true)
        .mapNotNull { dbJson.fromJson(it.json, objectClass, true) }
        .firstOrNull { it.`for`?.id == ooiId && it.assessment > 0 }
        ?.let { it.id to it.assessment }
