/*
 * Caches one loader per kind of platform data, tag groups and resolvable views, each keyed by the
 * category it was last asked for. A getter reuses the existing loader when the category matches.
 * Otherwise it stops the old loader, records the new category, starts a fresh loader and stores
 * it. Each loader writes its async result into its own value, and onCleared stops both.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.objects.ooi.TagGroup
import com.zendelix.sdk.objects.platformdata.ResolvableView
import app.detail.SyncLiveData

/**
 * Loads [PlatformData] content such as a list of [TagGroup] models.
 */
internal class PlatformDataViewModel(application: Application) : AndroidViewModel(application) {

    private var tagGroupsLoader: SyncLiveData<List<TagGroup>>? = null

    private var resolvableViewsLoader: SyncLiveData<List<ResolvableView>>? = null

    /**
     * Category the current tagGroupsLoader was built for; only meaningful while that loader is
     * non-null.
     */
    private var tagGroupsCategory: String? = null

    private var resolvableViewsCategory: String? = null

    override fun onCleared() {
        super.onCleared()

        tagGroupsLoader?.stop()
        resolvableViewsLoader?.stop()
    }

    public fun getResolvableViews(category: String): LiveData<List<ResolvableView>> {
        // Example: two calls to getResolvableViews("a") return the same loader; a following
        // getResolvableViews("b") stops it and returns a new one.
        if (resolvableViewsLoader == null || resolvableViewsCategory != category) {
            resolvableViewsLoader?.stop()
            resolvableViewsCategory = category

            return ResolvableViewsLoader(category, getApplication()).apply {
                start()
                resolvableViewsLoader = this
            }
        }

        // The !! holds because the branch above returns whenever the loader is null.
        return resolvableViewsLoader!!
    }

    public fun getTagGroups(category: String): LiveData<List<TagGroup>> {
        if (tagGroupsLoader == null || tagGroupsCategory != category) {
            tagGroupsLoader?.stop()
            tagGroupsCategory = category

            return TagGroupsLoader(category, getApplication()).apply {
                start()
                tagGroupsLoader = this
            }
        }

        return tagGroupsLoader!!
    }

    internal class ResolvableViewsLoader(
        private val category: String, application: Application
    ) : SyncLiveData<List<ResolvableView>>(
        application
    ) {
        /**
         * Loads only the category given at construction; a different category needs a new loader,
         * which the getters create.
         */
        override fun requestSync() {
            api.platformData().loadResolvableViews(category).async(ResultListener { views ->
                value = views
            })
        }
    }

    internal class TagGroupsLoader(
        private val category: String, application: Application
    ) : SyncLiveData<List<TagGroup>>(
        application
    ) {
        override fun requestSync() {
            api.platformData().loadTags(category).async(ResultListener { tagGroups ->
                value = tagGroups
            })
        }
    }

}
