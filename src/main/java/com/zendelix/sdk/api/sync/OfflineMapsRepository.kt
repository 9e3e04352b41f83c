package com.zendelix.sdk.api.sync

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.Block
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.navigation.NavigationQuery
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.transformOptional
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.objects.offlinemap.OfflineMap

/**
 * The offline maps the user saved: one [OfflineMap] per area, with the content it was saved for.
 */
public class OfflineMapsRepository(oa: OAX, syncLogger: Logger) :
    ContentRepository<OfflineMap>(oa, Type.OFFLINE_MAPS, syncLogger, OfflineMap::class.java) {

    /** The ids of the saved maps and of the contents they were saved for. */
    public class OfflineIdCollection(public val offlineMapIds: Set<String>, public val ooiIds: Set<String>)

    /** Every offline map held, deleted ones left out. */
    public fun loadOfflineMaps(): BaseRequest<List<OfflineMap>> =
        oa.util().block(Block { heldMaps() })

    public fun loadOfflineIdCollection(offlineMaps: List<OfflineMap>): BaseRequest<OfflineIdCollection> =
        oa.util().block(Block {
            OfflineIdCollection(offlineMaps.mapNotNull { it.id }.toSet(), offlineMaps.mapNotNull { it.relatedObject?.id }.toSet())
        })

    /** The offline map saved for the content of this id, or null. */
    public fun findOfflineMapForOoi(ooiId: String): BaseRequest<OfflineMap?> =
        oa.util().block(Block { heldMaps().firstOrNull { it.relatedObject?.id == ooiId } })

    /**
     * The contents saved offline with their map: fetched and kept in the answer cache, so they
     * open without a connection, together with their navigation.
     */
    public inner class RelatedOois internal constructor() {

        private val keep: CachingOptions = CachingOptions.builder().policy(CachingOptions.Policy.UPDATE)
            .allowStaleDataBeforeFailing(true).build()

        /** Loads the content and keeps it; null when it cannot be loaded. */
        public fun download(ooiId: String): BaseRequest<OoiDetailed> = oa.contents().loadOoi(ooiId, null, keep)

        /** Loads the content's navigation for the query and keeps it; true when it came. */
        public fun downloadNavigationBlob(ooiId: String, query: NavigationQuery): BaseRequest<Boolean> =
            oa.navigation().loadNavigationGeoJson(ooiId, query, keep).transformOptional { it != null }

        /** Drops the offline map saved for the content. */
        public fun delete(ooiId: String?) {
            ooiId ?: return
            findOfflineMapForOoi(ooiId).async { map -> map?.id?.let { deleteByIds(listOf(it)).async(null) } }
        }
    }

    public fun relatedOois(): RelatedOois = RelatedOois()

    private fun heldMaps(): List<OfflineMap> = fromJson(syncEngine.loadJsonsByLocalIds(syncEngine.loadLocalIds(), true))
}
