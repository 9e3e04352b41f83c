package com.zendelix.sdk.api.sync

import com.zendelix.sdk.objects.Identifiable

/**
 * Helpers around the ids of synced objects.
 */
object SyncUtils {

    /**
     * The id under which the server knows [obj].
     */
    @JvmStatic
    fun getBackendId(obj: Identifiable): String = obj.id

    /**
     * Whether [id] is a local id, made by [SyncEngine.generateId]: a repository type's identifier,
     * a colon and a uuid. Backend ids have no such prefix.
     */
    @JvmStatic
    fun isLocalId(id: String?): Boolean = Repository.Type.fromId(id) != null
}
