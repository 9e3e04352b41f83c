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
}
