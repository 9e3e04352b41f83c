package com.zendelix.showcase.offline

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.offline.OfflineMapsIndex
import app.offline.RepositoryStatus
import com.fasterxml.jackson.databind.JsonNode
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.offlinemap.OfflineMap
import com.zendelix.sdk.objects.offlinemap.OfflineMapConfig
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.utils.BundleUtils

/**
 * The map regions downloaded on this device for offline maps: what their metadata says, building
 * a new offline map's fields, and removing regions. Each removal ends with the local
 * "com.zendelix.offline.DOWNLOAD_CANCEL" broadcast (with a cancelled DownloadState), so the
 * offline maps state loads again.
 */
object OfflineMapManager {

    /** Deletes a region and ignores the outcome. */
    class DeleteRegionCallback @JvmOverloads constructor(private val after: (() -> Unit)? = null) : OfflineRegion.OfflineRegionDeleteCallback {
        override fun onDelete() {
            after?.invoke()
        }

        override fun onError(error: String?) {
            after?.invoke()
        }
    }

    /** The JSON a region was created with (offline_map, sources, sources_regex, user_pro_level), or null. */
    @JvmStatic
    fun metadataFor(region: OfflineRegion): JsonNode? =
        try {
            region.metadata?.let { ObjectMappers.getSharedMapper().readTree(it) }
        } catch (e: Exception) {
            null
        }

    /**
     * The fields of the offline map to create for a download, as [com.zendelix.sdk.api.sync.Repository.newItem]
     * reads them. A quality is the highest zoom level; refreshTimeSlot makes it a full-size download.
     */
    @JvmStatic
    fun buildBundle(
        mapsIndex: OfflineMapsIndex,
        title: String?,
        boundingBox: BoundingBox?,
        quality: Int?,
        relatedOoi: RelatedOoi?,
        refreshTimeSlot: Boolean,
    ): Bundle = Bundle().apply {
        title?.let { putString("title", it) }
        BundleUtils.put(this, "mapConfig", OfflineMapConfig.builder().name(mapsIndex.map.title).style(mapsIndex.style?.mRawValue).build())
        BundleUtils.put(this, "boundingBoxes", listOfNotNull(boundingBox))
        BundleUtils.put(this, "relatedObject", relatedOoi)
        // A new offline map is on no device yet; the download adds this one.
        BundleUtils.put(this, "devices", emptyList<String>())
        putInt("maxZoom", quality?.takeIf { it > 0 } ?: mapsIndex.defaultTileCount)
        putBoolean("isFullsizeDownload", refreshTimeSlot)
    }

    /** A download may go on while resources are left to fetch. */
    @JvmStatic
    fun isRetryable(status: OfflineRegionStatus): Boolean =
        !status.isComplete && status.completedResourceCount < status.requiredResourceCount

    /** Without the selected ones, compared by id. */
    @JvmStatic
    fun removeSnippets(snippets: List<OoiSnippet>, selected: Collection<OoiSnippet>): List<OoiSnippet> {
        val ids = selected.mapNotNull { it.id }.toSet()
        return snippets.filter { it.id !in ids }
    }

    /** Deletes the regions that are not known to the offline maps store any more (ids as text). */
    @JvmStatic
    fun updateRegionNames(context: Context, regionIds: List<String>) {
        if (regionIds.isEmpty()) return
        removeRegions(context) { region, _ -> region.id.toString() in regionIds }
    }

    /** Deletes the regions with these ids (the snippets' local offline map ids). */
    @JvmStatic
    fun removeOfflineMaps(context: Context, localOfflineMapIds: List<String>) {
        removeRegions(context) { region, _ -> region.id.toString() in localOfflineMapIds }
    }

    /** Deletes the regions downloaded for this offline map. */
    @JvmStatic
    fun removeLocal(context: Context, offlineMap: OfflineMap?) {
        val id = offlineMap?.id ?: return
        removeRegions(context) { _, metadata -> metadata?.path("offline_map")?.path("id")?.asText(null) == id }
    }

    /** Deletes the regions of the offline maps with these titles. */
    @JvmStatic
    fun removeMaps(context: Context, names: List<String>) {
        removeRegions(context) { _, metadata -> metadata?.path("offline_map")?.path("title")?.asText(null) in names }
    }

    /**
     * After a change of the user's membership level, deletes the regions downloaded with a level
     * above the new one (their maps are not the user's any more), then calls [after] on the main
     * thread. An unchanged level calls it at once.
     */
    @JvmStatic
    fun updateOfflineMaps(context: Context, status: RepositoryStatus, previousLevel: Int, currentLevel: Int, after: () -> Unit) {
        if (previousLevel == currentLevel || previousLevel == Int.MIN_VALUE) {
            after()
            return
        }
        removeRegions(context, after) { _, metadata ->
            (metadata?.path("user_pro_level")?.asInt(Int.MIN_VALUE) ?: Int.MIN_VALUE) > currentLevel
        }
    }

    private fun removeRegions(context: Context, after: (() -> Unit)? = null, matches: (OfflineRegion, JsonNode?) -> Boolean) {
        val appContext = context.applicationContext
        val main = Handler(Looper.getMainLooper())
        OfflineManager.getInstance(appContext).listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
            override fun onList(offlineRegions: Array<OfflineRegion>?) {
                val doomed = offlineRegions.orEmpty().filter { matches(it, metadataFor(it)) }
                var left = doomed.size
                val done = {
                    // Receivers take the state as given (the detail page reads its result)
                    val state = DownloadState().apply { setResults(MapDownloadTask.DownloadResult.DOWNLOAD_CANCELLED) }
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(
                        Intent(DownloadNotifier.ACTION_CANCEL).putExtra(DownloadNotifier.EXTRA_DOWNLOAD_STATE, state))
                    after?.let { main.post(it) }
                    Unit
                }
                if (doomed.isEmpty()) {
                    after?.let { main.post(it) }
                    return
                }
                doomed.forEach { region ->
                    region.setDownloadState(OfflineRegion.STATE_INACTIVE)
                    region.delete(DeleteRegionCallback { if (--left == 0) done() })
                }
            }

            override fun onError(error: String?) {
                after?.let { main.post(it) }
            }
        })
    }
}
