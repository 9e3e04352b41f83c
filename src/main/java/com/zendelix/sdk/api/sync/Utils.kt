package com.zendelix.sdk.api.sync

import android.content.Context
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.Block
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.community.share.ShareableObject

/**
 * Questions about objects across the user's repositories ([RepositoryManager.utils]).
 */
public class Utils internal constructor(private val manager: RepositoryManager, private val oa: OAX) {

    /** Whether one of the user's own repositories (not a foreign content one) holds the object. */
    public fun isOwnedContent(ooi: Identifiable?): Boolean = ooi?.id != null && ownRepositories().any { it.syncEngine.doesObjectExist(ooi.id) }

    /** Whether the object is the user's and has changes the server has not had yet. */
    public fun isUnsyncedContent(ooi: Identifiable?): Boolean = ooi?.id != null && ownRepositories().any {
        val localId = if (SyncUtils.isLocalId(ooi.id)) ooi.id else it.syncEngine.mapBackendIdToLocalId(ooi.id)
        localId != null && localId in it.syncEngine.loadUnsyncedObjectIds()
    }

    /** Whether the object is in the list (by id). */
    public fun isContainedIn(ooi: Identifiable?, list: List<Identifiable?>?): Boolean =
        ooi != null && list.orEmpty().any { it?.id == ooi.id }

    /** Whether the server knows the object, so that a link to it can be shared. */
    public fun isShareable(ooi: Identifiable?): Boolean = ooi?.id != null && !SyncUtils.isLocalId(ooi.id) && !isUnsyncedContent(ooi)

    /** The share link of the object of the (local or backend) id. */
    public fun loadSharingLink(id: String): BaseRequest<ShareableObject> =
        oa.community().share().link(manager.mapLocalIdsToBackendIds(listOf(id))[id] ?: id)

    /**
     * Clears what keeps the user's pending changes from syncing: pending objects that no longer
     * read as their kind (except [excludedIds], such as a track still being recorded) are removed
     * with their media, and media and files whose object is gone are dropped.
     */
    public fun cleanupPendingSyncData(excludedIds: Collection<String>): BaseRequest<Unit> = oa.util().block(Block {
        ownRepositories().forEach { repository ->
            val engine = repository.syncEngine
            val unreadable = engine.loadUnsyncedObjectIds().filter { id ->
                id !in excludedIds && engine.loadJsonsByLocalIds(listOf(id), true)
                    .none { repository.dbJson.fromJson(it.json, repository.objectClass, true) != null }
            }
            if (unreadable.isNotEmpty()) engine.deleteObjectsAndRelatedMedia(unreadable)
            engine.deleteUnusedMediaAndBlobs()
        }
    })

    private fun ownRepositories(): List<Repository<*>> =
        Repository.Type.values().filterNot { it.name.startsWith("FOREIGN_") }.mapNotNull { manager.getRepository(it) }

    public companion object {
        /** The id the server knows the object by, or null while it has only a local one. */
        @JvmStatic
        public fun getBackendId(ooi: Identifiable): String? = ooi.id?.takeUnless { SyncUtils.isLocalId(it) }

        /**
         * The property tags a tour keeps when it is saved anew (as when a plan becomes a route):
         * its own, in their order, without blanks or repeats.
         */
        @JvmStatic
        public fun generateTagsFor(context: Context, tour: Tour): List<String> =
            tour.properties.orEmpty().filter { it.isNotBlank() }.distinct()
    }
}
