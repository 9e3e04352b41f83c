/*
 * Builds one shared MapContent out of many layer sources for the map to observe. Each source is an
 * inner live data that loads items for the visible bounds, a selected id, or a timer. When a
 * source emits, its prepare method cancels the previous block for that layer, clears the layer in
 * mapContent's current content and refills it if the layer is on. It then publishes the content
 * and calls refreshContent, which runs mapContent.update one pass at a time and sets value. Layer
 * switches are observable properties, or keys in a private SharedPreferences file, and the
 * companion keeps one instance.
 */
package app.detail

import com.zendelix.sdk.api.Block
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import app.offline.OfflineMapsIndex
import util.SingletonHolder
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.zendelix.navigation.R
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.avalanchereport.AvalancheReportQuery
import com.zendelix.sdk.api.map.MapQuery
import com.zendelix.sdk.api.nearby.NearbyQuery
import com.zendelix.sdk.api.sync.LocalObjectCache
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.BuddyBeaconRepositoryQuery
import com.zendelix.sdk.chainCombine
import com.zendelix.sdk.chainOptional
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.MapContentOption
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.project.map.BaseMapOverlay
import com.zendelix.sdk.transform
import com.zendelix.sdk.transformOptional
import com.zendelix.showcase.buddybeacon.BuddyBeaconPreferences
import com.zendelix.showcase.content.audioguide.player.AudioPlayer
import com.zendelix.showcase.settings.RoutePlannerSettings
import ed.orZero
import app.offline.OfflineSettings
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlin.properties.Delegates
import logging.Logger2
import dialogs.ActionDialogs
import q6.PlaybackProgress
import qd.AvalancheReportList
import qd.BuddyBeaconList
import qd.DetailedOoiList
import qd.ImageList
import state.OfflineSnippetsState
import qd.OoiDetailedGroup
import qd.OoiListResult
import qd.OoiListState
import qd.OverlayContent
import qd.RoutingState
import qd.WebcamList
import tf.IdListMapper
import uf.area
import mymap.MapContent
import mymap.MyMapTileProvider

class MapContentLiveData(
    application: Application,
) : CompositeLiveData<MapContent>(application) {

    /**
     * Setting any of these switches rebuilds that layer at once from the source's last value,
     * without a new load. The callback runs on every assignment, even when the value is unchanged.
     */
    var isAlertsEnabled: Boolean by Delegates.observable(false) { _, _, _ ->
        prepareAlertsData(alertsData.value)
    }
    var isWebcamsEnabled: Boolean by Delegates.observable(false) { _, _, _ ->
        prepareWebcamData(webcamData.value)
    }
    var isAvalancheReportEnabled: Boolean by Delegates.observable(false) { _, _, _ ->
        prepareAvalancheReportData(avalancheReportData.value)
    }
    var isImagesEnabled: Boolean by Delegates.observable(false) { _, _, _ ->
        prepareImageData(imageData.value)
    }
    var isAudioGuideEnabled: Boolean by Delegates.observable(false) { _, _, _ ->
        prepareAudioGuideData(audioGuideData.value)
    }
    var isNearbyEnabled: Boolean by Delegates.observable(false) { _, _, _ ->
        prepareNearbyData(nearbyData.value)
    }
    /**
     * Interactive elements start enabled, while every other switch here starts disabled.
     */
    var isInteractiveElementsEnabled: Boolean by Delegates.observable(true) { _, _, _ ->
        prepareInteractiveElementsData(interactiveElementsData.value)
    }
    /**
     * Routing has no layer in mapContent. This switch is read by RoutingLiveData.updateMap when it
     * pushes routing state onto the map style.
     */
    var isRoutingOptionsEnabled: Boolean by Delegates.observable(false) { _, _, _ ->
        routingOptionsData.updateMap()
    }

    /**
     * Handed to MapContent, attached to the map in setMap, and registered only while this live
     * data is active.
     */
    private val myMapTileProvider = MyMapTileProvider(application)
    private var userLiveData = UserLiveData.getInstance(application)
    private val buddyBeaconData = BuddyBeaconLiveData(application)
    private val alertsData = AlertsLiveData(application)
    private val webcamData = WebcamsLiveData(application)
    private val avalancheReportData = AvalancheReportLiveData(application)
    private val imageData = ImagesLiveData(application)
    private val offlineMapsData = OfflineMapsLiveData.getInstance(application)
    /**
     * Kept as fields so that registering and unregistering use the same listener object.
     */
    private val offlineMapsPreferenceListener = SharedPreferences.OnSharedPreferenceChangeListener(::onOfflineMapsPreferenceChanged)
    /**
     * Registered in BuddyBeaconLiveData.onActive, and unregistered both there and in this class's
     * onInactive.
     */
    private val routingPreferenceListener = SharedPreferences.OnSharedPreferenceChangeListener(::onSettingsChanged)

    private val audioGuideData = AudioGuidesLiveData(application)
    val nearbyData = PoisLiveData(application)
    val recommendedData = ToursLiveData(application)
    val interactiveElementsData = InteractiveElementsLiveData(application)
    private val routingOptionsData = RoutingLiveData(application)

    /**
     * Stores the buddy beacon, my map and recent tracks switches. The companion lets callers
     * listen to this same file.
     */
    private val preferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val mapContent = MapContent(myMapTileProvider)

    /**
     * boundingBox and zoom hold the last values passed to updateBounds, even when no layer is
     * enabled.
     */
    var boundingBox: BoundingBox? = null
        private set
    var zoom: Double? = null
        private set

    /**
     * Guards refreshContent so that at most one mapContent.update is in flight.
     */
    private var isUpdatingContent: Boolean = false
    /**
     * One handle per layer, so a newer prepare call can cancel the previous block before that
     * block publishes older content.
     */
    private var buddyBeaconRequest: BaseRequest<MapContent.Content>? = null
    private var alertsRequest: BaseRequest<MapContent.Content>? = null
    private var webcamRequest: BaseRequest<MapContent.Content>? = null
    private var avalancheReportRequest: BaseRequest<MapContent.Content>? = null
    private var imageRequest: BaseRequest<MapContent.Content>? = null
    private var offlineMapsRequest: BaseRequest<MapContent.Content>? = null
    private var audioGuideRequest: BaseRequest<MapContent.Content>? = null
    private var nearbyRequest: BaseRequest<MapContent.Content>? = null
    private var recommendedRequest: BaseRequest<MapContent.Content>? = null
    private var interactiveElementsRequest: BaseRequest<MapContent.Content>? = null

    init {
        // A user who is not pro loses the my map and buddy beacon switches; a null user or
        // membership counts as not pro. setBuddyBeaconEnabled(false) also rebuilds the beacon
        // layer when the stored value flips.
        addSource(userLiveData) { user ->
            if (isMyMapEnabled() && user?.membership?.isProUser != true) {
                setMyMapEnabled(false)
            }

            if (isBuddyBeaconEnabled() && user?.membership?.isProUser != true) {
                setBuddyBeaconEnabled(false)
            }
        }
        addSource(buddyBeaconData) { prepareBuddyBeacon(it) }
        addSource(alertsData) { prepareAlertsData(it) }
        addSource(webcamData) { prepareWebcamData(it) }
        addSource(avalancheReportData) { prepareAvalancheReportData(it) }
        addSource(imageData) { prepareImageData(it) }
        addSource(offlineMapsData) { prepareOfflineMapsData(it) }
        addSource(audioGuideData) { prepareAudioGuideData(it) }
        addSource(nearbyData) { prepareNearbyData(it) }
        addSource(recommendedData) { prepareRecommendedData(it) }
        addSource(interactiveElementsData) { prepareInteractiveElementsData(it) }

        // Set at once so observers get a value before any layer has loaded.
        value = mapContent
    }

    /**
     * Every prepare method has this shape. Inside the block the layer is always cleared and
     * refilled only when its switch is on and data is non-null, so a null value or a disabled
     * switch empties the layer. If currentContent is null, nothing is published, but
     * refreshContent still runs.
     */
    private fun prepareAlertsData(data: OoiListState?) {
        alertsRequest?.cancel()
        val request = api.util().block(Block {
            val content = mapContent.currentContent()
            content?.clearAlerts()
            if (isAlertsEnabled && data != null) {
                for ((ooi, features) in data.toMapFeatures(application)) {
                    content?.addAlert(ooi, features)
                }
            }
            content
        })
        alertsRequest = request
        request?.async { content ->
            content?.publish(application, "MapContentLiveData: prepareAlertsData callback")
            refreshContent()
        }
    }

    /**
     * The switch for this layer is driven by AudioPlayer playback in AudioGuidesLiveData, so audio
     * guides are drawn only while audio plays.
     */
    private fun prepareAudioGuideData(data: OoiListResult?) {
        audioGuideRequest?.cancel()
        val request = api.util().block(Block {
            val content = mapContent.currentContent()
            content?.clearAudioGuides()
            if (isAudioGuideEnabled && data != null) {
                for ((ooi, features) in data.toMapFeatures(application)) {
                    content?.addAudioGuide(ooi, features)
                }
            }
            content
        })
        audioGuideRequest = request
        request?.async { content ->
            content?.publish(application, "MapContentLiveData: prepareAudioGuideData callback")
            refreshContent()
        }
    }

    /**
     * Avalanche reports do not depend on bounds. The whole list from AvalancheReportLiveData is
     * converted on each call.
     */
    private fun prepareAvalancheReportData(data: AvalancheReportList?) {
        avalancheReportRequest?.cancel()
        val request = api.util().block(Block {
            val content = mapContent.currentContent()
            content?.clearAvalancheReports()
            if (isAvalancheReportEnabled && data != null) {
                for ((snippet, features) in data.toMapFeatures(application)) {
                    content?.addAvalancheReport(snippet, features)
                }
            }
            content
        })
        avalancheReportRequest = request
        request?.async { content ->
            content?.publish(application, "MapContentLiveData: prepareAvalancheReportData callback")
            refreshContent()
        }
    }

    /**
     * The switch is read from preferences instead of a property. setBuddyBeaconEnabled must
     * therefore call this after saving for the layer to follow the new value.
     */
    private fun prepareBuddyBeacon(data: BuddyBeaconList?) {
        buddyBeaconRequest?.cancel()
        val request = api.util().block(Block {
            val content = mapContent.currentContent()
            content?.clearBuddyBeacons()
            if (isBuddyBeaconEnabled() && data != null) {
                for ((snippet, features) in data.toMapFeatures(application)) {
                    content?.addBuddyBeacon(snippet, features)
                }
            }
            content
        })
        buddyBeaconRequest = request
        request?.async { content ->
            content?.publish(application, "MapContentLiveData: prepareBuddyBeacon callback")
            refreshContent()
        }
    }

    private fun prepareImageData(data: ImageList?) {
        imageRequest?.cancel()
        val request = api.util().block(Block {
            val content = mapContent.currentContent()
            content?.clearImages()
            if (isImagesEnabled && data != null) {
                for ((snippet, features) in data.toMapFeatures(application)) {
                    content?.addImage(snippet, features)
                }
            }
            content
        })
        imageRequest = request
        request?.async { content ->
            content?.publish(application, "MapContentLiveData: prepareImageData callback")
            refreshContent()
        }
    }

    /**
     * InteractiveElementsLiveData also draws its value straight onto the map style in applyToMap.
     * This layer in mapContent is filled separately from that.
     */
    private fun prepareInteractiveElementsData(data: OverlayContent?) {
        interactiveElementsRequest?.cancel()
        val request = api.util().block(Block {
            val content = mapContent.currentContent()
            content?.clearInteractiveElements()
            if (isInteractiveElementsEnabled && data != null) {
                for ((snippet, features) in data.toMapFeatures()) {
                    content?.addInteractiveElement(snippet, features)
                }
            }
            content
        })
        interactiveElementsRequest = request
        request?.async { content ->
            content?.publish(application, "MapContentLiveData: prepareInteractiveElementsData callback")
            refreshContent()
        }
    }

    private fun prepareNearbyData(data: DetailedOoiList?) {
        nearbyRequest?.cancel()
        val request = api.util().block(Block {
            val content = mapContent.currentContent()
            content?.clearNearby()
            if (isNearbyEnabled && data != null) {
                for ((ooi, features) in data.toMapFeatures(application)) {
                    content?.addNearby(ooi, features)
                }
            }
            content
        })
        nearbyRequest = request
        request?.async { content ->
            content?.publish(application, "MapContentLiveData: prepareNearbyData callback")
            refreshContent()
        }
    }

    /**
     * Gated by OfflineSettings' offline mode, read fresh inside each block, rather than by a
     * switch property. onOfflineMapsPreferenceChanged calls this again when an offline setting
     * changes.
     */
    private fun prepareOfflineMapsData(data: OfflineSnippetsState?) {
        offlineMapsRequest?.cancel()
        val request = api.util().block(Block {
            val content = mapContent.currentContent()
            content?.clearOfflineMaps()
            if (OfflineSettings(application).isOfflineMode && data != null) {
                for ((snippet, features) in data.toMapFeatures()) {
                    content?.addOfflineMap(snippet, features)
                }
            }
            content
        })
        offlineMapsRequest = request
        request?.async { content ->
            content?.publish(application, "MapContentLiveData: prepareOfflineMapsData callback")
            refreshContent()
        }
    }

    /**
     * This layer has no switch and follows whatever ToursLiveData emits.
     */
    private fun prepareRecommendedData(data: OoiDetailedGroup?) {
        recommendedRequest?.cancel()
        val request = api.util().block(Block {
            val content = mapContent.currentContent()
            content?.clearRecommended()
            data?.toMapFeatures(application)?.forEach { (ooi, features) ->
                content?.addRecommended(ooi, features)
            }
            content
        })
        recommendedRequest = request
        request?.async { content ->
            content?.publish(application, "MapContentLiveData: prepareRecommendedData callback")
            refreshContent()
        }
    }

    private fun prepareWebcamData(data: WebcamList?) {
        webcamRequest?.cancel()
        val request = api.util().block(Block {
            val content = mapContent.currentContent()
            content?.clearWebcams()
            if (isWebcamsEnabled && data != null) {
                for ((snippet, features) in data.toMapFeatures(application)) {
                    content?.addWebcam(snippet, features)
                }
            }
            content
        })
        webcamRequest = request
        request?.async { content ->
            content?.publish(application, "MapContentLiveData: prepareWebcamData callback")
            refreshContent()
        }
    }

    // Only one update runs at a time; changes made meanwhile trigger another run.
    private fun refreshContent() {
        if (isUpdatingContent) return
        isUpdatingContent = true

        // Prepare callbacks that finish while this pass runs return early at the guard.
        // hasPendingChanges in the completion decides whether one more pass is needed.
        api.util().block(Block { mapContent.update(application) })
            .async {
                // The same MapContent instance is set again after each pass, so observers are told
                // to re-read it rather than handed a new object.
                value = mapContent
                // The flag is cleared before the pending check so the recursive call is not
                // stopped by the guard.
                isUpdatingContent = false
                if (mapContent.hasPendingChanges()) {
                    refreshContent()
                }
            }
    }

    /**
     * The stored value is true only when disableIfNotEnabled is true, the buddy_beacon__enabled
     * resource is true and ActionDialogs.isPremium accepts the current user. For example, passing
     * true for a non-premium user stores false.
     */
    fun setBuddyBeaconEnabled(disableIfNotEnabled: Boolean) {
        val isFeatureEnabled = disableIfNotEnabled && application.resources.getBoolean(R.bool.buddy_beacon__enabled)
        val newValue = isFeatureEnabled && ActionDialogs.isPremium(userLiveData.value)
        // The preference is written either way, but the layer is rebuilt only when the stored
        // value actually changes.
        val hasChanged = newValue != preferences.getBoolean(PREF_BUDDY_BEACON_KEY, false)
        preferences.edit().putBoolean(PREF_BUDDY_BEACON_KEY, newValue).apply()
        Logger2.log("MapContentLiveData", "map layer enabled: $newValue")
        if (hasChanged) {
            prepareBuddyBeacon(buddyBeaconData.value)
        }
    }

    /**
     * Stores true only for a premium user. No layer is rebuilt here; listeners added through
     * registerPreferenceListener see the change.
     */
    fun setMyMapEnabled(disableIfNotEnabled: Boolean) {
        val newValue = disableIfNotEnabled && ActionDialogs.isPremium(userLiveData.value)
        preferences.edit().putBoolean(PREF_MY_MAP_KEY, newValue).apply()
    }

    fun setRecentTracksEnabled(disableIfNotEnabled: Boolean) {
        val newValue = disableIfNotEnabled && ActionDialogs.isPremium(userLiveData.value)
        preferences.edit().putBoolean(PREF_RECENT_TRACKS_KEY, newValue).apply()
    }

    /**
     * Zoom is rounded for the sources: 10.5 becomes 11 and 8.4 becomes 8, below the minZoom of 9
     * used by all but audio guides (11). Only sources whose layer is on get the bounds, so a layer
     * switched on later waits for the next call.
     */
    fun updateBounds(zoom: Double, boundingBox: BoundingBox) {
        this.boundingBox = boundingBox
        this.zoom = zoom

        if (isAudioGuideEnabled) {
            audioGuideData.setBounds(zoom.roundToInt(), boundingBox)
        }

        if (isAlertsEnabled) {
            alertsData.setBounds(zoom.roundToInt(), boundingBox)
        }

        if (isWebcamsEnabled) {
            webcamData.setBounds(zoom.roundToInt(), boundingBox)
        }

        if (isImagesEnabled) {
            imageData.setBounds(zoom.roundToInt(), boundingBox)
        }

        if (isNearbyEnabled) {
            nearbyData.setBounds(zoom.roundToInt(), boundingBox)
        }

        if (isInteractiveElementsEnabled) {
            interactiveElementsData.setBounds(zoom.roundToInt(), boundingBox)
        }
    }

    /**
     * Interactive elements get the map only while their layer is on, whereas routing and the tile
     * provider always get it.
     */
    fun setMap(selectedMap: OfflineMapsIndex, mapboxMap: MapboxMap) {
        if (isInteractiveElementsEnabled) {
            interactiveElementsData.setMap(selectedMap, mapboxMap)
        }

        routingOptionsData.setMap(selectedMap, mapboxMap)
        myMapTileProvider.attach(selectedMap, mapboxMap)
    }

    fun setRoutingCategory(tree: CategoryTree) {
        routingOptionsData.setRoutingCategory(tree)
    }

    /**
     * Ignored while interactive elements are off, so a selection made in that state is not kept.
     */
    fun setSelectedInteractiveSnippetId(selectedItemGuide: String?) {
        if (isInteractiveElementsEnabled) {
            interactiveElementsData.selectedSnippetId = selectedItemGuide
        }
    }

    /**
     * Only reruns mapContent.update; no source is reloaded.
     */
    override fun requestSync() {
        refreshContent()
    }

    /**
     * Empty until the offline maps source has a value.
     */
    fun getOfflineMapItems(): List<OfflineSnippetsState.Item> {
        return offlineMapsData.value?.items() ?: emptyList()
    }

    /**
     * The routing listener is not registered here; BuddyBeaconLiveData.onActive does that.
     */
    override fun onActive() {
        super.onActive()

        OfflineSettings.registerListener(application, offlineMapsPreferenceListener)
        myMapTileProvider.register()
    }

    override fun onInactive() {
        super.onInactive()

        OfflineSettings.unregisterListener(application, offlineMapsPreferenceListener)
        RoutePlannerSettings.unregisterListener(application, routingPreferenceListener)
        myMapTileProvider.unregister()
    }

    /**
     * Rebuilds from the cached offline maps value, whichever key changed.
     */
    private fun onOfflineMapsPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        prepareOfflineMapsData(offlineMapsData.value)
    }

    /**
     * Any key change pushes the routing state onto the map again.
     */
    private fun onSettingsChanged(sharedPreferences: SharedPreferences, key: String?) {
        routingOptionsData.updateMap()
    }

    fun isMyMapEnabled(): Boolean {
        return preferences.getBoolean(PREF_MY_MAP_KEY, false)
    }

    fun isRecentTracksEnabled(): Boolean {
        return preferences.getBoolean(PREF_RECENT_TRACKS_KEY, false)
    }

    fun isBuddyBeaconEnabled(): Boolean {
        return preferences.getBoolean(PREF_BUDDY_BEACON_KEY, false)
    }

    /**
     * Gets buddy beacon create, update and delete broadcasts for any id ("*") through its base
     * class filters. It reloads when two buddy beacon preference keys change and polls every 30
     * seconds while active.
     */
    inner class BuddyBeaconLiveData(
        application: Application,
    ) : SingleRequestLiveData<BuddyBeaconList>(
        application,
        arrayOf(
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.BUDDY_BEACON, "*"),
            Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.BUDDY_BEACON, "*"),
            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.BUDDY_BEACON, "*"),
        )
    ), SharedPreferences.OnSharedPreferenceChangeListener {

        private val handler = Handler(Looper.getMainLooper())

        override fun load() {
            // Loads beacons except paused ones. When history display is on, only beacons that
            // share history and expect a next report contribute buddy ids. For example, three
            // beacons where one qualifies give one id and one history fetch. With no ids, the
            // beacons are wrapped without history in a ready result request.
            val repositoryManager = RepositoryManager.instance(application)
            repositoryManager.buddyBeacon.loadBuddyBeacons(
                BuddyBeaconRepositoryQuery.builder()
                    .excludeIds(BuddyBeaconPreferences(application).getPausedWatchingIds()).build()
            ).chainOptional { beacons ->
                val enableBuddyBeaconHistory = BuddyBeaconPreferences(application).isShowLocationHistoryOnMap()
                val list = if (enableBuddyBeaconHistory && beacons != null) {
                    beacons.filter { it.message.isSharingHistory && it.message.expectNextDateTime != null }
                } else {
                    emptyList()
                }

                val ids = list.mapNotNull { it.message.buddy?.id }
                if (ids.isEmpty()) {
                    RequestFactory.createResultRequest(BuddyBeaconList(beacons))
                } else {
                    api.buddyBeacon().fetchLocationHistory(ids)
                        .transformOptional { history -> BuddyBeaconList(beacons, history) }
                }
            }.async {
                value = it
                // Each finished load re-arms the 30 second timer, replacing any pending one.
                scheduleRefresh()
            }
        }

        override fun onActive() {
            super.onActive()

            // Polling starts as soon as there is an observer, before any load completes.
            scheduleRefresh()
            BuddyBeaconPreferences.registerListener(application, this)
            RoutePlannerSettings.registerListener(application, routingPreferenceListener)
        }

        override fun onInactive() {
            super.onInactive()

            cancelRefresh()
            BuddyBeaconPreferences.unregisterListener(application, this)
            RoutePlannerSettings.unregisterListener(application, routingPreferenceListener)
        }

        /**
         * Only the paused watching list and history-on-map keys cause a reload; all other keys are
         * ignored.
         */
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
            when (key) {
                "buddybeacon_paused_watching_list",
                "buddybeacon_show_location_history_on_map" -> {
                    load()
                }
            }
        }

        //region Scheduling refreshes

        private fun scheduleRefresh() {
            cancelRefresh()

            // Inside this lambda, this is the BuddyBeaconLiveData, so the timer acts on this same
            // instance.
            handler.postDelayed(
                { refreshFromHandler(this) },
                TimeUnit.SECONDS.toMillis(30)
            )
        }

        /**
         * When the layer is disabled no sync is requested, but polling continues every 30 seconds.
         * When it is enabled, a sync is requested and polling continues too (a sync that brings
         * no change sends no broadcast, so no load would arm the next refresh).
         */
        private fun refreshFromHandler(liveData: BuddyBeaconLiveData) {
            if (isBuddyBeaconEnabled()) {
                RepositoryManager.instance(liveData.application).requestSync(Repository.Type.BUDDY_BEACON)
            }
            liveData.scheduleRefresh()
        }

        private fun cancelRefresh() {
            // A null token removes every pending callback on this instance's own handler.
            handler.removeCallbacksAndMessages(null)
        }

        //endregion

    }

    /**
     * Loads alerts for the box from zoom 9, reading through a local object cache. Results are
     * wrapped with the zoom and a page limit of 12.
     */
    inner class AlertsLiveData(
        application: Application,
    ) : BoundsRequestLiveData<OoiListState>(application, minZoom = 9) {

        private val pageLimit = 12

        override fun buildRequest(zoom: Int, boundingBox: BoundingBox): BaseRequest<OoiListState>? {
            val useCacheOptions = api.map().defaultCachingOptions.newBuilder()
                .objectCache(LocalObjectCache(application))
                .build()
            return api.map().loadAlerts(
                MapQuery.builder()
                    .boundingBox(boundingBox)
                    .build(),
                useCacheOptions
            ).transform { alerts -> OoiListState(alerts, zoom, pageLimit) }
        }

    }

    /**
     * Loads from zoom 11 and, while active, listens to AudioPlayer. Playback start and stop set
     * the singleton's audio guide switch. Pause and progress re-set the current value so the outer
     * observer rebuilds the layer.
     */
    inner class AudioGuidesLiveData(
        application: Application,
    ) : BoundsRequestLiveData<OoiListResult>(application, minZoom = 11), AudioPlayer.AudioPlayerListener {

        override fun buildRequest(zoom: Int, boundingBox: BoundingBox): BaseRequest<OoiListResult>? {
            val useCacheOptions = api.map().defaultCachingOptions.newBuilder()
                .objectCache(LocalObjectCache(application))
                .build()
            return api.map().loadAudioGuides(
                MapQuery.builder()
                    .boundingBox(boundingBox)
                    .build(),
                useCacheOptions
            ).transform(::OoiListResult)
        }

        override fun onActive() {
            super.onActive()
            AudioPlayer.getInstance(application).addListener(this)
        }

        override fun onInactive() {
            super.onInactive()
            AudioPlayer.getInstance(application).removeListener(this)
        }

        override fun onPlayingChanged(isPlaying: Boolean) {
            MapContentLiveData.getInstance(application).isAudioGuideEnabled = isPlaying
        }

        override fun onPausedChanged(isPaused: Boolean) {
            value = value
        }

        override fun onProgressChanged(percent: PlaybackProgress, detailed: OoiDetailed) {
            value = value
        }

    }

    /**
     * Loads the full avalanche report list only when the avalanche_report__enabled resource is
     * true. It reloads every 30 minutes while active. With the resource false, load returns before
     * re-arming the timer, so polling stops after the first timer that onActive set.
     */
    inner class AvalancheReportLiveData(
        application: Application,
    ) : SingleRequestLiveData<AvalancheReportList>(application, null) {

        private val handler = Handler(Looper.getMainLooper())

        override fun load() {
            val hasAvalancheEnabled = application.resources.getBoolean(R.bool.avalanche_report__enabled)
            if (!hasAvalancheEnabled) {
                return
            }

            api.avalancheReport().loadAvalancheReportSnippets(
                AvalancheReportQuery.builder().build()
            ).transformOptional(::AvalancheReportList)
                .async {
                    value = it
                    scheduleRefresh()
                }
        }

        override fun onActive() {
            super.onActive()
            scheduleRefresh()
        }

        override fun onInactive() {
            super.onInactive()
            cancelRefresh()
        }

        /**
         * Each call replaces the pending reload, so at most one is queued.
         */
        fun scheduleRefresh() {
            cancelRefresh()

            handler.postDelayed(
                { refreshFromHandler(this@AvalancheReportLiveData) },
                TimeUnit.MINUTES.toMillis(30)
            )
        }

        private fun refreshFromHandler(liveData: AvalancheReportLiveData) {
            liveData.load()
        }

        fun cancelRefresh() {
            handler.removeCallbacksAndMessages(null)
        }

    }

    /**
     * Loads data for the requested bounds after a 500 ms debounce, and only at zoom minZoom or
     * above. requested* hold the latest bounds asked for. last* describe the area the current
     * value was loaded for and are set only when a result arrives.
     */
    abstract inner class BoundsRequestLiveData<T>(
        application: Application,
        private val minZoom: Int,
    ) : SingleRequestLiveData<T>(application, null) {

        private var lastZoomValue: Int? = null
        private var lastBoundingBoxValue: BoundingBox? = null
        private var requestedZoom: Int? = null
        private var requestedBoundingBox: BoundingBox? = null

        private var currentRequest: BaseRequest<T>? = null
        private val handler = Handler(Looper.getMainLooper())

        override fun load() {
            val boundingBox = requestedBoundingBox
            val zoom = requestedZoom

            val oldBoundingBox = lastBoundingBoxValue
            val oldZoom = lastZoomValue

            // Missing bounds or a low zoom cancels any request. The last bounds are cleared, as no
            // data is held for them, and null is set only when a value exists, which avoids a
            // redundant notification.
            if (zoom == null || boundingBox == null || zoom < minZoom) {
                // Cancelling here leaves the value unchanged when it is already null.
                currentRequest?.cancel()
                lastZoomValue = null
                lastBoundingBoxValue = null
                if (value != null) {
                    value = null
                }
                return
            }

            // With no loaded area yet, the request always runs, whatever the overlap.
            if (oldBoundingBox == null || oldZoom == null) {
                currentRequest?.cancel()
                val request = buildRequest(zoom, boundingBox)
                currentRequest = request
                request?.async {
                    currentRequest = null
                    lastZoomValue = zoom
                    lastBoundingBoxValue = boundingBox
                    // A cancelled or unfinished request leaves last* untouched, so the next load
                    // compares against the older area.
                    value = it
                }
                return
            }

            // Reload only when the new area is not mostly covered by the loaded one
            val oldNonEmptyAreaSize = oldBoundingBox
                .intersect(boundingBox)
                ?.let { orZero(it.area()) }

            // The first value is the overlap area, or null when the boxes do not intersect. With
            // an old area of 100, an overlap of 95 gives 0.95 and keeps the data, while 90 gives
            // 0.9 and reloads. An overlap equal to the old area also reloads, which covers a zero
            // old area before any division. Zoom is not compared.
            val oldAreaSize = orZero(oldBoundingBox.area())
            if (oldNonEmptyAreaSize == null
                || oldNonEmptyAreaSize >= oldAreaSize
                || oldNonEmptyAreaSize / oldAreaSize <= .9
            ) {
                currentRequest?.cancel()
                val request = buildRequest(zoom, boundingBox)
                currentRequest = request
                request?.async {
                    lastZoomValue = zoom
                    lastBoundingBoxValue = boundingBox
                    value = it
                }
            }
        }

        /**
         * Every call restarts a 500 ms timer, so only the last bounds of a burst reach load. For
         * example, three calls 200 ms apart lead to one load 500 ms after the third.
         */
        open fun setBounds(zoom: Int, boundingBox: BoundingBox) {
            requestedZoom = zoom
            requestedBoundingBox = boundingBox

            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({ load() }, 500L)
        }

        /**
         * Forgets the loaded area so the next load takes the first-load branch and requests
         * regardless of overlap. The value is left as it is.
         */
        fun clearBounds() {
            lastBoundingBoxValue = null
            lastZoomValue = null
        }

        /**
         * A null return means load starts no request.
         */
        abstract fun buildRequest(zoom: Int, boundingBox: BoundingBox): BaseRequest<T>?
    }

    inner class ImagesLiveData(application: Application) :
        BoundsRequestLiveData<ImageList>(application, minZoom = 9) {

        override fun buildRequest(zoom: Int, boundingBox: BoundingBox): BaseRequest<ImageList>? {
            return api.map().loadImageSnippets(
                MapQuery.builder()
                    .boundingBox(boundingBox)
                    .build()
            ).transform(::ImageList)
        }

    }

    /**
     * Holds overlay data for the active map's activity overlay and draws it onto the map style
     * whenever the value, selected snippet or filter option changes. The map is held weakly, so
     * drawing stops once the map is gone.
     */
    inner class InteractiveElementsLiveData(application: Application)
        : BoundsRequestLiveData<OverlayContent>(application, minZoom = 9) {

        private var activeMap: OfflineMapsIndex? = null
        private var mapReference: WeakReference<MapboxMap>? = null
        var selectedSnippetId: String? by Delegates.observable(null) { _, _, _ -> applyToMap() }
        var selectedFilterOption: OverlayContent.OverlayItem? by Delegates.observable(null) { _, _, _ -> applyToMap() }

        /**
         * Every assignment, including the empty OverlayContent set in load and setMap, is applied
         * to the map at once.
         */
        override fun setValue(value: OverlayContent?) {
            super.setValue(value)
            applyToMap()
        }

        private fun applyToMap() {
            val map = mapReference?.get() ?: return
            val style = map.style ?: return
            val content = value ?: return
            content.applyTo(
                map, style,
                selectedFilterOption,
                selectedSnippetId
            )
        }

        /**
         * Without an interactive activity overlay, the value becomes an empty OverlayContent and
         * the bounds logic is skipped.
         */
        override fun load() {
            val overlay = findActivityOverlay()
            if (overlay == null || !overlay.isInteractive) {
                value = OverlayContent()
                return
            }

            super.load()
        }

        /**
         * Asks for up to 5000 element ids in the box on the overlay's layer, with winter_alpine in
         * the raw name replaced by winter. It then loads their snippets and wraps them with the
         * overlay.
         */
        override fun buildRequest(zoom: Int, boundingBox: BoundingBox): BaseRequest<OverlayContent>? {
            val overlay = findActivityOverlay()
                ?: return RequestFactory.createResultRequest(OverlayContent())

            return api.map().loadInteractiveElementIds(
                MapQuery.builder()
                    .count(5000)
                    .boundingBox(boundingBox)
                    .layer(toWinterOverlayName(overlay.name))
                    .build()
            ).transform { it as IdListAnswer }
                .chainCombine { answer: IdListAnswer -> api.contents().loadOoiSnippets(answer.ids) }
                .transformOptional { snippets -> OverlayContent(overlay, snippets) }
        }

        /**
         * The existing content is redrawn first. The box is then padded by 10000 before the
         * debounce, so small pans stay inside the loaded area and the overlap check can skip a
         * reload.
         */
        override fun setBounds(zoom: Int, boundingBox: BoundingBox) {
            applyToMap()

            val paddedBoundingBox = boundingBox.newBuilder()
                .padding(10000L)
                .build()
            return super.setBounds(zoom, paddedBoundingBox)
        }

        /**
         * The reload is skipped only when the same map index is selected again and the held map's
         * style is fully loaded with the same URI as the new map's style. The first call always
         * reloads because no map is held yet.
         */
        fun setMap(selectedMap: OfflineMapsIndex, mapboxMap: MapboxMap) {
            val currentMap = mapReference?.get()
            val style = currentMap?.style
            val shouldReloadIds = !(activeMap == selectedMap &&
                    style != null &&
                    style.isFullyLoaded &&
                    style.uri == mapboxMap.style?.uri)
            activeMap = selectedMap
            mapReference = WeakReference(mapboxMap)

            if (shouldReloadIds) {
                clearBounds()
                value = OverlayContent()
                load()
            }
        }

        private fun toWinterOverlayName(overlayName: BaseMapOverlay.Name): String {
            return overlayName.mRawValue.replace(
                "winter_alpine", "winter"
            )
        }

        /**
         * Returns the first overlay flagged as an activity, or null when there is no map or no
         * such overlay.
         */
        private fun findActivityOverlay(): BaseMapOverlay? {
            return activeMap?.overlays
                ?.firstOrNull { it.isActivity }
        }

    }

    /**
     * Loads up to 48 nearby items for the selected id and the chosen category options within the
     * box. Nothing loads until selectId has been called.
     */
    inner class PoisLiveData(application: Application)
        : BoundsRequestLiveData<DetailedOoiList>(application, minZoom = 9) {

        var selectedId: String? = null
        var selectedOptions: MutableList<MapContentOption> = mutableListOf()
        private val poiLimit = 48

        override fun load() {
            if (selectedId == null) return

            super.load()
        }

        override fun buildRequest(zoom: Int, boundingBox: BoundingBox): BaseRequest<DetailedOoiList>? {
            return api.nearby().findOois(
                NearbyQuery.builder()
                    .id(selectedId)
                    .categories(selectedOptions.map { it.value })
                    .count(poiLimit)
                    .bbox(boundingBox)
                    .build(),
                null
            ).transformOptional(::DetailedOoiList)
        }

        /**
         * Selecting the same id again does nothing and keeps the chosen options. A new id resets
         * the options to the one whose value is "recommends", else the first option, else none.
         * For example, options [a, recommends] select recommends.
         */
        fun selectId(id: String, options: List<MapContentOption>) {
            if (selectedId == id) return
            selectedId = id

            selectedOptions.clear()
            val defaultOption = options.firstOrNull { it.value == "recommends" }
                ?: options.firstOrNull()
            defaultOption?.let { selectedOptions.add(it) }

            load()
        }

        /**
         * Options are matched by value, not by identity.
         */
        fun isOptionSelected(option: MapContentOption): Boolean {
            return selectedOptions.any { it.value == option.value }
        }

        /**
         * Sets an empty list rather than null; prepareNearbyData clears the layer either way.
         */
        fun clearSelection() {
            selectedId = null
            selectedOptions.clear()
            value = DetailedOoiList()
        }

        /**
         * Returns the new selected state and reloads at once, skipping the 500 ms debounce. load
         * does nothing while no id is selected.
         */
        fun toggleOption(option: MapContentOption): Boolean {
            val isSelected = if (isOptionSelected(option)) {
                selectedOptions.removeAll { it.value == option.value }
                false
            } else {
                selectedOptions.add(option)
                true
            }

            load()
            return isSelected
        }

    }

    /**
     * Holds a RoutingState that is rebuilt when the map or its style changes. The state is pushed
     * to the style together with the outer routing switch and the selected category's routing
     * profile.
     */
    inner class RoutingLiveData(application: Application)
        : SingleRequestLiveData<RoutingState>(application) {

        private var selectedTourId: OfflineMapsIndex? = null
        private var mapReference: WeakReference<MapboxMap>? = null
        private var selectedRoutingCategory: CategoryTree? = null

        /**
         * Creates the state only once; later loads keep the existing one.
         */
        override fun load() {
            val currentState = value
            if (currentState == null) {
                value = RoutingState(application.applicationContext)
            }
        }

        fun setMap(selectedMap: OfflineMapsIndex, mapboxMap: MapboxMap) {
            val currentMap = mapReference?.get()
            val style = currentMap?.style
            val shouldReloadIds = !(selectedTourId == selectedMap &&
                    style != null &&
                    style.isFullyLoaded &&
                    style.uri == mapboxMap.style?.uri)
            selectedTourId = selectedMap
            mapReference = WeakReference(mapboxMap)

            // The new state is set before load, so load's null check skips, and updateMap applies
            // the fresh state.
            if (shouldReloadIds) {
                value = RoutingState(application.applicationContext)
                load()
                updateMap()
            }
        }

        fun setRoutingCategory(tree: CategoryTree) {
            selectedRoutingCategory = tree
            updateMap()
        }

        fun updateMap() {
            val mapboxMap = mapReference?.get() ?: return
            val style = mapboxMap.style ?: return
            // An empty profile is passed when no category or routing profile is set. Nothing
            // happens until a map with a style is held.
            value?.update(
                isRoutingOptionsEnabled,
                style,
                selectedRoutingCategory?.routing?.routingProfile.orEmpty()
            )
        }

    }

    /**
     * For a selected tour, finds ids of tours in the selected categories and loads them into the
     * value. Relation ids from the response's meta context data go to the listener.
     */
    inner class ToursLiveData(
        application: Application
    ) : SingleRequestLiveData<OoiDetailedGroup>(application) {

        var selectedTourId: String? = null
            private set

        private var selectedCategories: MutableList<OoiDetailedGroup.GroupKind> = mutableListOf()
        private var pendingRequest: BaseRequest<List<OoiDetailed>>? = null
        private var pendingIdRequest: BaseRequest<IdListAnswer>? = null
        private var callback: IdListMapper? = null

        override fun load() {
            val id = selectedTourId ?: return
            // With no category selected, pending requests are cancelled and an empty group is set
            // instead of querying.
            if (selectedCategories.isEmpty()) {
                pendingRequest?.cancel()
                pendingIdRequest?.cancel()
                value = OoiDetailedGroup(emptyList())
                return
            }

            val query = NearbyQuery.builder()
                .id(id)
                .type(OoiType.TOUR)
                .categories(selectedCategories.map { it.category })
                .build()

            pendingRequest?.cancel()
            pendingIdRequest?.cancel()
            val request = api.nearby().findIds(query)
            pendingIdRequest = request
            // A null response or missing ids leaves the value unchanged, but the relations
            // callback still runs with an empty list.
            request?.async { response ->
                response?.ids?.let { ids ->
                    pendingRequest = api.contents().loadOois(ids)
                    pendingRequest?.transformOptional(::OoiDetailedGroup)?.async { value = it }
                }

                // Read from contextData["meta"]["relations"]. A missing level or an unexpected
                // type yields an empty list, and entries that are not strings are dropped.
                val newRelations = response?.contextData?.get("meta")
                    ?.let { it as? HashMap<*, *> }
                    ?.get("relations")
                    ?.let { it as? List<*> }
                    .orEmpty()

                callback?.onRelationsLoaded(newRelations.filterIsInstance<String>(), selectedCategories)
            }
        }

        fun selectAllCategories() {
            // Removing and re-adding each kind moves it to the end, so the list ends holding every
            // kind once, in the order values() returns them.
            val changeOrder = OoiDetailedGroup.GroupKind.values()
            for (kind in changeOrder) {
                selectedCategories.remove(kind)
                selectedCategories.add(kind)
            }
            load()
        }

        fun selectTour(id: String) {
            selectedTourId = id
            load()
        }

        fun isCategorySelected(kind: OoiDetailedGroup.GroupKind): Boolean {
            // Identity comparison, which for enum constants gives the same result as equality.
            return selectedCategories.any { kind === it }
        }

        /**
         * The selected categories are kept; only the tour and the in-flight requests are dropped.
         */
        fun clearSelection() {
            selectedTourId = null
            pendingRequest?.cancel(); pendingIdRequest?.cancel()
            value = OoiDetailedGroup()
        }

        fun toggleCategory(kind: OoiDetailedGroup.GroupKind): Boolean {
            val isOn = if (isCategorySelected(kind)) {
                selectedCategories.removeAll { kind === it }
                false
            } else {
                selectedCategories.add(kind)
                true
            }

            load()
            return isOn
        }

        fun removeCategory(kind: OoiDetailedGroup.GroupKind) {
            // Unlike toggleCategory, this does not reload.
            selectedCategories.remove(kind)
        }

        fun setRelationsListener(listener: IdListMapper?) {
            // Only the last listener is kept; passing null detaches it.
            this.callback = listener
        }

    }

    inner class WebcamsLiveData(application: Application) :
        BoundsRequestLiveData<WebcamList>(application, minZoom = 9) {

        override fun buildRequest(zoom: Int, boundingBox: BoundingBox): BaseRequest<WebcamList>? {
            return api.map().loadWebcamSnippets(
                MapQuery.builder()
                    .boundingBox(boundingBox)
                    .build()
            ).transform(::WebcamList)
        }

    }

    /**
     * getInstance from SingletonHolder supplies the shared instance, which AudioGuidesLiveData
     * also uses.
     */
    companion object : SingletonHolder<MapContentLiveData, Application>(::MapContentLiveData) {

        private const val PREFS_NAME = "user_map_content_preferences"
        private const val PREF_BUDDY_BEACON_KEY = "buddy_beacon_enabled"
        private const val PREF_MY_MAP_KEY = "my_map_enabled"
        private const val PREF_RECENT_TRACKS_KEY = "recent_tracks_enabled"

        @JvmStatic
        fun registerPreferenceListener(
            context: Context,
            listener: SharedPreferences.OnSharedPreferenceChangeListener
        ) {
            // Does nothing when there is no application context. Otherwise it may create the
            // singleton and registers on its private preference file, so the listener sees the my
            // map, recent tracks and buddy beacon switches.
            val applicationContext = context.applicationContext as Application? ?: return
            getInstance(applicationContext).preferences.registerOnSharedPreferenceChangeListener(listener)
        }

        @JvmStatic
        fun unregisterPreferenceListener(
            context: Context,
            listener: SharedPreferences.OnSharedPreferenceChangeListener
        ) {
            val applicationContext = context.applicationContext as Application? ?: return
            // The listener must be the same object that was registered for the removal to match.
            getInstance(applicationContext).preferences.unregisterOnSharedPreferenceChangeListener(listener)
        }

    }

}
