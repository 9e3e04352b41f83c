/*
 * Keeps one detailed content object as observable data and runs its load, create, update and
 * delete through a repository. load() fills the value from the main repository. When that
 * repository has no request and DMS is enabled, it uses the foreign-content repository and makes
 * it activeRepository for later saves. save() picks create, update or delete from ooiId and the
 * value, and chains that request with a save of pendingImages. The handler from createHandler then
 * writes back ooiId and value, runs the queued callbacks through onCleared and may request a sync.
 * The image methods edit the value through the subclass's applyChanges and record added images in
 * pendingImages for the next save.
 */
package app.detail

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.Observer
import app.extensions.observeForeverOnce
import app.extensions.MetaBuilderHelper
import com.zendelix.navigation.R
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.sync.ForeignContentRepository
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncAuthority
import com.zendelix.sdk.api.sync.SyncUtils
import com.zendelix.sdk.chain
import com.zendelix.sdk.transformOptional
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.User
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Queue

/**
 * Abstract viewmodel for [OoiDetailed] objects.
 */
abstract class OoiDetailViewModel<T : OoiDetailed> internal constructor(
    application: Application,
    private val repository: Repository<T>,
    private val foreignRepository: ForeignContentRepository<T>?,
    ooiId: String?,
    private val extras: Bundle?,
    filters: Array<out IntentFilter>?,
) : BroadcastLiveData<T?>(application, filters) {

    /**
     * Null means the value has not been stored yet, so save() creates it. The handler sets this to
     * the stored object's id after a create or update, and back to null after a delete.
     */
    var ooiId: String? = ooiId
        private set

    /**
     * Holds the `after` callbacks of save() calls. onCleared() runs and empties them when a save
     * finishes or the view model is cleared. After a failed request they stay queued until one of
     * those happens.
     */
    val pendingCallbacks: Queue<() -> Unit> = LinkedList()
    /**
     * Starts as the main repository. load() switches it to the foreign repository, and from then
     * on isSaveNeeded and save() use it.
     */
    var activeRepository: Repository<T> = repository
        private set
    /**
     * Images added since creation. startChain passes them to createOrUpdateImages on every save.
     */
    private val pendingImages = mutableSetOf<Image>()

    private val creatable = true

    /**
     * True from the start of a save until its handler runs. While it is true, another save() only
     * queues its callback and starts no request of its own.
     */
    private var saving: Boolean = false

    val isSaving: Boolean
        get() = saving

    init {
        // Keeps the foreign repository out of the constructor's main slot, so activeRepository
        // becomes foreign only through load().
        require((repository is ForeignContentRepository<T>).not()) { "repository must not be a ForeignContentRepository" }
    }

    val activeRepositoryType: Repository.Type
        get() = activeRepository.type

    open val isSaveNeeded: Boolean
        get() {
            val dataOrNull: T? = value
            return when {
                // A save is needed only when the active repository returns a request for the
                // operation that ooiId and the value select. With no id and a value, that
                // operation is create.
                ooiId == null && dataOrNull != null -> activeRepository.create(dataOrNull) != null
                hasValue() && ooiId != null && dataOrNull != null -> activeRepository.update(dataOrNull) != null
                // Having had a value, an id and now a null value means the object was removed, so
                // the previous value is deleted.
                hasValue() && ooiId != null && dataOrNull == null -> activeRepository.delete(previousValue()) != null
                else -> false
            }
        }

    open val isCreatable: Boolean
        get() = creatable

    /**
     * Subclasses build a changed copy of changeSource by running changeStatement on a builder.
     * Every image and meta edit here goes through it.
     */
    abstract fun applyChanges(changeSource: T, changeStatement: OoiDetailedBuilder<*, *>.() -> Unit): T

    /**
     * `duplicating` stops the handler from writing the updated object back into the value. `sync`
     * decides whether the repository types returned by the chain are synced afterwards.
     */
    open fun save(
        sync: Boolean = true,
        duplicating: Boolean = false,
        after: (() -> Unit)?,
    ) {
        if (saving) {
            after?.let(pendingCallbacks::add)
            return
        }

        // When nothing needs saving, the callback runs at once instead of being queued.
        if (!isSaveNeeded) {
            after?.invoke()
            return
        }

        val data: T? = value

        when {
            ooiId == null && data != null -> {
                saving = true

                after?.let(pendingCallbacks::add)

                // Creation waits for one user emission, so the new object gets author, source and
                // permissions meta before the create request starts.
                if (isCreatable) {
                    UserLiveData.getInstance(application)
                        .observeForeverOnce(Observer { user ->
                            saveWithUser(data, sync, user)
                        })
                } else {
                    // Without the user step the data is created as it is. The handler then stores
                    // the new id but leaves the value alone.
                    startChain(activeRepository.create(data), application, activeRepository.type, pendingImages)
                        .async(createHandler(this, sync, false, false))
                }
            }
            hasValue() && ooiId != null && data != null -> {
                saving = true

                after?.let(pendingCallbacks::add)

                // When duplicating, updateValue is false, so the value stays as it is while ooiId
                // is still set to the result's id.
                startChain(activeRepository.update(data), application, activeRepository.type, pendingImages)
                    .async(createHandler(this, sync, !duplicating, false))
            }
            hasValue() && ooiId != null && data == null -> {
                saving = true

                after?.let(pendingCallbacks::add)

                // Deletes previousValue() because the current value is already null. The result is
                // paired with the repository type so the handler can sync it.
                activeRepository.delete(previousValue())
                    .transformOptional { Pair(it, listOf(activeRepository.type)) }
                    .async(createHandler(this, sync, removeOoiId = true))
            }
        }
    }

    /**
     * Same as save(after = null): syncs and runs no callback.
     */
    open fun save() {
        save(after = null)
    }

    private fun saveWithUser(
        data: T,
        sync: Boolean,
        user: User?,
    ) {
        val dataWithUserMeta = withUserMeta(data, user)
        // Publishes the meta-enriched copy before the request starts, so observers see the author
        // and permissions right away.
        value = dataWithUserMeta

        startChain(activeRepository.create(dataWithUserMeta), application, activeRepository.type, pendingImages)
            .async(createHandler(this, sync, false, false))
    }

    open fun withUserMeta(data: T, user: User?): T {
        var wip = data

        // With no user, the data passes through unchanged.
        if (user != null) {
            // Meta that already has both author and source is rebuilt only when DMS is enabled and
            // no permissions are set. For example, author and source present with empty
            // permissions and DMS on means the permissions get filled in. If author or source is
            // missing, the meta is always rebuilt.
            if (data.meta?.author != null && data.meta?.source != null) {
                if (!application.resources.getBoolean(R.bool.dms__enabled)) {
                    return data
                }
                if (!data.meta?.permissions.isNullOrEmpty()) {
                    return data
                }
            }

            wip = applyChanges(data) {
                meta(buildMetaFor(data.type, data.meta, user))
            }
        }

        return wip
    }

    private fun buildMetaFor(
        type: OoiType,
        meta: Meta?,
        user: User,
    ): Meta {
        // An existing author is kept. Otherwise one is built from the user's backend id, primary
        // image and title, with a published workflow state.
        val author = meta?.author ?: Author.builder()
            .id(SyncUtils.getBackendId(user))
            .workflow(Meta.WorkflowState.PUBLISHED)
            .profileImageId(user.primaryImage?.id)
            .name(user.title)
            .build() as Author

        // Falls back to the source in the user's own meta.
        val source = meta?.source ?: user.meta?.source

        // With DMS enabled and no permissions set, the user's permissions for this content type are used
        val permissions =
            if (application.resources.getBoolean(R.bool.dms__enabled) && meta?.permissions.isNullOrEmpty()) {
                // Uses the first permission entry whose type matches. Each raw value loses an "Of"
                // suffix before Permission.from, and values it cannot map are dropped.
                user.permissions?.content?.firstOrNull { it.type == type }?.permissions
                    ?.mapNotNull { Permission.from(it.mRawValue.removeSuffix("Of")) }
                    ?.toSet()
            } else {
                meta?.permissions
            }

        return MetaBuilderHelper.builderFrom(meta)
            .author(author)
            .source(source)
            .permissions(permissions)
            .build()
    }

    /**
     * Sets the value directly, unlike the two post variants below, which go through postValue.
     */
    private fun setLoadedValue(loadedData: T?) {
        value = loadedData
    }

    private fun postLoadedValue(loadedData: T?) {
        postValue(loadedData)
    }

    private fun postLoadedForeignValue(loadedData: T?) {
        postValue(loadedData)
    }

    /**
     * Loads the [OoiDetailed] for [ooiId] or creates a new one if there is no id.
     */
    override fun load() {
        // With no id, a value already present is posted again rather than replaced by a new item
        // from repository.newItem(extras).
        val id = ooiId

        if (id == null) {
            if (!hasValue()) {
                postValue(repository.newItem(extras))
            } else {
                postValue(value)
            }
        } else {
            // A null request means the main repository cannot load this id, so the foreign path is
            // tried.
            val loadRequest = repository.load(id)

            if (loadRequest != null) {
                loadRequest.async { loadedData -> setLoadedValue(loadedData) }
            } else {
                if (oa().context.resources.getBoolean(R.bool.dms__enabled)) {
                    val foreign = foreignRepository
                    if (foreign != null) {
                        // From here on, saves and isSaveNeeded use the foreign repository.
                        activeRepository = foreign

                        // When editing is allowed, prepareEdit supplies the value. Only in
                        // read-only mode is a plain foreign load used.
                        if (!isReadOnly()) {
                            foreign.prepareEdit(id)
                                .async { loadedData -> postLoadedValue(loadedData) }
                            return
                        }

                        val foreignRequest = foreign.load(id)
                        if (foreignRequest != null) {
                            foreignRequest.async { loadedData -> postLoadedForeignValue(loadedData) }
                            return
                        }

                        postValue(null)
                        return
                    }
                }

                postValue(null)
            }
        }
    }

    /**
     * Called both when the view model is cleared and by the handler after each successful save. It
     * resets saving and runs every queued callback in order.
     */
    override fun onCleared() {
        saving = false

        pendingCallbacks.forEach {
            it()
        }
        pendingCallbacks.clear()

        super.onCleared()
    }

    /**
     * Returns null until the value has an id. Otherwise the images repository builds a new image
     * from a bundle holding the URI.
     */
    fun createImage(uri: String): Image? {
        if (value?.id != null) {
            val newData = Bundle().apply {
                putString("image_uri", uri)
            }

            return RepositoryManager.instance(application).images.newItem(newData)
        }

        return null
    }

    fun addImage(image: Image): Boolean {
        val originalData = value
        oa().configuration.logger.d(javaClass.simpleName, "addImage() called")

        return if (originalData != null) {
            // The first image on an object without a primary image becomes primary as well as
            // gallery. Later images are gallery only.
            val imageToAdd = if (originalData.primaryImage == null) {
                image.newBuilder()
                    .addRelation(ImageSnippet.Relation.IS_PRIMARY)
                    .addRelation(ImageSnippet.Relation.IS_GALLERY)
                    .build()
            } else {
                image.newBuilder()
                    .addRelation(ImageSnippet.Relation.IS_GALLERY)
                    .build()
            }

            oa().configuration.logger.d(
                javaClass.simpleName,
                "Added Relations: ${ImageSnippet.Relation.IS_GALLERY}, isPrimaryImage: ${originalData.primaryImage != null}"
            )

            // Applied right away so observers see the image before the user-based meta is known.
            applyImage(imageToAdd)

            // Once a user arrives, the same image is applied a second time with meta built for it.
            UserLiveData.getInstance(application)
                .observeForeverOnce(Observer { user -> addImageWithMeta(imageToAdd, image, user) })

            true
        } else {
            oa().configuration.logger.d(javaClass.simpleName, "data is null")
            false
        }
    }

    private fun addImageWithMeta(
        imageToAdd: Image,
        image: Image,
        user: User?,
    ) {
        // Without a user the image keeps the version applied first.
        user ?: return

        imageToAdd.newBuilder()
            .meta(buildMetaFor(image.type, image.meta, user))
            .build()
            .let { newImage ->
                applyImage(newImage)
            }
    }

    fun applyImage(imageToAdd: Image): Boolean {
        value?.let { data ->
            val t = applyChanges(data) {
                addImage(imageToAdd, true)

                if (imageToAdd.hasRelation(ImageSnippet.Relation.IS_PRIMARY))
                    primaryImage(imageToAdd)
            }

            // Removing before adding makes the set keep this newest instance. A plain add would
            // keep the older element when the two are equal.
            pendingImages.also {
                it.remove(imageToAdd)
                it.add(imageToAdd)
            }

            replaceValue(t)
            return true
        }

        return false
    }

    /**
     * Returns true whenever there is a value, whether or not the image was part of it.
     */
    fun removeImage(image: Image): Boolean {
        val data = value ?: return false

        applyChanges(data) {
            this.removeImage(image)

            pendingImages.remove(image)

            // Clears the primary image when the removed image is marked primary or equals the
            // current primary image.
            if (image.hasRelation(ImageSnippet.Relation.IS_PRIMARY) || data.primaryImage == image) {
                primaryImage(null)
            }
        }.also {
            replaceValue(it)
        }

        return true
    }

    companion object {
        /**
         * Saves the pending images after [baseRequest] and adds [Repository.Type.IMAGES] to the types to sync
         * when images were saved or are still unsynced.
         */
        private fun <T : OoiDetailed> startChain(
            baseRequest: BaseRequest<T>,
            application: Application,
            ooiType: Repository.Type,
            images: Collection<Image>,
        ): BaseRequest<Pair<T, List<Repository.Type>>> {
            return baseRequest.chain { result ->
                val repositoryManager = RepositoryManager.instance(application)
                // Example: the saved object lists images a and b, and the COMMUNITY sync status
                // has b unsynced. The intersection is not empty, so IMAGES is synced even if
                // createOrUpdateImages saved nothing.
                repositoryManager.images.createOrUpdateImages(images)
                    .transformOptional { savedOrUpdated ->
                        val syncImages = (savedOrUpdated ?: false) ||
                            (repositoryManager.getSyncStatus(SyncAuthority.COMMUNITY)
                                .unsyncedObjectIds[Repository.Type.IMAGES]
                                ?.intersect(CollectionUtils.asIdSet(result.images))
                                ?.isNotEmpty() ?: false)

                        result to if (syncImages) {
                            listOf(ooiType, Repository.Type.IMAGES)
                        } else {
                            listOf(ooiType)
                        }
                    }
            }
        }

        /**
         * updateValue controls whether the result is written into the value, and removeOoiId
         * chooses the delete outcome (id and value cleared) over storing the result's id.
         */
        private fun <T : OoiDetailed> createHandler(
            viewModel: OoiDetailViewModel<T>,
            sync: Boolean,
            updateValue: Boolean = true,
            removeOoiId: Boolean,
        ): (Pair<T?, List<Repository.Type>>?) -> Unit {
            val application = viewModel.application
            // Only a weak reference is kept so a pending request does not hold on to the view model
            val weakRef = WeakReference(viewModel)

            return handler@{ result ->
                // A failed request ends the save too, so later saves are not only queued.
                val ooi = result?.first ?: run { weakRef.get()?.saving = false; return@handler }

                // If the view model is gone, nothing is written back, but the sync below still
                // runs.
                weakRef.get()?.let { model ->
                    if (removeOoiId) {
                        model.ooiId = null
                        if (updateValue) {
                            model.value = null
                        }
                    } else {
                        model.ooiId = ooi.id

                        if (updateValue) {
                            model.value = ooi
                        }
                    }

                    // Resets saving and runs the queued callbacks only after ooiId and the value
                    // are updated, so callbacks see the saved state.
                    model.onCleared()
                }

                // result.second holds the repository types from the chain, including IMAGES when
                // images need syncing.
                if (sync) {
                    RepositoryManager.instance(application).requestSync(result.second)
                }
            }
        }
    }
}
