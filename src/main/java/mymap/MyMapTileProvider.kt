/*
 * Supplies map features to a Mapbox CustomGeometrySource, which calls getFeatures for each
 * requested region, drawing on two local repositories: stored places when "my_map_enabled" is set
 * and the newest tracks when "recent_tracks_enabled" is set. buildFeatures queries both, keeps one
 * entry per backend id, and classifies each entry as hidden, point icon only, or icon plus full
 * GeoJSON geometry; icon bitmaps are then added to the style through the main-thread handler.
 * register subscribes to repository broadcasts and preference changes, and attach must supply the
 * map before any features are produced. Every such event calls refresh, which clears iconCache and
 * cachedTracks under the iconCache lock, bumps cacheGeneration and invalidates the whole source.
 */
package mymap

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Handler
import androidx.preference.PreferenceManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.sources.CustomGeometrySource
import com.zendelix.navigation.R
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.store.objects.SyncEngineObjectStoreQuery
import com.zendelix.sdk.api.sync.store.objects.SyncEngineObjectStoreQueryResult
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import app.extensions.toApiLocation
import mapsource.FeatureSource
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import app.offline.OfflineMapsIndex
import com.mapbox.geojson.BoundingBox as GeoJsonBoundingBox

/**
 * A geometry tile provider for the MyMap "My Places"-layer and recent tracks
 */
@Suppress("TooManyFunctions")
internal class MyMapTileProvider(private val context: Context) : BroadcastReceiver(), FeatureSource,
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Bound to the main looper; icon loading and source invalidation are posted here so the style
     * is only touched on the main thread.
     */
    val handler: Handler = Handler(context.mainLooper)

    /**
     * Holds the two layer switches read by isMyMapEnabled and isRecentTracksEnabled; register
     * listens to it so toggling a switch calls refresh.
     */
    private val preferences = context.getSharedPreferences("user_map_content_preferences", Context.MODE_PRIVATE)

    private val broadcastManager = LocalBroadcastManager.getInstance(context)

    /**
     * Create, update and delete filters for both repositories with "*"; register adds each one
     * separately, so any matching broadcast ends in onReceive and a refresh.
     */
    private val filters = arrayOf<IntentFilter>(

        // Update my plases when a place was added/changed/removed
        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.MY_MAP, "*"),
        Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.MY_MAP, "*"),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.MY_MAP, "*"),

        // Update overlay layer when a track was added/changed/removed
        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TRACKS, "*"),
        Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.TRACKS, "*"),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TRACKS, "*")
    )

    /**
     * Snapshot of map.style taken in attach; getFeatures returns null rather than a collection
     * while it is null or not fully loaded.
     */
    private var style: Style? = null

    /**
     * Set in attach; while null getFeatures returns an empty collection, and scheduleIcon adds
     * images to its style.
     */
    private var map: MapboxMap? = null

    /**
     * Created or reused in attach; until then refresh only clears the caches because the
     * invalidation finds no source.
     */
    private var customSource: CustomGeometrySource? = null

    // Cached recent tracks, cleared on refresh
    @Volatile
    private var cachedTracks: List<SyncEngineObjectStoreQueryResult>? = null

    /**
     * Lowest zoom that yields features; getFeatures compares its integer zoom against it, so with
     * the default 6.0 zoom 5 gets an empty collection. attach overwrites it from the layer.
     */
    var minZoom = 6.0f

    /**
     * Registers this receiver once per filter and this listener on both the private and the
     * default preferences, the latter holding the alternative colour key, then refreshes so cached
     * data starts empty.
     */
    fun register() {
        for (filter in filters) {
            broadcastManager.registerReceiver(this, filter)
        }

        preferences.registerOnSharedPreferenceChangeListener(this)
        PreferenceManager.getDefaultSharedPreferences(context)
            .registerOnSharedPreferenceChangeListener(this)

        refresh()
    }

    /**
     * Reverses register: drops the broadcast subscriptions and both preference listeners; cached
     * tracks and geometry stay until the next refresh.
     */
    fun unregister() {
        for (filter in filters) {
            broadcastManager.unregisterReceiver(this)
        }

        preferences.unregisterOnSharedPreferenceChangeListener(this)
        PreferenceManager.getDefaultSharedPreferences(context)
            .unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Checks run in order: no map, zoom below minZoom, both layers off, each giving an empty
     * collection. Otherwise features are built first and returned only if the style snapshot is
     * fully loaded; else the result is null.
     */
    override fun getFeatures(bounds: LatLngBounds, zoom: Int): FeatureCollection? {
        if (map == null) {
            return FeatureCollection.fromFeatures(arrayOf<Feature>())
        }

        // Min zoom to draw at all
        if (zoom < minZoom) {
            return FeatureCollection.fromFeatures(arrayOf<Feature>())
        }

        if (!isMyMapEnabled && !isRecentTracksEnabled) {
            return FeatureCollection.fromFeatures(arrayOf<Feature>())
        }

        val features: MutableList<Feature> = buildFeatures(bounds)

        // GeoJSON order is west, south, east, north; the returned collection carries the requested
        // region, not the enlarged one.
        val bbox = GeoJsonBoundingBox.fromLngLats(bounds.lonWest, bounds.latSouth, bounds.lonEast, bounds.latNorth)

        val s = style
        if (s != null && s.isFullyLoaded) {
            return FeatureCollection.fromFeatures(features, bbox)
        }

        // Style is missing or not fully loaded
        return null
    }

    /**
     * Returns full-geometry features of both repositories first, followed by one point feature per
     * visible entry.
     */
    private fun buildFeatures(bounds: LatLngBounds): MutableList<Feature> {
        // Read from the default preferences, not the private ones; when true every full geometry
        // is stroked "#0000FF" instead of its category colour.
        val applyMyMapColor =
            PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.preference_key_app_general_map_alternative_my_map_color), false)

        // Exact visible area in API types; used as the stored-places query filter and for the span
        // ratios.
        val storageBox = BoundingBox.builder()
            .northEast(bounds.northEast.toApiLocation())
            .southWest(bounds.southWest.toApiLocation())
            .build()

        // Mapbox bounding box for filtering tiles
        val boundingBox = GeoJsonBoundingBox.fromLngLats(bounds.lonWest, bounds.latSouth, bounds.lonEast, bounds.latNorth)

        // Visible bounding box enlarged by 0.01 degrees on each side
        val geometryBox = BoundingBox.builder()
            .northEast(
                ApiLocation.builder()
                    .latitude(storageBox.northEast.latitude + 0.01)
                    .longitude(storageBox.northEast.longitude + 0.01)
                    .build()
            )
            .southWest(
                ApiLocation.builder()
                    .latitude(storageBox.southWest.latitude - 0.01)
                    .longitude(storageBox.southWest.longitude - 0.01)
                    .build()
            )
            .build()

        // Denominators for classifyVisibility's size ratio, taken from the unenlarged view.
        val latitudeSpan = storageBox.latitudeSpan
        val longitudeSpan = storageBox.longitudeSpan

        val features = mutableListOf<Feature>()

        // The factory receives the unenlarged Mapbox box.
        val geoJsonFactory = GeoJsonFeatureFactory(boundingBox)

        // resultsById keeps every non-hidden entry of both passes by local id, later used for
        // stroke colours and markers; globalResults holds request ids already taken in either
        // pass.
        val resultsById = HashMap<String, SyncEngineObjectStoreQueryResult>()
        val globalResults = mutableSetOf<String>()

        // TRACKS runs first, so an item present in both repositories under the same backend id is
        // kept from the tracks pass and skipped in the stored-places pass.
        for (type in listOf(Repository.Type.TRACKS, Repository.Type.MY_MAP)) {

            // Query the local store
            val results = when (type) {
                // Recent tracks ignore the view and come from the cache when present; stored
                // places are filtered by the visible box.
                Repository.Type.TRACKS -> queryRecentTracks()
                Repository.Type.MY_MAP -> queryMyMap(storageBox)
                else -> { continue }
            }

            // Get the backend ids from local ids
            val localIds = results.map { it.getString("localId") }
            // Local ids with no backend id are missing from the returned map and fall back to the
            // local id below.
            val requestIds = RepositoryManager.instance(context).mapLocalIdsToBackendIds(localIds.toList())

            // Local ids whose full geometry has to be loaded
            val fullResults: MutableList<String> = mutableListOf()

            for (result in results) {
                val localId = result.getString("localId") ?: continue

                // Use the backend id if there is one, so that an item is only added once
                val requestId: String = requestIds[localId] ?: localId
                if (!globalResults.add(requestId)) {
                    continue
                }

                // Both FULL and ICON entries are recorded and later get a point marker; only FULL
                // ones are queued for geometry loading.
                when (classifyVisibility(result, geometryBox, latitudeSpan, longitudeSpan)) {
                    Visibility.HIDE -> continue
                    Visibility.FULL -> { fullResults.add(localId) }
                    Visibility.ICON -> {}
                }

                resultsById.put(localId, result)
            }

            // Load full geoJson
            if (fullResults.isNotEmpty()) {
                // Each loader returns local id to GeoJSON string; ids without geometry are simply
                // absent.
                val map = when (type) {
                    Repository.Type.TRACKS -> loadTrackGeoJson(fullResults)
                    Repository.Type.MY_MAP -> loadMyMapGeoJson(fullResults)
                    else -> mapOf()
                }

                for (item in map) {
                    val id = item.key

                    val geoJson = FeatureCollection.fromJson(item.value)

                    // Without the alternative colour, entries lacking a category stroke colour
                    // pass null to the factory.
                    val strokeColor = when {
                        applyMyMapColor -> "#0000FF"
                        else -> resultsById.get(id)?.getString("snippetJson.category.strokeColor")
                    }

                    // Remap them into new features
                    for (e in (geoJson?.features() ?: emptyList<Feature>())) {
                        // Features without geometry are dropped, and the factory result is kept
                        // only when it is a Feature.
                        if (e?.geometry() != null) {
                            val remappedFeature = geoJsonFactory.create(e, id, strokeColor)
                            if (remappedFeature is Feature) {
                                features.add(remappedFeature)
                            }
                        }
                    }
                }
            }
        }

        // Keyed by iconKey, so entries sharing an icon schedule it once per call.
        val iconMap = mutableMapOf<String, MapIcon>()

        for (result in resultsById.values) {
            // Index 0 is longitude and 1 latitude; entries lacking either coordinate get no
            // marker.
            val lon = result.getDouble("json.point[0]") ?: continue
            val lat = result.getDouble("json.point[1]") ?: continue

            val point = Point.fromLngLat(lon, lat)
            val bbox = GeoJsonBoundingBox.fromLngLats(point.longitude(), point.latitude(), point.longitude(), point.latitude())
            val id = result.getString("localId")

            // Add the icon
            val ooiType = result.getString("snippetJson.type")
            val icon: MapIcon
            // Tours get a TourIcon; tracks and every other type get a TrackIcon built from the
            // same category url and colour.
            if (ooiType == OoiType.TOUR.mRawValue) {
                icon = TourIcon(result.getString("snippetJson.category.icon.url"), result.getString("snippetJson.category.icon.color"))
            } else if (ooiType == OoiType.TRACK.mRawValue) {
                icon = TrackIcon(result.getString("snippetJson.category.icon.url"), result.getString("snippetJson.category.icon.color"))
            } else {
                icon = TrackIcon(result.getString("snippetJson.category.icon.url"), result.getString("snippetJson.category.icon.color"))
            }

            val iconKey = icon.iconKey(context)

            // Add point marker
            val featureProperties = JsonObject()
            // The marker-symbol value is the same key under which scheduleIcon registers the
            // bitmap, which is how the layer finds the image.
            val markerSymbol = iconKey
            featureProperties.addProperty("marker-symbol", markerSymbol)
            featureProperties.addProperty("id", id)

            val feature = Feature.fromGeometry(
                point,
                featureProperties,
                id,
                bbox
            )

            iconMap.put(iconKey, icon)
            features.add(feature)
        }

        // Icons are only posted here; they reach the style later on the main thread, after the
        // features are returned.
        addIcons(iconMap.values)

        return features
    }

    /**
     * Empty when the layer is off; otherwise both bounding-box filters from buildQuery restrict
     * results to the visible area.
     */
    private fun queryMyMap(bounds: BoundingBox): List<SyncEngineObjectStoreQueryResult> {
        if (!isMyMapEnabled) {
            return emptyList()
        }

        val query = buildQuery(bounds)
            .build()

        val repositoryManager = RepositoryManager.instance(context)
        return repositoryManager.myMap.rawQuery(query)
    }

    /**
     * Returns the 20 newest tracks by creation time regardless of the view; the result is reused
     * until refresh clears it.
     */
    private fun queryRecentTracks(): List<SyncEngineObjectStoreQueryResult> {
        if (!isRecentTracksEnabled) {
            return emptyList()
        }

        cachedTracks?.let {
            return it
        }

        val query = buildQuery(null)
            .count(20)
            .orderingProperty("snippetJson.meta.timestamp.createdAt")
            .orderingDescending(true)
            .build()

        val repositoryManager = RepositoryManager.instance(context)
        // If refresh runs during the query, say moving the generation from 3 to 4, the captured 3
        // no longer matches and the result is returned but not cached.
        val generation = cacheGeneration
        val results = repositoryManager.tracks.rawQuery(query)

        // A refresh() during the query leaves the old result uncached.
        synchronized(iconCache) { if (generation == cacheGeneration) cachedTracks = results }

        return results
    }

    /**
     * With null bounds there is no spatial filter; the selected properties are exactly the ones
     * classifyVisibility and buildFeatures read.
     */
    private fun buildQuery(bounds: BoundingBox?): SyncEngineObjectStoreQuery.Builder {

        var builder = SyncEngineObjectStoreQuery.builder()

        if (bounds != null) {
            builder = builder
                .intersectBoundingBoxProperties(mapOf("json.bbox" to bounds))
                .containedInBoundingBoxProperties(mapOf("json.point" to bounds))
        }

        return builder.selectedDoubleProperties(
            setOf(
                "json.bbox[0][0]",
                "json.bbox[0][1]",
                "json.bbox[1][0]",
                "json.bbox[1][1]",
                "json.point[0]",
                "json.point[1]"
            )
        ).selectedStringProperties(
            setOf(
                "snippetJson.type",
                "snippetJson.category.icon.url",
                "snippetJson.category.icon.color",
                "snippetJson.category.strokeColor"
            )
        )
    }

    /**
     * HIDE drops an entry, ICON gives only a point marker, FULL gives the marker plus the full
     * geometry.
     */
    private enum class Visibility {
        HIDE,
        ICON,
        FULL
    }

    /**
     * Decides per entry from its point, its bounding box and its size relative to the view;
     * boundingBox here is the enlarged view.
     */
    private fun classifyVisibility(result: SyncEngineObjectStoreQueryResult, boundingBox: BoundingBox, latitudeSpanI: Double, longitudeSpanI: Double): Visibility {
        val type = result.getString("snippetJson.type")

        // Filter by location
        val latitude = result.getDouble("json.point[1]") ?: return Visibility.HIDE
        val longitude = result.getDouble("json.point[0]") ?: return Visibility.HIDE
        val location = ApiLocation.builder()
            .longitude(longitude)
            .latitude(latitude)
            .build()

        // Filter to bounding box
        val bboxTopLeftLat = result.getDouble("json.bbox[0][1]")
        val bboxTopLeftLon = result.getDouble("json.bbox[0][0]")

        val bboxBottomRightLat = result.getDouble("json.bbox[1][1]")
        val bboxBottomRightLon = result.getDouble("json.bbox[1][0]")

        val bbox =
            if (bboxTopLeftLat != null && bboxTopLeftLon != null && bboxBottomRightLat != null && bboxBottomRightLon != null) {
                // Corner [0] becomes south-west and corner [1] north-east, each read as longitude
                // at index 0 and latitude at index 1.
                BoundingBox.builder()
                    .southWest(ApiLocation(bboxTopLeftLat, bboxTopLeftLon))
                    .northEast(ApiLocation(bboxBottomRightLat, bboxBottomRightLon))
                    .build()
            } else {
                null
            }

        // A box counts as valid only if present and none of its four coordinates is exactly 0.0;
        // otherwise the point alone decides visibility.
        val bboxValid = bbox != null
                && bbox.northEast.latitude != 0.0 && bbox.northEast.longitude != 0.0
                && bbox.southWest.latitude != 0.0 && bbox.southWest.longitude != 0.0

        // Hidden when a valid box misses the enlarged view, or when there is no valid box and the
        // point lies outside it.
        return when {
            (bbox != null && bboxValid && bbox.intersect(boundingBox) == null)
                    || (!bboxValid && !boundingBox.contains(location)) -> Visibility.HIDE

            // Draw full geometry if it is large enough compared to the visible area
            (type == OoiType.TRACK.mRawValue || type == OoiType.TOUR.mRawValue) -> if (bbox == null || !bboxValid) {
                Visibility.FULL
            } else {
                // With a view 1.0° high and 1.5° wide, a track box 0.01° by 0.05° gives max(0.01,
                // 0.033) = 0.033 > 0.02, so FULL; 0.01° by 0.02° gives 0.0133, so ICON.
                val zoomWindow = maxOf(bbox.latitudeSpan / latitudeSpanI, bbox.longitudeSpan / longitudeSpanI)
                if (zoomWindow > 0.02) Visibility.FULL else Visibility.ICON
            }

            else -> Visibility.ICON
        }
    }

    /**
     * Only creates the request; nothing is executed here.
     */
    fun loadSnippets(ids: List<String>): BaseRequest<List<OoiSnippet>> = OAX(context).contents().loadOoiSnippets(ids)

    /**
     * True when either repository holds the id.
     */
    fun isStored(id: String): Boolean {
        val repositoryManager = RepositoryManager.instance(context)
        return repositoryManager.myMap.hasId(id) || repositoryManager.tracks.hasId(id)
    }

    /**
     * Logs when the style is not yet loaded but still continues; the getStyle callback runs once a
     * style is available. It creates the source with this provider as its feature supplier, or
     * reuses an existing custom source of that id, and reads minZoom from the layer of the same
     * id.
     */
    fun attach(selectedMap: OfflineMapsIndex, map: MapboxMap) {
        this.map = map

        this.style = map.style

        val style = map.style
        if (style == null || !style.isFullyLoaded) {
            OA.sharedConfiguration?.logger?.e(
                "MyMaoGeometryTileProvider", "Map style has to be fully loaded before attaching the tileProvider"
            )
        }

        map.getStyle { style ->
            val oldSource = style.getSource("geojson-mymap-custom")
            if (oldSource == null) {
                val source = CustomGeometrySource("geojson-mymap-custom", this)
                customSource = source
                style.removeSource("geojson-mymap-custom")
                style.addSource(source)
            }
            else if (oldSource is CustomGeometrySource) {
                customSource = oldSource
            }

            // Take the minimum zoom level from the layer in the style
            val layer = style.getLayer("geojson-mymap-custom")
            minZoom = layer?.minZoom ?: 6.0f
        }
    }

    /**
     * Fetches the entries in one any-of query on localId; results lacking a local id or any
     * geometry are omitted.
     */
    private fun loadMyMapGeoJson(ids: List<String>): Map<String, String> {
        if (ids.isEmpty()) {
            return mapOf()
        }

        val ids = mutableMapOf(
            "localId" to ids.toSet()
        )

        val query = SyncEngineObjectStoreQuery.builder()
            .anyOfStringProperties(ids)
            .selectedStringProperties(
                setOf(
                    "json.local_db_field_track",
                    "json.geoJson",
                    "snippetJson.id",
                    "snippetJson.type",
                    "snippetJson.category.strokeColor"
                )
            ).selectedDoubleProperties(setOf("json.point[0]", "json.point[1]"))
            .build()

        val repositoryManager = RepositoryManager.instance(context)
        val results = repositoryManager.myMap.rawQuery(query)

        val map = HashMap<String, String>()

        for (result in results) {
            val localId = result.getString("localId") ?: continue
            val geoJson = geoJsonFor(localId, result) ?: continue
            map.put(localId, geoJson)
        }

        return map
    }

    /**
     * Per id, a cached geometry is used first; otherwise the track is loaded synchronously on the
     * calling thread, and ids that load nothing are skipped.
     */
    private fun loadTrackGeoJson(ids: List<String>): Map<String, String> {
        val map = HashMap<String, String>()

        for (id in ids) {
            val result = synchronized(iconCache) { iconCache.get(id) }
            if (result != null) {
                map.put(result.first, result.second)
                continue
            }

            val generation = cacheGeneration
            val track = RepositoryManager.instance(context).tracks.load(id).sync() as Track? ?: continue

            val item = Pair<String, String>(id, track.getGeoJsonString())
            // A refresh() during the load leaves the old geometry uncached.
            synchronized(iconCache) { if (generation == cacheGeneration) iconCache.put(item.first, item) }

            map.put(item.first, item.second)
        }

        return map
    }

    /**
     * A stored geometry is wrapped into a one-feature collection: for id "a" it yields
     * {"features":[{"id":"a","geometry":<geometry>,"properties":{"id":"a"},"type":"Feature"}],"type":"FeatureCollection"}.
     */
    private fun geoJsonFor(id: String, it: SyncEngineObjectStoreQueryResult): String? {
        it.getString("json.geoJson")?.let { geoJson ->
            val prefix = "{\"features\":[{\"id\":\"$id\",\"geometry\":"
            val suffix = "\"id\":\"$id\"},\"type\":\"Feature\"}],\"type\":\"FeatureCollection\"}"

            return buildString(capacity = prefix.length + geoJson.length + suffix.length) {
                this.append(prefix).append(geoJson).append(",\"properties\":{").append(suffix)
            }
        }

        // Without a stored geometry but with a track field, the full object is loaded
        // synchronously; only tracks and tours give GeoJSON, anything else gives null.
        val track = it.getString("json.local_db_field_track")
        if (track != null) {
            val item = RepositoryManager.instance(context).myMap.load(id).sync() as OoiDetailed?
            return when (item) {
                is Track -> item.getGeoJsonString()
                is Tour -> item.getGeoJsonString()
                else -> null
            }
        }

        return null
    }

    /**
     * Skips when the context is a destroyed Activity or the style already has the key. A
     * placeholder bitmap is added first if the style is loaded, then Glide loads the real icon at
     * size by size and, once ready, posts an addImage under the same key that replaces it; without
     * a model only the placeholder stays.
     */
    private fun scheduleIcon(mapIcon: MapIcon) {
        handler.post {

            if (context is Activity) {
                if (context.isDestroyed) {
                    return@post
                }
            }

            val key = mapIcon.iconKey(context)
            if (map?.style?.getImage(key) != null) {
                return@post
            }

            val bitmap = MapIcons.createBitmap(context, mapIcon)
            if (bitmap != null) {
                if (map?.style?.isFullyLoaded == true) {
                    map?.style?.addImage(key, bitmap)
                }
            }

            val size = MapIcons.iconSize(context, mapIcon)
            val model = mapIcon.iconModel(context) ?: return@post

            OAGlide.with(context)
                .asBitmap()
                .load(model)
                .override(size, size)
                .transform(MapIcons.IconTransformation(context, mapIcon))
                .into(
                    object : SimpleTarget<Bitmap>(size, size) {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val style = map?.style
                            // Checked in the Glide callback and the style is read again inside the
                            // posted block, since it may change in between.
                            if (style != null && style.isFullyLoaded) {
                                handler.post {
                                    map?.style?.addImage(key, resource)
                                }
                            }
                        }
                    }
                )
        }
    }

    /**
     * Repeats across calls are filtered later by the getImage check in scheduleIcon.
     */
    private fun addIcons(items: Collection<MapIcon>) {
        for (icon in items) {
            scheduleIcon(icon)
        }
    }

    /**
     * False for an empty collection; otherwise stops at the first id found in either repository.
     */
    fun anyStored(ids: Collection<String>) : Boolean {
        val repositoryManager = RepositoryManager.instance(context)
        val myMapRepository = repositoryManager.myMap
        val tracksRepository = repositoryManager.tracks
        return when {
            ids.isEmpty() -> false
            else -> ids.any { myMapRepository.hasId(it) || tracksRepository.hasId(it) }
        }
    }

    /**
     * Clearing and bumping the generation under the same lock the loaders use keeps loads started
     * earlier from refilling the caches. The bounds span the whole world (north 90, east 180,
     * south -90, west -180), so Mapbox asks again for every region; exceptions from
     * invalidateRegion are swallowed.
     */
    fun refresh() {
        synchronized(iconCache) {
            iconCache.clear()
            cachedTracks = null
            cacheGeneration++
        }

        val bounds = LatLngBounds.from(
            90.0,
            180.0,
            -90.0,
            -180.0
        )

        handler.post {
            try {
                customSource?.invalidateRegion(bounds)
            } catch (ignored: Exception) {
                // ignore
            }
        }
    }

    /**
     * Both preference files report here; only the two layer switches and the alternative colour
     * key cause a refresh.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == "my_map_enabled" || key == "recent_tracks_enabled" ||
            key == context.getString(R.string.preference_key_app_general_map_alternative_my_map_color)) {
            refresh()
        }
    }

    /**
     * Every matching broadcast refreshes everything; the intent contents are not read.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        refresh()
    }

    /**
     * Both switches default to false, so until one is set getFeatures returns empty collections.
     */
    private val isMyMapEnabled: Boolean
        get() = preferences.getBoolean("my_map_enabled", false)

    private val isRecentTracksEnabled: Boolean
        get() = preferences.getBoolean("recent_tracks_enabled", false)


    /**
     * Maps a track's local id to a pair of that id and its GeoJSON string; the object also serves
     * as the lock for cachedTracks and cacheGeneration.
     */
    private val iconCache = HashMap<String, Pair<String, String>>()

    /** Counts the refresh() calls, so that a load that began before one is not cached. */
    @Volatile
    private var cacheGeneration = 0
}
