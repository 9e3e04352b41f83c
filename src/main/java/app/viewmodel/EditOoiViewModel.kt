/*
 * Base view model for editing one OOI of type T through a repository-backed detail LiveData built
 * by the subclass. initialize must run first: it creates and starts that repository once and
 * records whether the OOI is in the My Map basket. Every other member reads the lateinit
 * repositoryLiveData and would throw before then. Saving first publishes unpublished images of a
 * newly published OOI and applies the subclass's prepareDetailed hook. It then either saves
 * through the repository or only requests a sync, and emits a navigation event. Basket changes and
 * deletion go through RepositoryManager's baskets and sync requests.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.cache.CacheManager
import app.detail.EventLiveData
import app.detail.OoiDetailViewModel
import app.extensions.MetaBuilderHelper
import app.extensions.observeForeverOnce
import logging.Logger2
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder

abstract class EditOoiViewModel<T : OoiDetailed, V : OoiDetailedBuilder<V, T>>(application: Application) : AndroidViewModel(application) {

    lateinit var repositoryLiveData: OoiDetailViewModel<T>

    /** True if the OOI was in the My Map basket at the time of initialization. */
    var isInMyMapInitially: Boolean = false
        private set

    val isEditing: Boolean
        get() = repositoryLiveData.isSaveNeeded

    val hasPendingChanges: Boolean
        get() = repositoryLiveData.isSaveNeeded

    /**
     * Set in initialize and compared against isInMyMapInitially when saving, to decide whether the
     * basket needs changing.
     */
    var wantsInMyMap: Boolean = false

    /**
     * Requires an id or a creatable repository, no save in flight, and a loaded value that reports
     * itself valid; a null value yields false.
     */
    val isSavable: Boolean
        get() = (repositoryLiveData.ooiId != null || repositoryLiveData.isCreatable) && !repositoryLiveData.isSaving && repositoryLiveData.value?.isValid ?: false

    val ooiData: LiveData<T?>
        get() = repositoryLiveData

    val navigationEvents: LiveData<NavigationEvent>
        get() = navigationEventsLiveData

    private val navigationEventsLiveData = EventLiveData<NavigationEvent>()

    // region: Initialization

    fun initialize(ooiId: String?, args: Bundle?) {
        // Later calls are ignored, so the first ooiId and args win and the repository is started
        // only once.
        if (::repositoryLiveData.isInitialized) {
            return
        }

        // initialArgs is the nested bundle under ARG_INITIAL_ARGS, or null when args is null or
        // lacks that key.
        repositoryLiveData = createRepository(
            getApplication(), ooiId, args, args?.getBundle(ARG_INITIAL_ARGS)
        ).apply {
            start()
        }

        isInMyMapInitially = RepositoryManager.instance(getApplication<Application>()).baskets.isContainedIn(
            BasketsRepository.BasketId.MY_MAP.localId, ooiId
        )
        // Example: a new OOI (ooiId null) gets wantsInMyMap true, so saving adds it to My Map
        // unless the flag is cleared first.
        wantsInMyMap = isInMyMapInitially || ooiId == null
    }

    abstract fun createRepository(
        application: Application, ooiId: String?, args: Bundle?, initialArgs: Bundle?
    ): OoiDetailViewModel<T>

    /**
     * Hook for subclasses to return a modified copy before saving; the default null leaves the
     * current value untouched.
     */
    open fun prepareDetailed(current: T): T? {
        return null
    }

    // endregion

    // region: Saving

    fun prepareForSave() {
        ooiData.value?.let { detailed ->
            if (detailed.meta?.workflow == Meta.WorkflowState.PUBLISHED && detailed.meta?.timestamp?.firstPublishedAt == null) {
                detailed.images.forEach { image ->
                    if (image.meta.workflow != Meta.WorkflowState.PUBLISHED) {
                        // Copies the image's meta through MetaBuilderHelper with only the workflow
                        // switched to PUBLISHED.
                        val publishedImage = image.newBuilder()
                            .meta(
                                MetaBuilderHelper.builderFrom(image.meta).workflow(
                                    Meta.WorkflowState.PUBLISHED
                                ).build()
                            ).build()

                        updateImage(publishedImage)
                    }
                }
            }
        }

        // The hook runs after the image pass; a non-null result replaces the repository value.
        repositoryLiveData.value?.let { detailed ->
            prepareDetailed(detailed)?.let { modified ->
                repositoryLiveData.replaceValue(modified)
            }
        }
    }

    fun saveAndNavigate(action: NavigationEvent, forcePublish: Boolean? = null) {
        prepareForSave()

        // forcePublish wins when given; otherwise only CLOSE_SAVED publishes. Example:
        // saveAndNavigate(PREVIEW) saves without publishing, while saveAndNavigate(PREVIEW, true)
        // publishes.
        val shouldPublish = forcePublish ?: (action == NavigationEvent.CLOSE_SAVED)

        // With nothing to save, no save runs; publishing then only requests a sync of the active
        // repository type, and navigation fires at once instead of after the save.
        if (isEditing) {
            repositoryLiveData.save(
                shouldPublish, after = {
                    navigationEventsLiveData.value = action
                }
            )
        } else {
            if (shouldPublish) {
                RepositoryManager.instance(getApplication<Application>()).requestSync(repositoryLiveData.activeRepositoryType)
            }

            navigationEventsLiveData.value = action
        }

        // Update the My Map basket if the user changed the membership
        if (isInMyMapInitially != wantsInMyMap) {
            // Runs right after the save is started, not after it completes, and only for the types
            // in supportedTypes.
            ooiData.value?.also { detailed ->
                if (supportedTypes.contains(detailed.type)) {
                    updateMyMapState(wantsInMyMap, detailed)
                }
            }
        }
    }

    /**
     * First edits the basket, then in its callback adds to or removes from myMap, then requests a
     * sync of the active repository and MY_MAP. isInMyMapInitially changes only when the myMap
     * call completes, so a later save compares against the new state.
     */
    private fun updateMyMapState(addToMyMap: Boolean, detailed: T) {
        val string = detailed.id

        RepositoryManager.instance(getApplication<Application>()).baskets.updateItems(
            BasketsRepository.BasketId.MY_MAP.localId, if (addToMyMap) {
                BasketsRepository.Utils.BasketOp.ADD
            }
            else BasketsRepository.Utils.BasketOp.REMOVE,
            string
        ).async { _ ->
            if (addToMyMap) {
                RepositoryManager.instance(getApplication<Application>()).myMap.addOoi(detailed)
                    .async { _ ->
                        isInMyMapInitially = true
                    }
            }
            else {
                RepositoryManager.instance(getApplication<Application>()).myMap.removeOoi(detailed)
                    .async { _ ->
                        isInMyMapInitially = false
                    }
            }

            RepositoryManager.instance(getApplication<Application>()).requestSync(repositoryLiveData.activeRepositoryType, Repository.Type.MY_MAP)
        }
    }

    // endregion

    override fun onCleared() {
        super.onCleared()

        // Precondition: initialize has run; otherwise reading the lateinit property throws here.
        repositoryLiveData.stop()
    }

    // region: Deleting

    fun deleteOoi() {
        // IDs that asBasketId recognises are system baskets; for them this path logs and returns
        // without changing anything.
        if (repositoryLiveData.activeRepositoryType == Repository.Type.BASKETS &&
            BasketsRepository.BasketId.asBasketId(repositoryLiveData.ooiId) != null
        ) {
            Logger2.logError("EditOoiViewModel", "Fatal, invalid code path, system baskets must not be deleted")
            return
        }

        // Remove any 'recently-viewed' entries
        val baskets = RepositoryManager.instance(getApplication<Application>()).baskets
        val basketIdentifier = BasketsRepository.BasketId.RECENTLY_VIEWED.localId

        // Removal from RECENTLY_VIEWED passes a null listener. The !! relies on ooiId being
        // non-null whenever isContainedIn reports a match.
        if (baskets.isContainedIn(basketIdentifier, repositoryLiveData.ooiId)) {
            baskets.updateItems(
                basketIdentifier, BasketsRepository.Utils.BasketOp.REMOVE, repositoryLiveData.ooiId!!
            ).async(null)
        }

        // The clear comes before the isEditing check, which reads the repository's save-needed
        // state after it.
        repositoryLiveData.replaceValue(null)

        if (isEditing) {
            repositoryLiveData.save(after = {
                navigationEventsLiveData.value = NavigationEvent.CLOSE_DELETED
            })
        }
        else {
            navigationEventsLiveData.value = NavigationEvent.CLOSE_DELETED
        }

        // The cache entry is removed immediately, whether or not the save has finished.
        repositoryLiveData.ooiId?.let {
            CacheManager.getInstance(getApplication<Application>()).remove(it)
        }
    }



    // endregion

    // region: Build an image from a URI

    fun resolveUri(uri: String, callback: (Image) -> Unit) {
        // createImage is deferred through observeForeverOnce on the repository LiveData; callback
        // is skipped when it returns null.
        repositoryLiveData.observeForeverOnce {
            repositoryLiveData.createImage(uri)?.let(callback)
        }
    }

    // endregion
    open fun reload() {
        repositoryLiveData.load()
    }

    // region: Builder and UI binding

    abstract fun bindForm(callback: (V, T) -> Unit)

    // endregion
    // region: Images and other sub-objects

    fun addImageWhenReady(image: Image) {
        // addImageWhenReady, updateImage and removeImageWhenReady each defer their repository call
        // through observeForeverOnce, as resolveUri does.
        repositoryLiveData.observeForeverOnce {
            repositoryLiveData.addImage(image)
        }
    }

    fun updateImage(image: Image) {
        repositoryLiveData.observeForeverOnce {
            repositoryLiveData.applyImage(image)
        }
    }

    fun removeImageWhenReady(image: Image) {
        repositoryLiveData.observeForeverOnce {
            repositoryLiveData.removeImage(image)
        }
    }

    // endregion

    enum class NavigationEvent {
        /** User wants to save the changes and close the view */
        CLOSE_SAVED,
        /** Signals that the OOI has been deleted and the view should be closed. */
        CLOSE_DELETED,
        /** For additional custom actions. */
        CUSTOM_ACTION,

        EDIT_GEOMETRY,
        PREVIEW,
    }

    companion object {

        /**
         * Key of the nested bundle handed to createRepository as initialArgs.
         */
        internal const val ARG_INITIAL_ARGS = "initial_args"

        /**
         * Only these OOI types get their My Map membership updated on save.
         */
        val supportedTypes = setOf(OoiType.POI, OoiType.TOUR)
    }
}
