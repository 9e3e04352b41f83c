/*
 * Serves three team activity lists as LiveData: recommended snippets from the community
 * recommendations api, all team activities from the RepositoryManager, and the participants of one
 * chosen activity. Each list comes from a SyncLiveData loader created lazily on first request.
 * Each loader is given intent filters for the two sync manager reset actions and for create,
 * update and delete broadcasts of the TEAM_ACTIVITIES repository type with "*". refreshAll calls
 * requestSync and forceRefreshAll calls refresh on whichever loaders exist, and onCleared stops
 * any that exist.
 */
package app.viewmodel

import com.zendelix.sdk.api.sync.loadTeamActivities
import android.app.Application
import android.content.IntentFilter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.TeamActivitiesRepositoryQuery
import com.zendelix.sdk.objects.ooi.TeamActivityParticipant
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity

/**
 * ViewModel for team activities.
 */
class TeamActivityViewModel(application: Application) : AndroidViewModel(application) {

    private var ooiSnippets: SyncLiveData<List<OoiSnippet>>? = null

    private var teamActivities: SyncLiveData<List<TeamActivity>>? = null

    /**
     * Replaced rather than reused when getParticipants is called with a different non-null id.
     */
    private var participants: SyncLiveData<List<TeamActivityParticipant>>? = null

    /**
     * The id the current participants loader was built for, which getParticipants compares against
     * to decide whether that loader can be reused.
     */
    private var participantsActivityId: String? = null

    override fun onCleared() {
        super.onCleared()
        ooiSnippets?.stop()
        teamActivities?.stop()
        participants?.stop()
    }

    fun getOoiSnippets(): LiveData<List<OoiSnippet>> {
        ooiSnippets?.let { return it }

        // Each loader gets its own identical filter array; the same five filters are built again
        // in getTeamActivities and getParticipants.
        val repositoryIntentFilters = arrayOf(IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"))

        val loader = RecommendedActivitiesLoader(getApplication(), repositoryIntentFilters)
        ooiSnippets = loader
        loader.start()
        return loader
    }

    fun getTeamActivities(): LiveData<List<TeamActivity>> {
        teamActivities?.let { return it }

        val repositoryIntentFilters = arrayOf(IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"))

        // This anonymous loader hands setValue straight to async, so each loaded list replaces the
        // value, null included. Its refresh differs from requestSync only by the UPDATE caching
        // options.
        val loader = object : SyncLiveData<List<TeamActivity>>(getApplication(), repositoryIntentFilters) {
            override fun requestSync() {
                RepositoryManager.instance(this@TeamActivityViewModel.getApplication())
                        .teamActivities
                        .loadTeamActivities(TeamActivitiesRepositoryQuery.builder().build())
                        .async(::setValue)
            }

            override fun refresh() {
                val forceRefreshOptions = CachingOptions.builder()
                        .policy(CachingOptions.Policy.UPDATE).build()

                RepositoryManager.instance(this@TeamActivityViewModel.getApplication())
                        .teamActivities
                        .loadTeamActivities(TeamActivitiesRepositoryQuery.builder().build(), forceRefreshOptions)
                        .async(::setValue)
            }
        }
        teamActivities = loader
        loader.start()
        return loader
    }

    /**
     * Returns null only when teamActivityId is null and no participants loader has been created
     * yet. Example: "a" creates a loader, a later null or "a" returns it, and "b" stops it and
     * builds a new one.
     */
    fun getParticipants(teamActivityId: String?): SyncLiveData<List<TeamActivityParticipant>>? {
        // A cached loader is returned for the same id or a null id. Another id replaces the
        // cached loader.
        participants?.let { if (teamActivityId == null || teamActivityId == participantsActivityId) return it }

        if (teamActivityId == null) {
            return null
        }

        val repositoryIntentFilters = arrayOf(IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"))

        // The loader for the previous id is stopped before it is replaced.
        participants?.stop()
        val loader = TeamActivityParticipantsLoader(teamActivityId, getApplication(), repositoryIntentFilters)
        participants = loader
        // The stored id changes together with the loader, so the next call compares against the
        // activity now being loaded.
        participantsActivityId = teamActivityId
        loader.start()
        return loader
    }

    /**
     * Only loaders already created are touched; a list that was never requested stays unloaded.
     */
    fun refreshAll() {
        ooiSnippets?.requestSync()
        teamActivities?.requestSync()
        participants?.requestSync()
    }

    /**
     * Reaches the same loaders as refreshAll, but calls refresh, which in these loaders passes the
     * UPDATE caching policy.
     */
    fun forceRefreshAll() {
        ooiSnippets?.refresh()
        teamActivities?.refresh()
        participants?.refresh()
    }

    private class RecommendedActivitiesLoader(
            application: Application,
            repositoryIntentFilters: Array<IntentFilter>,
    ) : SyncLiveData<List<OoiSnippet>>(application, repositoryIntentFilters) {

        /**
         * Asks only for recommendations of the TEAM_ACTIVITIES type; refresh sends the same query
         * with UPDATE caching options.
         */
        override fun requestSync() {
            api.communityX().recommendations().findOoiSnippets(UserRecommendationsQuery.builder().type(UserRecommendationsQuery.Type.TEAM_ACTIVITIES).build()).async(::onRecommendationsLoaded)
        }

        override fun refresh() {
            val forceRefreshOptions = CachingOptions.builder()
                    .policy(CachingOptions.Policy.UPDATE)
                    .build()
            api.communityX().recommendations().findOoiSnippets(UserRecommendationsQuery.builder().type(UserRecommendationsQuery.Type.TEAM_ACTIVITIES).build(), forceRefreshOptions).async(::onRecommendationsForceLoaded)
        }

        /**
         * Both callbacks store the list the same way, and null replaces the value with null.
         */
        private fun onRecommendationsLoaded(list: List<OoiSnippet>?) {
            value = list
        }

        private fun onRecommendationsForceLoaded(list: List<OoiSnippet>?) {
            value = list
        }
    }

    private class TeamActivityParticipantsLoader(
            private val teamActivityId: String,
            application: Application,
            repositoryIntentFilters: Array<IntentFilter>,
    ) : SyncLiveData<List<TeamActivityParticipant>>(application, repositoryIntentFilters) {

        override fun requestSync() {
            api.contents().loadTeamActivity(teamActivityId).async(::onActivityLoaded)
        }

        /**
         * Unlike the other refreshes here, these options also set maxStale(-1) alongside the
         * UPDATE policy.
         */
        override fun refresh() {
            val forceRefreshOptions = CachingOptions.builder()
                    .policy(CachingOptions.Policy.UPDATE)
                    .maxStale(-1)
                    .build()

            api.contents().loadTeamActivity(teamActivityId, forceRefreshOptions).async(::onActivityForceLoaded)
        }

        /**
         * Only the participants of the loaded activity are kept, and a null activity sets the
         * value to null.
         */
        private fun onActivityLoaded(teamActivity: TeamActivity?) {
            value = teamActivity?.participants
        }

        private fun onActivityForceLoaded(teamActivity: TeamActivity?) {
            value = teamActivity?.participants
        }
    }
}
