/*
 * Hands out lazily built, cached SyncLiveData streams for social groups, their snippets,
 * recommended groups and one group's participants. Each getter builds its stream on the first
 * call, starts it and returns the same object afterwards; only the participants stream is rebuilt
 * when a different group id is asked for. Every stream gets the same intent filters and implements
 * requestSync, which loads without caching options, and refresh, which loads with the UPDATE
 * caching policy. refreshAll refreshes only the streams already built, and onCleared stops all of
 * them.
 */
package app.viewmodel

import android.app.Application
import android.content.IntentFilter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.filter.SocialGroupFilterQuery
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.loadSocialGroups
import com.zendelix.sdk.api.sync.query.SocialGroupsRepositoryQuery
import com.zendelix.sdk.objects.ooi.SocialGroupParticipant
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup

class SocialGroupViewModel2(application: Application) : AndroidViewModel(application) {

    /**
     * Built on the first getSocialGroups2 call and reused afterwards; stays null until then.
     */
    private var socialGroups: SyncLiveData<List<SocialGroup>>? = null

    override fun onCleared() {
        super.onCleared()
        // A stream is stopped only if its getter ran; the fields keep their objects after
        // stopping.
        socialGroups?.stop()
        socialGroupSnippets?.stop()
        recommendations?.stop()
        participants?.stop()
    }

    /**
     * List of all social groups, loaded from the [Repository].
     */
    fun getSocialGroups2(): LiveData<List<SocialGroup>> {
        if (null != socialGroups) {
            return socialGroups!!
        }
        // The two sync manager reset actions and the create, update and delete filters for the
        // social group repository with the "*" argument go to SyncLiveData; every stream in this
        // class gets this same list.
        socialGroups = object : SyncLiveData<List<SocialGroup>>(
            getApplication(),
            arrayOf(
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*"),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*")
            )
        ) {
            // Loads all groups with a query built with no fields set and no caching options, then
            // posts the result through the callback.
            override fun requestSync() {
                RepositoryManager.instance(getApplication())
                    .socialGroups
                    .loadSocialGroups(SocialGroupsRepositoryQuery.builder().build())
                    .async(::setSocialGroupsFromFilter)
            }

            // Same query as requestSync, but with the UPDATE caching policy.
            override fun refresh() {
                RepositoryManager.instance(getApplication())
                    .socialGroups
                    .loadSocialGroups(
                        SocialGroupsRepositoryQuery.builder().build(),
                        CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()
                    )
                    .async(::setSocialGroupsFromCache)
            }

            // Both setters assign the list unchanged, so a null result sets the value to null.
            private fun setSocialGroupsFromFilter(repositoryList: List<SocialGroup>?) {
                value = repositoryList
            }

            private fun setSocialGroupsFromCache(result: List<SocialGroup>?) {
                value = result
            }
        }
        // start runs once per instance, here on creation; later calls return early above.
        socialGroups!!.start()
        return socialGroups!!
    }

    private var participants: SyncLiveData<List<SocialGroupParticipant>>? = null
    /**
     * Group id the current participants stream was built for; null after a request that had no id.
     */
    private var participantsGroupId: String? = null

    /**
     * Participants of the given social group; null if no group id is given.
     */
    fun getParticipants(socialGroupId: String?): SyncLiveData<List<SocialGroupParticipant>>? {
        // The result is cached for the same id or a null id; another id replaces it. A null id
        // caches nothing, so a later call with an id builds the live data.
        if (null != participants && (socialGroupId == null || socialGroupId == participantsGroupId)) {
            return participants!!
        }
        // The old stream is stopped before the id and the field change. Example: a call with g1
        // builds a stream, a call with null returns it, a call with g2 stops it and builds a new
        // one, and a later g2 call reuses that one.
        participants?.stop()
        participantsGroupId = socialGroupId
        participants = if (socialGroupId == null) {
            // A null id with nothing cached leaves participants null, so the function returns null
            // and no stream is started.
            null
        } else {
            object : SyncLiveData<List<SocialGroupParticipant>>(
                getApplication(),
                arrayOf(
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                    Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*"),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*"),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*")
                )
            ) {
                override fun requestSync() {
                    // load may return null; the safe call then skips the request and the value
                    // stays as it was.
                    RepositoryManager.instance(getApplication())
                        .socialGroups
                        .load(socialGroupId)
                        ?.async(ResultListener<SocialGroup?> { repositorySocialGroup -> setParticipantsFromGroup(repositorySocialGroup) })
                }

                /**
                 * Loads the group with the UPDATE policy and a maxStale of -1, then takes the
                 * participants from the detailed object.
                 */
                override fun refresh() {
                    // refresh reads the group from the contents API, while requestSync reads it
                    // from the repository.
                    api.contents()
                        .loadOoi(
                            socialGroupId, OoiType.SOCIAL_GROUP,
                            CachingOptions.builder()
                                .policy(CachingOptions.Policy.UPDATE)
                                .maxStale(-1)
                                .build()
                        )
                        .async { ooiDetailed -> setParticipantsFromDetailed(ooiDetailed) }
                }

                private fun setParticipantsFromGroup(repositorySocialGroup: SocialGroup?) {
                    // A null group gives a null participant list.
                    value = repositorySocialGroup?.participants
                }

                private fun setParticipantsFromDetailed(result: OoiDetailed?) {
                    // Any result that is not a SocialGroup, including null, sets the value to
                    // null.
                    val socialGroup = if (result is SocialGroup) result else null
                    value = (socialGroup)?.participants
                }
            }
        }
        // The safe call skips start when the id was null.
        participants?.start()
        return participants
    }

    /**
     * Built once by getRecommendations and reused afterwards.
     */
    private var recommendations: SyncLiveData<List<OoiSnippet>>? = null

    /**
     * Recommended social groups, loaded from the community API.
     */
    fun getRecommendations(): LiveData<List<OoiSnippet>> {
        if (null != recommendations) {
            return recommendations!!
        }
        // The filters are passed as varargs; RecommendationsLiveData forwards them to SyncLiveData
        // as an array.
        recommendations = RecommendationsLiveData(
            getApplication(),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
            Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*"),
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*"),
            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*")
        )
        recommendations!!.start()
        return recommendations!!
    }

    /**
     * List of all social group snippets, loaded from the filter API.
     */
    fun getSocialGroupSnippets(): LiveData<List<OoiSnippet>> {
        if (null != socialGroupSnippets) {
            return socialGroupSnippets!!
        }
        socialGroupSnippets = SocialGroupSnippetsLiveData(
            getApplication(),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
            Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*"),
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*"),
            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*")
        )
        socialGroupSnippets!!.start()
        return socialGroupSnippets!!
    }

    /**
     * Refreshes only the streams whose getters have run; participants refresh for the group id
     * they were last built for.
     */
    fun refreshAll() {
        socialGroups?.refresh()
        socialGroupSnippets?.refresh()
        recommendations?.refresh()
        participants?.refresh()
    }

    /**
     * Declared after its uses in getSocialGroupSnippets and onCleared; property order does not
     * limit access inside the class.
     */
    private var socialGroupSnippets: SyncLiveData<List<OoiSnippet>>? = null

    /**
     * Recommended social groups from the community API: requestSync queries without caching
     * options, and refresh adds the UPDATE policy.
     */
    class RecommendationsLiveData(application: Application, vararg filters: IntentFilter) :
        SyncLiveData<List<OoiSnippet>>(application, filters) {
        /**
         * Asks only for recommendations of the SOCIAL_GROUPS type.
         */
        override fun requestSync() {
            api
                .communityX()
                .recommendations()
                .findOoiSnippets(
                    UserRecommendationsQuery
                        .builder()
                        .type(UserRecommendationsQuery.Type.SOCIAL_GROUPS)
                        .build()
                )
                .async(::setRecommendationsFromFilter)
        }

        override fun refresh() {
            api
                .communityX()
                .recommendations()
                .findOoiSnippets(
                    UserRecommendationsQuery
                        .builder()
                        .type(UserRecommendationsQuery.Type.SOCIAL_GROUPS)
                        .build(),
                    CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()
                )
                .async(::setRecommendationsFromCache)
        }

        /**
         * Both setters assign the result unchanged; a null result sets the value to null.
         */
        private fun setRecommendationsFromFilter(repositoryList: List<OoiSnippet>?) {
            value = repositoryList
        }

        private fun setRecommendationsFromCache(result: List<OoiSnippet>?) {
            value = result
        }
    }

    /**
     * Social group snippets from the filter API. requestSync passes null caching options, and
     * refresh passes the UPDATE policy.
     */
    class SocialGroupSnippetsLiveData(application: Application, vararg filters: IntentFilter) :
        SyncLiveData<List<OoiSnippet>>(application, filters) {
        /**
         * The filter query builder sets no fields before build.
         */
        override fun requestSync() {
            api
                .filterX()
                .findSocialGroupSnippets(
                    SocialGroupFilterQuery.builder().build(),
                    null
                )
                .async(::setSnippetsFromFilter)
        }

        override fun refresh() {
            api
                .filterX()
                .findSocialGroupSnippets(
                    SocialGroupFilterQuery.builder().build(),
                    CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()
                )
                .async(::setSnippetsFromCache)
        }

        /**
         * Both setters assign the result unchanged; a null result sets the value to null.
         */
        private fun setSnippetsFromFilter(repositoryList: List<OoiSnippet>?) {
            value = repositoryList
        }

        private fun setSnippetsFromCache(result: List<OoiSnippet>?) {
            value = result
        }
    }

}
