/*
 * Gives screens lazily created, cached live data for the challenge list and the challenges project
 * page, both loaded through the SDK. Each getter builds its SyncLiveData once, starts it and
 * returns that same instance on later calls. load and refresh act only on instances already
 * created, and onCleared stops them.
 */
package app.viewmodel

import android.app.Application
import android.content.IntentFilter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.ChallengesRepositoryQuery
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.project.ProjectPage

class ChallengesViewModel2(application: Application) : AndroidViewModel(application) {
    /**
     * Null until getChallenges2 first runs; refresh, load and onCleared skip it until then.
     */
    private var challenges: SyncLiveData<List<OoiDetailed>>? = null
    private var projectPage : SyncLiveData<ProjectPage>? = null

    /**
     * Both getters pass the same five filters: the two sync manager reset actions, plus create,
     * update and delete filters for Repository.Type.CHALLENGES with "*" as the second argument.
     */
    internal fun getChallenges2(): LiveData<List<OoiDetailed>> {
        // Later calls return the cached instance, so every observer shares one source.
        challenges?.let { return it }

        val liveData = ChallengesLiveData(
            getApplication(),
            arrayOf(
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.CHALLENGES, "*"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.CHALLENGES, "*"),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.CHALLENGES, "*"))

        )

        challenges = liveData
        // Started once, at creation; cached calls never start it again.
        liveData.start()

        return liveData
    }

    /**
     * A nested class rather than an inner one, so it uses only the api from SyncLiveData and none
     * of the view model's state; a null application throws at the !! call.
     */
    class ChallengesPageLiveData(application: Application?, filters: Array<IntentFilter>?) :
        SyncLiveData<ProjectPage>(application!!, filters) {

        /**
         * Loads the challenges page into the live data object.
         */
        override fun requestSync() {
            // The async result becomes the live data value.
            api.project()
                .loadPage(ProjectPage.Type.CHALLENGES_PAGE)
                .async { page -> value = page }
        }

        /**
         * This is used to force a data sync and/or update the data in the live
         * data object.
         */
        override fun refresh() {
            // Same request as requestSync, but with the UPDATE caching policy.
            api.project()
                .loadPage(
                    ProjectPage.Type.CHALLENGES_PAGE,
                    CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()
                )
                .async { page -> value = page }
        }
    }

    /**
     * Live data that holds the data for [Repository.Type.CHALLENGES].
     */
    private inner class ChallengesLiveData(application: Application?, filters: Array<IntentFilter>?) :
        SyncLiveData<List<OoiDetailed>>(application!!, filters) {

        /**
         * Loads the challenges into the live data object.
         */
        override fun requestSync() {
            // Uses the same query every time: a builder with no options set.
            RepositoryManager.instance(getApplication<Application>())
                .challenges
                .loadChallenges(ChallengesRepositoryQuery.builder().build())
                .async { challenges -> value = challenges }
        }

        /**
         * This is used to force a data sync and/or update the data in the live
         * data object.
         */
        override fun refresh() {
                // Same query as requestSync, but with the UPDATE caching policy.
                RepositoryManager.instance(getApplication<Application>())
                    .challenges
                    .loadChallenges(
                        ChallengesRepositoryQuery.builder().build(),
                        CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()
                    )
                    .async { challenges -> value = challenges }
        }
    }

    /**
     * Calls refresh only on sources already created; it never creates one itself.
     */
    fun refresh() {
        challenges?.refresh()
        projectPage?.refresh()
    }

    /**
     * Like refresh, but with the default caching of requestSync.
     */
    fun load() {
        challenges?.requestSync()
        projectPage?.requestSync()
    }

    /**
     * Same caching pattern and filters as getChallenges2.
     */
    fun getProjectPage(): LiveData<ProjectPage> {
        projectPage?.let { return it }

        val liveData = ChallengesPageLiveData(getApplication(), arrayOf(
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
            Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.CHALLENGES, "*"),
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.CHALLENGES, "*"),
            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.CHALLENGES, "*")))

        projectPage = liveData
        liveData.start()
        return liveData
    }

    /**
     * Stops each source that was created.
     */
    override fun onCleared() {
        super.onCleared()

        challenges?.stop()
        projectPage?.stop()
    }
}
