/*
 * Loads the discover project page and the ads campaign ids as two lazily created sources and
 * merges them into one LiveData pair. Reading combined also reads projectPage and adIds, so it
 * creates and starts both sources. refresh reloads both with the UPDATE caching policy and sets
 * flags so the pair is emitted only after both refreshed values have come back. loadAll
 * re-requests both with default caching.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.CompositeLiveData
import app.detail.SyncLiveData
import com.zendelix.navigation.R
import com.zendelix.sdk.api.adscampaign.AdsCampaignQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.project.ProjectPage

class ProjectPageViewModel(application: Application) : AndroidViewModel(application) {
    val projectPage: LiveData<ProjectPage>
        get() {
            return projectPageSource ?: ProjectPageLiveData(getApplication()).also {
                projectPageSource = it
            }.apply { start() }
        }

    private class ProjectPageLiveData(application: Application) : SyncLiveData<ProjectPage>(application, null) {
        override fun requestSync() {
            api.project().loadPage(ProjectPage.Type.DISCOVER_PAGE).async { page ->
                value = page
            }
        }

        override fun refresh() {
            // The UPDATE policy requests a fresh page, while requestSync uses the default
            // caching.
            api.project().loadPage(
                ProjectPage.Type.DISCOVER_PAGE,
                CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()
            ).async { page ->
                value = page
            }
        }
    }

    private var projectPageSource: SyncLiveData<ProjectPage>? = null

    /**
     * Campaign ids
     */
    val adIds: LiveData<List<String>?>
        get() {
            return adIdsSource ?: AdIdsLiveData(getApplication()).also {
                adIdsSource = it
            }.apply { start() }
        }

    private class AdIdsLiveData(application: Application) : SyncLiveData<List<String>?>(application, null) {
        override fun requestSync() {
            // With the ads campaign flag off, the list is set to null instead of being queried, so
            // this side still gets a value and combined can emit.
            if (!api.context.resources.getBoolean(R.bool.ads_campaign__enabled)) {
                value = null
                return
            }
            // A null response leaves the list null rather than empty.
            api.adsCampaign().findAdIds(
                AdsCampaignQuery.builder().build()
            ).async { response ->
                value = response?.ids
            }
        }

        override fun refresh() {
            if (!api.context.resources.getBoolean(R.bool.ads_campaign__enabled)) {
                value = null
                return
            }
            api.adsCampaign().findAdIds(
                AdsCampaignQuery.builder().build(),
                CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()
            ).async { response ->
                value = response?.ids
            }
        }
    }

    private var adIdsSource: SyncLiveData<List<String>?>? = null

    /**
     * Emits once both sources have a value and no refresh of the other source is pending.
     */
    val combined: LiveData<Pair<ProjectPage?, List<String>?>>
        get() {
            return combinedSource ?: CompositeLiveData<Pair<ProjectPage?, List<String>?>>(getApplication(), null).apply {
                // Each observer first clears its own source's ignore flag. It then returns early
                // while either source is missing or has no value yet.
                addSource(projectPage) {
                    ignorePage = false
                    projectPageSource?.apply {
                        if (!isValueSet) return@addSource
                    } ?: return@addSource
                    adIdsSource?.apply {
                        if (!isValueSet) return@addSource
                    } ?: return@addSource
                    // Trace after refresh: both flags are true. If the page arrives first,
                    // ignorePage becomes false but ignoreAdIds is still true, so nothing is
                    // emitted. When the ad ids arrive, ignoreAdIds becomes false and ignorePage is
                    // already false, so one pair holding both fresh values is emitted.
                    if (!ignoreAdIds) {
                        value = Pair(projectPageSource!!.value, adIdsSource!!.value)
                    }
                }
                addSource(adIds) {
                    ignoreAdIds = false
                    projectPageSource?.apply {
                        if (!isValueSet) return@addSource
                    } ?: return@addSource
                    adIdsSource?.apply {
                        if (!isValueSet) return@addSource
                    } ?: return@addSource
                    if (!ignorePage) {
                        value = Pair(projectPageSource!!.value, adIdsSource!!.value)
                    }
                }
            }.also {
                combinedSource = it
            }.apply { start() }
        }

    private var combinedSource: CompositeLiveData<Pair<ProjectPage?, List<String>?>>? = null
    /**
     * True between refresh and the arrival of that source's next value; while it is set, the other
     * source's observer holds back the combined pair.
     */
    private var ignorePage = false
    private var ignoreAdIds = false

    override fun onCleared() {
        super.onCleared()
        projectPageSource?.stop()
        adIdsSource?.stop()
    }

    fun refresh() {
        // Each flag is set before its source's refresh call, so it is already in place when the
        // refreshed value is delivered.
        ignorePage = true
        projectPageSource?.refresh()
        ignoreAdIds = true
        adIdsSource?.refresh()
    }

    fun loadAll() {
        projectPageSource?.requestSync()
        adIdsSource?.requestSync()
    }
}
