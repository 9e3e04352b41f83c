/*
 * Holds the geometry a picker screen is editing, with bounded undo and redo, and turns a valid
 * picked point into a waypoint snippet. loadLocation must run first: it records the picker type
 * and creates the LiveData that setLocation, clearLocation, undo and redo write to, and until then
 * those calls change nothing. Edits push the current value onto undoStack and empty redoStack,
 * while undo and redo move snapshots between the two stacks. loadOoi separately supplies OOI
 * details.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.OoiDetailSource
import app.detail.SyncLiveData
import app.extensions.toPoint
import formatting.OoiFormatter
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.category.Category
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.Point
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.modules.GeometryPickerFragment.PickerType
import java.util.ArrayList
import java.util.Stack
import java.util.UUID

class LocationPickerViewModel(application: Application) : AndroidViewModel(application) {

    enum class Action {
        SET_POINT
    }

    /**
     * Wraps one earlier value; only non-null GeoJson values are ever stored.
     */
    private class Snapshot(val geoJson: GeoJson)

    private val undoStack = Stack<Snapshot>()
    private val redoStack = Stack<Snapshot>()

    private var pickerType: PickerType? = null
    private var location: SyncLiveData<GeoJson>? = null
    private var ooiDetails: OoiDetailSource? = null

    /**
     * Skips when there is no current value, leaving both stacks untouched. Otherwise the stack is
     * trimmed from index 0, the oldest entry, so with 26 snapshots one is dropped and the newest
     * 25 remain.
     */
    private fun pushUndoState() {
        location?.value?.let {
            undoStack.push(Snapshot(it))
            redoStack.clear()

            while (undoStack.size > 25) {
                undoStack.removeAt(0)
            }
        }
    }

    fun loadOoi(id: String, ooiType: OoiType?, mapsId: String? = null): LiveData<OoiDetailed> {
        // Created on first call only; later ids, types and maps ids are ignored.
        if (ooiDetails != null) {
            return ooiDetails!!
        }
        ooiDetails = OoiDetailSource(getApplication(), id, ooiType, mapsId).apply {
            start()
        }
        return ooiDetails!!
    }

    fun loadLocation(pickerType: PickerType, arguments: Bundle?): LiveData<GeoJson> {
        if (location != null) {
            return location!!
        }

        this.pickerType = pickerType
        location = object : SyncLiveData<GeoJson>(getApplication(), null) {

            override fun requestSync() {
                // A preset is used only for point pickers, when no value exists yet and the
                // bundle's "location" entry yields a valid API location.
                if (value == null && pickerType == PickerType.POINT && arguments != null) {
                    BundleUtils.getApiLocation(arguments, "location")?.let { apiLocation ->
                        if (apiLocation.isValid) {
                            value = apiLocation.toPoint()
                            return
                        }
                    }
                }

                // No preset location: fall back to an empty point.
                value = Point.builder().build()
            }
        }.also { it.start() }
        return location!!
    }

    fun createSnippets(): List<OoiSnippet> {
        val snippets: MutableList<OoiSnippet> = ArrayList()
        // Returns an empty list unless this is a point picker holding a valid point; otherwise the
        // list holds exactly one snippet.
        if (pickerType == PickerType.POINT) {
            location?.value?.point?.let { point ->
                if (point.isValid) {
                    // Each call makes a fresh random id, shared by the category and the snippet.
                    val id = UUID.randomUUID().toString()
                    val title = OoiFormatter.create(getApplication<Application>())
                        .coordinateFormatter()
                        .forLocation(
                            point.latitude,
                            point.longitude
                        )
                        .format()

                    val category = Category.builder()
                        .id(id)
                        .ooiType(OoiType.OTHER)
                        .title(getApplication<Application>().resources.getString(R.string.manually_waypoint))
                        .build()

                    val snippet = OtherSnippet.builder(OtherSnippetData.Type.LOCATION)
                        .id(id)
                        .title(title)
                        .point(point)
                        .category(category)
                        .build()

                    snippets.add(snippet)
                }
            }
        }
        return snippets
    }

    /**
     * Empty before loadLocation sets a picker type, and for any type other than POINT.
     */
    val actions: List<Action>
        get() = if (pickerType == PickerType.POINT) {
            listOf(Action.SET_POINT)
        } else listOf()

    fun canRedo(): Boolean {
        return redoStack.size > 0
    }

    fun canSaveLocation(): Boolean {
        // Requires at least one edit since loading and a current value that reports itself valid;
        // a null value gives false.
        return canUndo() && location?.value?.isValid == true
    }

    fun canUndo(): Boolean {
        return undoStack.size > 0
    }

    fun redo() {
        if (!canRedo()) {
            return
        }
        val afterRedo = redoStack.pop() ?: return
        // The current value goes back onto the undo stack without clearing redo, so successive
        // redos keep working.
        location?.value?.let { undoStack.push(Snapshot(it)) }
        location?.value = afterRedo.geoJson
    }

    fun setLocation(geoJson: GeoJson, pushToUndo: Boolean = true) {
        if (pushToUndo) {
            pushUndoState()
        }

        this.location?.value = geoJson
    }

    fun clearLocation() {
        // Returning here when the value is already empty avoids pushing a duplicate undo entry.
        if (location?.value == null) return
        pushUndoState()
        location?.value = null
    }

    fun undo() {
        if (!canUndo()) {
            return
        }
        val afterUndo = undoStack.pop() ?: return
        // Only a non-null current value is saved for redo.
        location?.value?.let { redoStack.push(Snapshot(it)) }
        location?.value = afterUndo.geoJson
    }
}
