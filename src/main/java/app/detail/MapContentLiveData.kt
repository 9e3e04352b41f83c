package app.detail

import android.app.Application
import com.zendelix.sdk.CommunityResultCompat
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.objects.buddybeacon.BuddyBeacon
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage
import com.zendelix.sdk.objects.ooi.MapContentOption
import com.zendelix.sdk.objects.ooi.snippet.AvalancheReportSnippet
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.WebcamSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.project.map.BaseMapOverlay
import kotlin.properties.Delegates
import mapcontent.AvalancheReportList
import mapcontent.BuddyBeaconList
import mapcontent.DetailedOoiList
import mapcontent.ImageList
import mapcontent.OoiDetailedGroup
import mapcontent.OoiListResult
import mapcontent.OoiListState
import mapcontent.OverlayContent
import mapcontent.WebcamList

internal class MapContentLiveData(application: Application) {

    /**
     * Pages at or beyond pageCount report no further pages: with pageCount 3, page 2 gives true
     * and page 3 gives false.
     */
    inner class OoiListSource {
        // Marks whether more pages follow the loaded one
        private fun resultMapper(page: Int): (List<OoiDetailed>) -> OoiListResult =
            { OoiListResult(it, page < pageCount) }
    }

    inner class OoiGroupSource {
        private val groupMapper: (List<OoiDetailed>) -> OoiDetailedGroup = { OoiDetailedGroup(it) }
    }

    inner class AvalancheSource {
        private val reportsMapper: (List<AvalancheReportSnippet>?) -> AvalancheReportList =
            { list -> AvalancheReportList(list) }
    }

    /**
     * Messages are keyed by buddy id, so when two share an id the later one wins. A beacon whose
     * message has no buddy id takes a message that also has none. A null result leaves every
     * beacon unchanged, and null beacons give a null list.
     */
    inner class BuddyBeaconSource {
        // Replaces each beacon's message with the one received for the same buddy
        private fun messagesMapper(beacons: List<BuddyBeacon>?): (CommunityResultCompat<List<BuddyBeaconMessage>>?) -> BuddyBeaconList =
            { result ->
                val messages = result?.data?.filterNotNull()?.associate { it.buddy?.id to it } ?: emptyMap()
                BuddyBeaconList(beacons?.map { beacon ->
                    messages[beacon.message.buddy?.id]?.let { beacon.newBuilder().message(it).build() } ?: beacon
                })
            }
    }

    companion object {
        val factory: (Application) -> MapContentLiveData = ::MapContentLiveData
    }

    inner class ImageSource {
        private val imagesMapper: (List<ImageSnippet>) -> ImageList = { ImageList(it) }
    }

    inner class OverlaySource {
        /**
         * Any response that is not an IdListAnswer maps to null instead of failing the cast.
         */
        private val answerMapper: (IdListResponse) -> IdListAnswer? = { it as? IdListAnswer }

        private fun contentMapper(overlay: BaseMapOverlay): (Pair<IdListAnswer?, List<OoiSnippet>>?) -> OverlayContent =
            { pair -> OverlayContent(overlay, pair) }

        /**
         * Assigning the current value again triggers no refresh; only a real change reloads.
         */
        var query: String? by Delegates.observable<String?>(null) { _, oldValue, newValue ->
            if (oldValue != newValue) {
                refresh()
            }
        }

        var contentOption: OverlayContent.ContentOption? by Delegates.observable<OverlayContent.ContentOption?>(null) { _, oldValue, newValue ->
            if (oldValue != newValue) {
                refresh()
            }
        }
    }

    inner class DetailedOoiSource {
        private val detailsMapper: (List<OoiDetailed>?) -> DetailedOoiList = { list -> DetailedOoiList(list) }

        /**
         * Options match by value, so distinct instances holding equal values count as the same.
         */
        private fun sameValue(option: MapContentOption): (MapContentOption) -> Boolean =
            { it.value == option.value }
    }

    inner class OoiStateSource {
        private val stateMapper: (List<OoiDetailed>?) -> OoiListState = { list -> OoiListState(list) }

        /**
         * Filters match by identity, so an equal but separate instance does not match.
         */
        private fun sameFilter(filter: OoiListState.Filter): (OoiListState.Filter) -> Boolean =
            { it === filter }
    }

    inner class WebcamSource {
        private val webcamsMapper: (List<WebcamSnippet>) -> WebcamList = { WebcamList(it) }
    }

    // On becoming visible, a layer reloads for the last known map bounds
    var layerVisible: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            // The layer is updated on both show and hide, but a reload for the last bounds happens
            // only on show.
            updateLayer(imagesLiveData.getValue())
            if (newValue) {
                val zoom = lastZoom
                val boundingBox = lastBoundingBox
                // If no zoom or bounding box has been recorded yet, showing the layer triggers no
                // reload.
                if (zoom != null && boundingBox != null) {
                    setMapBounds(zoom.toDouble(), boundingBox)
                }
            }
        }
    }

    var trafficVisible: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            updateTraffic(audioGuidesLiveData.getValue())
            if (newValue) {
                val zoom = lastZoom
                val boundingBox = lastBoundingBox
                if (zoom != null && boundingBox != null) {
                    setMapBounds(zoom.toDouble(), boundingBox)
                }
            }
        }
    }

    var snowVisible: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            updateSnow(poisLiveData.getValue())
            if (newValue) {
                val zoom = lastZoom
                val boundingBox = lastBoundingBox
                if (zoom != null && boundingBox != null) {
                    setMapBounds(zoom.toDouble(), boundingBox)
                }
            }
        }
    }

    var weatherVisible: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            updateWeather(interactiveElementsLiveData.getValue())
            if (newValue) {
                val zoom = lastZoom
                val boundingBox = lastBoundingBox
                if (zoom != null && boundingBox != null) {
                    setMapBounds(zoom.toDouble(), boundingBox)
                }
            }
        }
    }

    var overlayVisible: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            // Unlike the other layers, the overlay reloads its sources on every change and does
            // not reuse the last map bounds.
            routingLiveData.loadSources()
        }
    }

    var contourVisible: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            updateContours(alertsLiveData.getValue())
            if (newValue) {
                val zoom = lastZoom
                val boundingBox = lastBoundingBox
                if (zoom != null && boundingBox != null) {
                    setMapBounds(zoom.toDouble(), boundingBox)
                }
            }
        }
    }

    var slopeVisible: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            updateSlope(webcamsLiveData.getValue())
            if (newValue) {
                val zoom = lastZoom
                val boundingBox = lastBoundingBox
                if (zoom != null && boundingBox != null) {
                    setMapBounds(zoom.toDouble(), boundingBox)
                }
            }
        }
    }

    var heatmapVisible: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            updateHeatmap(heatmapLiveData.getValue())
            if (newValue) {
                val zoom = lastZoom
                val boundingBox = lastBoundingBox
                if (zoom != null && boundingBox != null) {
                    setMapBounds(zoom.toDouble(), boundingBox)
                }
            }
        }
    }
}
