package app.midalor

import android.app.Application
import android.content.SharedPreferences
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.viewmodel.BusyState
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.navigation.NavigationQuery
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.ToursRepository
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.category.Category
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.edit.InputType
import com.zendelix.sdk.objects.geojson.edit.PathMeta
import com.zendelix.sdk.objects.geojson.edit.RoutingEngine
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.geojson.edit.TourPath
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.Metrics
import com.zendelix.sdk.objects.ooi.Waypoint
import com.zendelix.sdk.objects.ooi.WaypointIcon
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.sdk.objects.ooi.snippet.SegmentPointSnippetData
import com.zendelix.sdk.objects.ooi.snippet.SegmentSnippetData
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.sdk.objects.search.Suggestion
import com.zendelix.showcase.settings.RoutePlannerSettings
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.UUID
import kotlin.math.cos

/**
 * The route planner's plan: an ordered list of route points. Between two points runs a segment,
 * routed by the SDK's navigation module (POST navigation) along the category's routing profile, or
 * a straight line when snapping is off or the segment is a direct connection. Every edit can be
 * undone; saving stores the plan as one of the user's tours.
 */
class MidaLorViewModel(application: Application) : AndroidViewModel(application) {

    enum class SnippetAction {
        AS_START_SEGMENT, AS_NEXT_SEGMENT, DELETE_SEGMENT, SPLIT_SEGMENT, INSERT_SEGMENT_POINT,
        DELETE_SEGMENT_POINT, CREATE_WAYPOINT, EDIT_WAYPOINT, DELETE_WAYPOINT
    }

    enum class NavigationRequest {
        EDIT_TOUR, NAVIGATION, NAVIGATION_DISCARD, USE_AS_TEMPLATE, USE_AS_TEMPLATE_DISCARD, CLOSE
    }

    enum class RoutingEvent {
        ROUTING_ERROR_UNREACHABLE, ROUTING_ERROR_OUT_OF_NETWORK, ROUTING_ERROR_NO_NETWORK, ROUTING_ERROR_UNKNOWN,
        GPX_IMPORT_STARTED, GPX_IMPORT_FINISHED, GPX_IMPORT_ERROR_NOT_LOGGED_IN, GPX_IMPORT_ERROR_INVALID_FILE,
        GPX_IMPORT_ERROR_NO_NETWORK, GPX_IMPORT_ERROR_UNKNOWN
    }

    /** Where the map should go: a box, or else a location. */
    class CameraRequest(private val boundingBox: BoundingBox?, private val location: ApiLocation?) {
        fun boundingBox() = boundingBox
        fun location() = location
    }

    /** The point of a segment's line nearest to a tapped point. */
    class SegmentMatch(private val segment: Segment, private val point: ApiLocation, private val tolerance: Double) {
        fun segment() = segment
        fun point() = point
        fun tolerance() = tolerance
    }

    /** A route point; [direct] makes the segment that ends here a straight line. */
    private data class RoutePoint(
        val id: String,
        val location: ApiLocation,
        val direct: Boolean,
        val title: String?,
        val ooiId: String? = null,
        val waypoint: Waypoint? = null,
        val waypointDescription: String? = null,
    )

    private class Plan(val points: List<RoutePoint>, val category: CategoryTree?)

    private val oax = OAX(application)
    private val tour = MutableLiveData<Tour>()
    private val busy = MutableLiveData(BusyState.State.IDLE)
    private val category = MutableLiveData<Category>()
    private val cameraRequests = MutableLiveData<CameraRequest>()
    private val navigationRequests = MutableLiveData<NavigationRequest>()
    private val events = MutableLiveData<RoutingEvent>()

    /** Lines of the segments already routed, by (from, to, direct, profile, routing options). */
    private val lines = HashMap<List<Any?>, List<ApiLocation>>()
    private var plan = Plan(emptyList(), null)
    private val undoStack = ArrayDeque<Plan>()
    private val redoStack = ArrayDeque<Plan>()
    private var routing: Job? = null
    private var loadedKey: List<String?>? = null
    private var savedTour: Tour? = null
    private var savedPlan: Plan? = null
    private var snapping = true
    private val settings = RoutePlannerSettings(application)

    /** A changed routing option (closures, ferries, lifts) routes the plan again. */
    private val optionsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> if (plan.points.size > 1) apply(plan, record = false) }

    init {
        RoutePlannerSettings.registerListener(application, optionsListener)
    }

    override fun onCleared() {
        RoutePlannerSettings.unregisterListener(getApplication(), optionsListener)
    }

    /** The route points as snippets, in their order (the list's rows and the map's markers). */
    var snippets: List<OoiSnippet> = emptyList()
        private set

    fun busyState(): LiveData<BusyState.State> = busy
    fun selectedCategory(): LiveData<Category> = category
    fun cameraRequests(): LiveData<CameraRequest> = cameraRequests
    fun navigationRequests(): LiveData<NavigationRequest> = navigationRequests
    fun events(): LiveData<RoutingEvent> = events

    /**
     * The plan of the tour [ooiId] (one of the user's tours or else from the server), a new plan
     * that starts with the route points of the template tour (read with its share token, if one
     * is given), or an empty plan. The same source is handed out again while the ids stay the
     * same.
     */
    @JvmOverloads
    fun loadTour(ooiId: String?, templateTourId: String? = null, templateTourShareToken: String? = null): LiveData<Tour> {
        val key = listOf(ooiId, templateTourId, templateTourShareToken)
        if (key == loadedKey) return tour
        loadedKey = key
        val id = ooiId ?: templateTourId
        if (id == null) {
            reset(Plan(emptyList(), null))
            return tour
        }
        busy.value = BusyState.State.BUSY
        viewModelScope.launch {
            val loaded = runCatching {
                withContext(Dispatchers.IO) {
                    RepositoryManager.instance(getApplication()).tours.load(id)?.sync()
                        ?: (if (ooiId == null && templateTourShareToken != null) oax.community().share().load(id, OoiType.TOUR, templateTourShareToken, null)
                            else oax.contents().loadOoi(id, OoiType.TOUR)).sync() as? Tour
                }
            }.getOrNull()
            if (loaded == null) {
                busy.value = BusyState.State.ERROR
                events.value = RoutingEvent.ROUTING_ERROR_UNKNOWN
                reset(Plan(emptyList(), null))
                return@launch
            }
            if (ooiId != null) savedTour = loaded
            reset(planOf(loaded))
        }
        return tour
    }

    /** The route points of a tour: its path's segments, else the ends of its line. */
    private fun planOf(tour: Tour): Plan {
        val segments = tour.path?.segments.orEmpty()
        val points = if (segments.isNotEmpty()) {
            var previous: ApiLocation? = null
            segments.mapNotNull { segment ->
                val point = segment.meta?.point ?: segment.main?.joinedCoordinates()?.lastOrNull() ?: return@mapNotNull null
                val line = segment.main?.joinedCoordinates().orEmpty()
                previous?.let { if (line.size >= 2) lines[key(it, point, segment.isDirectConnection, profile(tour.category as? CategoryTree))] = line }
                previous = point
                val waypoint = tour.waypoints?.firstOrNull { it.point == point }
                RoutePoint(segment.id ?: newId(), point, segment.isDirectConnection, null, waypoint = waypoint)
            }
        } else {
            val line = tour.geoJson?.joinedCoordinates().orEmpty()
            if (line.size >= 2) lines[key(line.first(), line.last(), true)] = line
            listOfNotNull(line.firstOrNull(), line.lastOrNull().takeIf { line.size >= 2 })
                .map { RoutePoint(newId(), it, true, null) }
        }
        return Plan(points, tour.category as? CategoryTree)
    }

    private fun reset(newPlan: Plan) {
        undoStack.clear()
        redoStack.clear()
        savedPlan = newPlan
        apply(newPlan, record = false)
    }

    // Route points

    @JvmOverloads
    fun addPoint(location: ApiLocation, ooi: OoiSnippet? = null) {
        edit(plan.points + RoutePoint(newId(), location, !snapping, ooi?.title, ooi?.id))
    }

    fun addOoiSuggestion(suggestion: OoiSuggestion) {
        suggestion.point?.let { edit(plan.points + RoutePoint(newId(), it, !snapping, suggestion.title, suggestion.id)) }
    }

    fun addLocationSuggestion(suggestion: LocationSuggestion) {
        suggestion.point?.let { edit(plan.points + RoutePoint(newId(), it, !snapping, suggestion.title)) }
    }

    fun addCoordinateSuggestion(suggestion: CoordinateSuggestion) {
        suggestion.point?.let { edit(plan.points + RoutePoint(newId(), it, !snapping, suggestion.title)) }
    }

    /** Puts the snippet's point before the first route point. */
    fun setStartPoint(snippet: OoiSnippet) {
        val ooiId = snippet.id.takeIf { snippet.type != OoiType.OTHER }
        edit(listOf(RoutePoint(newId(), snippet.point, !snapping, snippet.title, ooiId)) + plan.points)
    }

    /** Moves the route point [id] to [location]; both segments at it are routed again. */
    fun moveSnippet(id: String, location: ApiLocation) {
        if (plan.points.none { it.id == id }) return
        edit(plan.points.map { if (it.id == id) it.copy(location = location, title = null, ooiId = null) else it })
    }

    /** Removes the route point of the segment; its neighbours are joined by a new segment. */
    fun deleteSegment(id: String) {
        if (plan.points.none { it.id == id }) return
        edit(plan.points.filter { it.id != id })
    }

    /** Moves the route point at [from] to [to] in the list. */
    fun moveSegment(from: Int, to: Int) {
        val points = plan.points.toMutableList()
        if (from !in points.indices || to !in points.indices) return
        points.add(to, points.removeAt(from))
        edit(points)
    }

    /** The point of the segment's line nearest to [point]; null when farther than a positive tolerance (metres). */
    fun findSegmentPoint(segmentId: String, point: ApiLocation, tolerance: Double): SegmentMatch? {
        val segment = tour.value?.path?.segments?.firstOrNull { it.id == segmentId } ?: return null
        val line = segment.main?.joinedCoordinates().orEmpty()
        if (line.size < 2) return null
        val nearest = line.zipWithNext { a, b -> project(point, a, b) }.minByOrNull { it.distanceTo(point) }!!
        if (tolerance > 0 && nearest.distanceTo(point) > tolerance) return null
        return SegmentMatch(segment, nearest, tolerance)
    }

    /**
     * Adds a route point at [to] to the segment: at [from] when that lies on its line (the point is
     * dragged off the line), and both parts are routed.
     */
    fun insertSegmentPoint(segmentId: String, from: ApiLocation, to: ApiLocation, tolerance: Double) {
        val index = plan.points.indexOfFirst { it.id == segmentId }
        if (index <= 0 || findSegmentPoint(segmentId, from, tolerance) == null) return
        val points = plan.points.toMutableList()
        points.add(index, RoutePoint(newId(), to, points[index].direct, null))
        edit(points)
    }

    /** Splits the segment at the point of its line: the two parts keep the line as it is. */
    fun splitSegment(segmentId: String, point: ApiLocation, tolerance: Double) {
        val index = plan.points.indexOfFirst { it.id == segmentId }
        val match = findSegmentPoint(segmentId, point, tolerance)
        if (index <= 0 || match == null) return
        val line = match.segment().main.joinedCoordinates()
        val cut = line.zipWithNext().withIndex().minByOrNull { (_, ab) -> project(match.point(), ab.first, ab.second).distanceTo(match.point()) }!!.index
        val at = plan.points[index]
        val middle = RoutePoint(newId(), match.point(), at.direct, null)
        lines[key(plan.points[index - 1].location, middle.location, middle.direct)] = line.subList(0, cut + 1) + match.point()
        lines[key(middle.location, at.location, at.direct)] = listOf(match.point()) + line.subList(cut + 1, line.size)
        edit(plan.points.toMutableList().apply { add(index, middle) })
    }

    /** Removes the route point within [tolerance] metres of [point], if the segment's end is there. */
    fun deleteSegmentPoint(segmentId: String, point: ApiLocation, tolerance: Double) {
        val target = plan.points.firstOrNull { it.id == segmentId } ?: return
        if (target.location.distanceTo(point) <= tolerance) deleteSegment(segmentId)
    }

    /** A routed segment becomes a straight line and a straight one is routed. */
    fun changeSegmentRouting(segmentId: String, point: ApiLocation, tolerance: Double) {
        if (findSegmentPoint(segmentId, point, tolerance) == null) return
        edit(plan.points.map { if (it.id == segmentId) it.copy(direct = !it.direct) else it })
    }

    fun reversePlan() {
        // The first point keeps no segment, so each point takes the kind of connection of the
        // segment it now ends.
        val points = plan.points
        val reversed = points.indices.reversed().map { i -> points[i].copy(direct = points.getOrNull(i + 1)?.direct ?: !snapping) }
        points.zipWithNext { a, b -> lines[key(a.location, b.location, b.direct)]?.let { lines[key(b.location, a.location, b.direct)] = it.reversed() } }
        edit(reversed)
    }

    /** Goes back the same way: the points from the end back to the start are added. */
    fun sameWayBack() {
        val points = plan.points
        if (points.size < 2) return
        points.zipWithNext { a, b -> lines[key(a.location, b.location, b.direct)]?.let { lines[key(b.location, a.location, b.direct)] = it.reversed() } }
        edit(points + points.indices.reversed().drop(1).map { i -> points[i].copy(id = newId(), direct = points[i + 1].direct) })
    }

    /** Adds the start as the last point, so the route ends where it began. */
    fun closeLoop() {
        val first = plan.points.firstOrNull() ?: return
        edit(plan.points + first.copy(id = newId(), direct = !snapping))
    }

    fun resetPlan() = edit(emptyList())

    /** Drops the plan without undo, as a new empty plan. */
    fun discard() {
        savedTour = null
        loadedKey = null
        reset(Plan(emptyList(), null))
    }

    // Waypoints

    fun saveWaypoint(id: String, title: String, icon: WaypointIcon, description: String?) {
        edit(plan.points.map { p ->
            if (p.id == id) p.copy(waypoint = Waypoint.builder().title(title).point(p.location).icon(icon).build(), waypointDescription = description) else p
        })
    }

    fun deleteWaypoint(id: String) {
        edit(plan.points.map { if (it.id == id) it.copy(waypoint = null, waypointDescription = null) else it })
    }

    // Category and snapping

    fun setCategory(tree: CategoryTree) {
        val newPlan = Plan(plan.points, tree)
        pushUndo()
        apply(newPlan, record = true)
    }

    fun isSnappingEnabled() = snapping

    fun toggleRoutingEngine() {
        snapping = !snapping
    }

    // Undo and redo

    fun canUndo() = undoStack.isNotEmpty()
    fun canRedo() = redoStack.isNotEmpty()
    fun clearUndoStack() = undoStack.clear()
    fun clearRedoStack() = redoStack.clear()

    fun undo() {
        val previous = undoStack.removeLastOrNull() ?: return
        redoStack.addLast(plan)
        apply(previous, record = false)
    }

    fun redo() {
        val next = redoStack.removeLastOrNull() ?: return
        undoStack.addLast(plan)
        apply(next, record = false)
    }

    // Selection and camera

    fun showOoiSuggestion(suggestion: OoiSuggestion) {
        cameraRequests.value = CameraRequest(suggestion.bbox, suggestion.point)
    }

    fun showLocationSuggestion(suggestion: LocationSuggestion) = showLocation(suggestion.point)

    fun showCoordinateSuggestion(suggestion: CoordinateSuggestion) = showLocation(suggestion.point)

    fun showLocation(location: ApiLocation?) {
        if (location != null) cameraRequests.value = CameraRequest(null, location)
    }

    /** Shows the location together with the paired snippet's point. */
    fun showLocation(location: ApiLocation?, pair: OoiSnippet) {
        val points = listOfNotNull(location, pair.point)
        cameraRequests.value = CameraRequest(BoundingBox.builder().points(points).build(), location)
    }

    /** Forgets the place that was shown, so that a new observer (after a rotation) is not sent there again. */
    fun clearSelectedSnippet() {
        if (cameraRequests.value != null) cameraRequests.value = null
    }

    /** What the popup of a snippet offers. */
    fun actionsFor(snippet: OoiSnippet): List<SnippetAction> {
        val data = (snippet as? OtherSnippet)?.data
        return when {
            data is SegmentPointSnippetData -> {
                val point = plan.points.firstOrNull { it.id == data.segmentId }
                listOfNotNull(
                    if (point?.direct == true) SnippetAction.INSERT_SEGMENT_POINT else SnippetAction.SPLIT_SEGMENT,
                    SnippetAction.DELETE_SEGMENT_POINT.takeIf { point != null && point.location.distanceTo(snippet.point) <= data.tolerance }
                )
            }
            data is SegmentSnippetData && plan.points.any { it.id == snippet.id } ->
                if (data.waypointTitle != null) listOf(SnippetAction.DELETE_SEGMENT, SnippetAction.EDIT_WAYPOINT, SnippetAction.DELETE_WAYPOINT)
                else listOf(SnippetAction.DELETE_SEGMENT, SnippetAction.CREATE_WAYPOINT)
            plan.points.isEmpty() -> listOf(SnippetAction.AS_START_SEGMENT)
            else -> listOf(SnippetAction.AS_START_SEGMENT, SnippetAction.AS_NEXT_SEGMENT)
        }
    }

    // GPX

    /** The track points of a GPX file become a plan of its first and last point along the track. */
    fun loadGpx(uri: Uri) {
        events.value = RoutingEvent.GPX_IMPORT_STARTED
        viewModelScope.launch {
            val gpx = withContext(Dispatchers.IO) {
                runCatching { getApplication<Application>().contentResolver.openInputStream(uri)!!.use { ToursRepository.readGpx(it) } }.getOrNull()
            }
            val line = gpx?.second.orEmpty()
            if (line.size < 2) {
                events.value = RoutingEvent.GPX_IMPORT_ERROR_INVALID_FILE
                return@launch
            }
            lines[key(line.first(), line.last(), true)] = line
            edit(listOf(RoutePoint(newId(), line.first(), true, null), RoutePoint(newId(), line.last(), true, gpx?.first)))
            events.value = RoutingEvent.GPX_IMPORT_FINISHED
        }
    }

    // Saving

    fun hasChanges() = plan !== savedPlan && (plan.points.isNotEmpty() || savedTour != null)

    fun hasSavedTour() = savedTour != null

    /** Stores the plan as the user's tour, then asks to edit the tour's details. */
    fun save() = store(NavigationRequest.EDIT_TOUR)

    /** Stores the plan, then asks to start navigating along it, or to follow it as a template. */
    fun saveAndStart(discard: Boolean, navigation: Boolean) = store(
        when {
            navigation && discard -> NavigationRequest.NAVIGATION_DISCARD
            navigation -> NavigationRequest.NAVIGATION
            discard -> NavigationRequest.USE_AS_TEMPLATE_DISCARD
            else -> NavigationRequest.USE_AS_TEMPLATE
        }
    )

    private fun store(next: NavigationRequest) {
        val current = tour.value ?: return
        if (!hasChanges() && savedTour != null) {
            navigationRequests.value = next
            return
        }
        busy.value = BusyState.State.BUSY
        val stored = plan
        viewModelScope.launch {
            val saved = runCatching {
                withContext(Dispatchers.IO) {
                    val tours = RepositoryManager.instance(getApplication()).tours
                    if (savedTour != null) tours.updateBlocking(current) else tours.createBlocking(current)
                }
            }.getOrNull()
            if (saved == null) {
                busy.value = BusyState.State.ERROR
                events.value = RoutingEvent.ROUTING_ERROR_UNKNOWN
                return@launch
            }
            savedTour = saved
            savedPlan = stored
            tour.value = saved
            busy.value = BusyState.State.IDLE
            navigationRequests.value = next
        }
    }

    // Routing

    private fun edit(points: List<RoutePoint>) {
        pushUndo()
        apply(Plan(points, plan.category), record = true)
    }

    private fun pushUndo() {
        undoStack.addLast(plan)
        redoStack.clear()
    }

    private fun profile(category: CategoryTree?) = category?.routing?.routingProfile ?: "hiking"

    private fun key(from: ApiLocation, to: ApiLocation, direct: Boolean, profile: String? = profile(plan.category)): List<Any?> =
        listOf(from, to, direct, if (direct) null else profile, if (direct) null else settings.ignoredRoutingOptions)

    /** Routes the segments that have no line yet, then publishes the plan's tour. */
    private fun apply(newPlan: Plan, record: Boolean) {
        val previous = plan
        plan = newPlan
        routing?.cancel()
        val profile = profile(newPlan.category)
        val missing = newPlan.points.zipWithNext().filter { (a, b) -> lines[key(a.location, b.location, b.direct, profile)] == null }
        if (missing.isEmpty()) {
            publish(newPlan)
            return
        }
        busy.value = BusyState.State.BUSY
        routing = viewModelScope.launch {
            val result = runCatching {
                withContext(Dispatchers.IO) {
                    missing.map { (a, b) -> key(a.location, b.location, b.direct, profile) to route(a.location, b.location, b.direct, profile) }
                }
            }
            result.onSuccess { routed ->
                routed.forEach { (k, line) -> lines[k] = line }
                publish(newPlan)
            }.onFailure { error ->
                if (error is CancellationException) throw error
                // The edit is taken back; the plan stays as it was.
                if (record) undoStack.removeLastOrNull()
                plan = previous
                busy.value = BusyState.State.ERROR
                events.value = if (error is IOException) RoutingEvent.ROUTING_ERROR_NO_NETWORK else RoutingEvent.ROUTING_ERROR_UNREACHABLE
            }
        }
    }

    private fun route(from: ApiLocation, to: ApiLocation, direct: Boolean, profile: String): List<ApiLocation> {
        if (direct) return listOf(from, to)
        val request = GeoJson.builder().type("LineString").coordinates(listOf(from, to)).build()
        val query = NavigationQuery.builder().profile(profile).ignored(settings.ignoredRoutingOptions).build()
        val answer = oax.navigation().loadNavigationGeoJson(request, query).syncResult().getOrThrow()
        val line = answer?.features?.firstOrNull()?.geometry?.joinedCoordinates().orEmpty()
        if (line.size < 2) throw IllegalStateException("No route between $from and $to")
        return line
    }

    private fun publish(current: Plan) {
        val profile = profile(current.category)
        val points = current.points
        val segments = points.mapIndexed { i, p ->
            val line = if (i == 0) listOf(p.location) else lines[key(points[i - 1].location, p.location, p.direct, profile)]!!
            Segment.builder().id(p.id)
                .main(GeoJson.builder().type(if (i == 0) "Point" else "LineString").coordinates(line).build())
                .meta(PathMeta.builder().inputType(InputType.PLANNED).point(p.location).build())
                .isDirectConnection(p.direct)
                .build()
        }
        val line = segments.flatMapIndexed { i, s -> s.main.joinedCoordinates().drop(if (i == 0) 0 else 1) }
        val length = line.zipWithNext { a, b -> a.distanceTo(b) }.sum()
        val base = savedTour?.newBuilder() as? Tour.Builder ?: Tour.builder().id(newId()).labels(setOf(Label.PLAN))
        val newTour = base
            .title(savedTour?.title ?: listOfNotNull(points.firstOrNull()?.title, points.lastOrNull()?.title).distinct().joinToString(" - ").ifEmpty { null })
            .category(current.category)
            .point(points.firstOrNull()?.location)
            .metrics(Metrics.builder().length(Math.round(length).toInt()).build())
            .path(TourPath.builder().segments(segments).point(points.firstOrNull()?.location).meta(PathMeta.builder().inputType(InputType.PLANNED).build()).build())
            .geoJson(if (line.size >= 2) GeoJson.builder().type("LineString").coordinates(line).build() else null)
            .waypoints(points.mapNotNull { it.waypoint })
            .build()
        snippets = points.mapIndexed { i, p ->
            OtherSnippet.builder(OtherSnippetData.Type.SEGMENT)
                .data(SegmentSnippetData.builder().waypointTitle(p.waypoint?.title).waypointDescription(p.waypointDescription)
                    .waypointIconName(p.waypoint?.icon?.name?.mRawValue).build())
                .id(p.id).point(p.location).title(p.waypoint?.title ?: p.title ?: indexLabel(i)).type(OoiType.OTHER)
                .build()
        }
        category.value = current.category
        busy.value = BusyState.State.IDLE
        tour.value = newTour
    }

    private fun newId() = UUID.randomUUID().toString()

    companion object {
        /** The label of the route point at [index]: A, B, … Z, AA, AB, … */
        @JvmStatic
        fun indexLabel(index: Int): String {
            var n = index
            var label = ""
            do {
                label = ('A' + n % 26) + label
                n = n / 26 - 1
            } while (n >= 0)
            return label
        }

        /** The point of the line a–b nearest to [p] (planar, with longitudes scaled at the latitude). */
        private fun project(p: ApiLocation, a: ApiLocation, b: ApiLocation): ApiLocation {
            val scale = cos(Math.toRadians(p.latitude))
            val dx = (b.longitude - a.longitude) * scale
            val dy = b.latitude - a.latitude
            val length = dx * dx + dy * dy
            val t = if (length == 0.0) 0.0 else (((p.longitude - a.longitude) * scale * dx + (p.latitude - a.latitude) * dy) / length).coerceIn(0.0, 1.0)
            return ApiLocation(a.latitude + t * dy, a.longitude + t * (b.longitude - a.longitude))
        }
    }
}
