/*
 * Builds one live stream that pairs the current user with a freshly loaded carousel, and emits
 * only after both the user source and the carousel loader have delivered at least once.
 * getCarouselLiveData creates the loader and the composite on its first call and caches the
 * result. refreshCarousel reloads the sources of that cached stream, so it needs that first call
 * to have happened. The filter settings are read each time a carousel request is made, so set them
 * before loading or refreshing.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.Carousel
import com.zendelix.sdk.objects.ooi.verbose.User
import app.detail.CompositeLiveData
import app.detail.SyncLiveData
import app.detail.UserLiveData

class CarouselViewModel(application: Application) : AndroidViewModel(application) {

    private var carouselLiveData: SyncLiveData<Pair<User?, Carousel>?>? = null

    private val userManager = UserLiveData.getInstance(application)

    /**
     * Each flag is set by the first emission of its source. Together they hold back the pair until
     * both sides have reported.
     */
    private var userLoaded = false
    private var carouselLoaded = false

    private var filterEnabled = true
    private var filterIds: List<String>? = null

    override fun onCleared() {
        super.onCleared()

        carouselLiveData?.stop()
    }

    fun getCarouselLiveData(): LiveData<Pair<User?, Carousel>?> {
        return carouselLiveData ?: run {

            @Suppress("LeakingThis")
            val carouselLoader = object : SyncLiveData<Carousel>(getApplication(), null) {
                override fun requestSync() {
                    // Filter ids are sent only while filtering is on. The carousel is always
                    // fetched with caching turned off.
                    api.carousel()
                        .loadCarousel(
                            null,
                            isFilterEnabled,
                            if (isFilterEnabled) filterIds else null,
                            CachingOptions.builder()
                                .policy(CachingOptions.Policy.DONT_CACHE)
                                .build()
                        )
                        .async { value = it }
                }
            }
            val liveData = CompositeLiveData<Pair<User?, Carousel>?>(getApplication())

            liveData.addSource(carouselLoader) { carousel ->
                carouselLoaded = true
                if (!userLoaded) {
                    return@addSource
                }
                // Example: if the user arrives first, it is held back. When the carousel then
                // arrives, it is paired with the current user value. A null carousel emits null
                // instead of a pair.
                liveData.value = carousel?.let { userManager.value to it }
            }

            liveData.addSource(userManager) { user ->
                userLoaded = true
                if (!carouselLoaded) {
                    return@addSource
                }
                liveData.value = carouselLoader.value?.let { user to it }
            }

            liveData.start()

            carouselLiveData = liveData

            liveData
        }
    }

    /**
     * This casts the cached stream, so calling it before getCarouselLiveData throws.
     */
    fun refreshCarousel() { (carouselLiveData as CompositeLiveData<Pair<User?, Carousel>?>).loadSources() }

    var isFilterEnabled: Boolean
        get() = filterEnabled
        set(value) { filterEnabled = value }

    var getFilterIds: List<String>?
        get() = filterIds
        set(value) { filterIds = value }

}
