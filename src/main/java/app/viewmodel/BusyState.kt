package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.ooi.snippet.LocationSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import mapdata.SnippetResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * What a map screen shows beside its base map: the selected snippet (a content object, a
 * location or a point the screen made), the items, segments and paths it draws with their styles,
 * where the camera should go, and whether a selection is being loaded (the screen's busy state).
 */
class BusyState(application: Application) : AndroidViewModel(application) {

    enum class State { IDLE, BUSY, ERROR }

    /** Where the camera should go: a point, or else a box. */
    class CameraTarget(val point: ApiLocation?, val bounds: BoundingBox?)

    /** What the map draws: snippets, segments and content paths, each with its style. */
    class SelectionData(
        val snippets: Map<out OoiSnippet, Any?>,
        val segments: Map<Segment, Any?>,
        val oois: Map<out OoiSnippet, Any?>,
    )

    private val oax = OAX(application)
    private val state = MutableLiveData(State.IDLE)
    private val selection = MutableLiveData(SelectionData(emptyMap(), emptyMap(), emptyMap()))
    private val target = MutableLiveData<CameraTarget?>()
    private var loading: Job? = null

    val busyState: LiveData<State> get() = state
    val selectionData: LiveData<SelectionData> get() = selection
    val cameraTarget: LiveData<CameraTarget?> get() = target

    private val results = MutableLiveData<SnippetResult>()

    /** The items the screen put on the map, for its snippet sheet. */
    val snippetResults: LiveData<SnippetResult> get() = results

    /** The snippet selected by a search or a tap that the map's own layers may not hold. */
    var customSnippet: OoiSnippet? = null
        private set

    /** The items the screen put on the map. */
    var loadedSnippets: List<OoiSnippet> = emptyList()
        private set

    fun isSnippetOpen() = customSnippet != null

    @JvmOverloads
    fun selectSnippet(snippet: OoiSnippet, moveCamera: Boolean = true) {
        customSnippet = snippet
        if (moveCamera) target.value = CameraTarget(snippet.point, null)
    }

    fun clearCustomSnippet() {
        customSnippet = null
    }

    /**
     * Selects a point of the map as a location snippet; [overrideLocation] is where it is shown instead. With
     * [showLocationPoi] it is the device's own position: each fix moves it among the map's points, under one id, and
     * selects nothing (a tap on it does), so the camera and a shown card stay.
     */
    @JvmOverloads
    fun selectLocation(location: ApiLocation, showLocationPoi: Boolean = false, overrideLocation: ApiLocation? = null, title: String? = null) {
        val point = overrideLocation ?: location
        val snippet = OtherSnippet.builder(OtherSnippetData.Type.LOCATION).id(if (showLocationPoi) "location_own_position" else "location_${point.latitude}_${point.longitude}")
            .data(LocationSnippetData.builder().isOwnPosition(showLocationPoi).build())
            .type(OoiType.OTHER).point(point).title(title).build()
        if (showLocationPoi) return setItems(loadedSnippets.filter { it.id != snippet.id } + snippet)
        cancel()
        selectSnippet(snippet)
    }

    fun selectLocation(suggestion: LocationSuggestion) {
        suggestion.point?.let { selectLocation(it, title = suggestion.title) }
    }

    fun selectCoordinates(suggestion: CoordinateSuggestion) {
        suggestion.point?.let { selectLocation(it, title = suggestion.title) }
    }

    /** Loads the suggested object and selects it; the camera goes to its box or point. */
    fun selectOoi(suggestion: OoiSuggestion) {
        cancel()
        state.value = State.BUSY
        loading = viewModelScope.launch {
            val snippet = runCatching {
                withContext(Dispatchers.IO) { oax.contents().loadOoiSnippets(listOf(suggestion.id)).syncResult().getOrThrow() }
            }.onFailure { if (it is CancellationException) throw it }.getOrNull()?.firstOrNull()
            if (snippet == null) {
                state.value = State.ERROR
                return@launch
            }
            selectSnippet(snippet, false)
            target.value = CameraTarget(if (suggestion.bbox == null) snippet.point else null, suggestion.bbox)
            state.value = State.IDLE
        }
    }

    /** Stops loading a selection. */
    fun cancel() {
        loading?.cancel()
        loading = null
        if (state.value == State.BUSY) state.value = State.IDLE
    }

    /** Draws the items in place of the ones set before; the content paths stay. */
    fun setItems(items: List<OoiSnippet>) {
        val previous = loadedSnippets
        loadedSnippets = items
        results.value = SnippetResult(items)
        selection.value = selection.value!!.let { SelectionData(it.snippets, it.segments, it.oois.filterKeys { ooi -> ooi !in previous } + items.associateWith { null }) }
    }

    fun setSnippets(snippets: Map<out OoiSnippet, Any?>?) {
        selection.value = selection.value!!.let { SelectionData(snippets.orEmpty(), it.segments, it.oois) }
    }

    fun setSegments(segments: Map<Segment, Any?>?) {
        selection.value = selection.value!!.let { SelectionData(it.snippets, segments.orEmpty(), it.oois) }
    }

    /** The paths of content objects (as a tour was first made), with their styles. */
    fun setOriginalPath(paths: Map<out OoiSnippet, Any?>?) {
        selection.value = selection.value!!.let { SelectionData(it.snippets, it.segments, paths.orEmpty()) }
    }

    /** Shows the snippets; the camera goes to the box when one is given. */
    fun updateSelection(snippets: Map<out OoiSnippet, Any?>, bounds: BoundingBox?) {
        setSnippets(snippets)
        if (bounds != null) target.value = CameraTarget(null, bounds)
    }
}
