/*
 * Loads the community images related to one object and exposes them as a list of images. The first
 * getCommunityImages call creates and starts the loader, and later calls return that same loader
 * whatever id or flag they pass. reloadImages forces a cache-updating fetch. refreshImages goes
 * through the loader's normal sync, which updates the cache only on a first load with autoRefresh
 * set.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.api.Constants
import com.zendelix.sdk.api.contents.DisplayOption
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

class ImagesViewModel(application: Application) : AndroidViewModel(application) {

    private var imagesLiveData: SyncLiveData<List<Image>?>? = null

    override fun onCleared() {
        super.onCleared()

        imagesLiveData?.stop()
    }

    fun getCommunityImages(id: String, autoRefresh: Boolean): LiveData<List<Image>?> {
        return imagesLiveData ?: CommunityImagesLiveData(id, autoRefresh, getApplication()).also {
            it.start()
            imagesLiveData = it
        }
    }

    fun reloadImages() {
        imagesLiveData?.refresh()
    }

    fun refreshImages() {
        imagesLiveData?.requestSync()
    }

    private class CommunityImagesLiveData(
        private val ooiId: String,
        private val autoRefresh: Boolean,
        application: Application
    ) : SyncLiveData<List<Image>?>(application) {

        override fun requestSync() {
            // Example: with no value yet and autoRefresh true, the fetch uses the UPDATE policy.
            // Once a list is held, later syncs pass null caching options.
            fetchImages(value == null && autoRefresh)
        }

        override fun refresh() {
            fetchImages(true)
        }

        private fun fetchImages(refresh: Boolean) {
            val cachingOptions = if (refresh) {
                CachingOptions.builder()
                    .policy(CachingOptions.Policy.UPDATE)
                    .maxStale(-1)
                    .build()
            } else {
                null
            }

            // Asks for one block of snippet-sized results, starting at index 0 and sorted by
            // creation time.
            api.contents()
                .related()
                .findOois(
                    RelatedQuery.builder()
                        .id(ooiId)
                        .type(RelatedQuery.Type.COMMUNITY_IMAGES)
                        .count(Constants.ooiRequestBlockSize(DisplayOption.SNIPPET))
                        .startIndex(0)
                        .sortBy(RelatedQuery.SortBy.CREATED_AT)
                        .build(),
                    cachingOptions
                )
                .async { setImages(it) }
        }

        private fun setImages(images: List<OoiDetailed>?) {
            // Keeps only the results that are Image instances. A null result leaves the value
            // null.
            value = images
                ?.map { it as? Image }
                ?.filterNotNull()
        }

    }

}
