/*
 * Turns one location into display strings in several coordinate systems and runs three async api
 * lookups whose results are published as LiveData: a single coordinate suggestion from a text
 * query, the list of coordinate grid names, and the W3W value of a point. formatCoordinates works
 * synchronously from a given formatter; the other calls set their LiveData in callbacks. The grid
 * loader is built on first read of coordinateGrids and reused, and onCleared stops it and cancels
 * the api client.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.CoordinatesItem
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.Suggestion
import geo.CoordinateSystem
import formatting.CoordinateFormatter

class CoordinatesViewModel(application: Application) : AndroidViewModel(application) {

    private val api = OAX(application)

    /**
     * Fallback grid names published when grid loading returns null; they are the raw values
     * formatCoordinates branches on, plus W3W.
     */
    private val coordinateTypes = arrayOf(
        CoordinatesItem.Type.DD.mRawValue,
        CoordinatesItem.Type.DMS.mRawValue,
        CoordinatesItem.Type.UTM.mRawValue,
        "british",
        "osigrid",
        "swiss",
        CoordinatesItem.Type.W3W.mRawValue
    )

    private var coordinateGridsLoader: SyncLiveData<List<String>>? = null
    private val mutableW3wValue = MutableLiveData<String>()
    val w3wValue: LiveData<String> = mutableW3wValue
    private val mutableSuggestedPoint = MutableLiveData<ApiLocation>()
    val suggestedPoint: LiveData<ApiLocation> = mutableSuggestedPoint
    /**
     * Null until formatCoordinates runs, and null again whenever it gets no types or no formatter.
     */
    private val mutableConversions = MutableLiveData<List<Pair<String, String?>>>(null)
    val conversions: LiveData<List<Pair<String, String?>>> = mutableConversions

    override fun onCleared() {
        super.onCleared()
        coordinateGridsLoader?.stop()
        api.cancel()
    }

    /**
     * Asks for at most one coordinate suggestion; the result goes to onSuggestions.
     */
    fun suggestCoordinate(coordinateW3W: String) {
        val query = SuggestQuery.builder()
            .query(coordinateW3W)
            .type(Suggestion.Type.COORDINATE)
            .count(1)
            .build()

        api.search()
            .suggest(query)
            .async(this::onSuggestions)
    }

    /**
     * A null or empty result clears the point; a first entry that is not a valid
     * CoordinateSuggestion leaves the previous point unchanged.
     */
    private fun onSuggestions(result: List<Suggestion?>?) {
        if (result.isNullOrEmpty()) {
            mutableSuggestedPoint.value = null
        } else {
            val coordinate = result.firstOrNull() as? CoordinateSuggestion
            if (coordinate?.isValid == true) {
                mutableSuggestedPoint.value = coordinate.point
            }
        }
    }

    /**
     * Adds one (type, text) pair per recognised type, in the order given. Types without a branch,
     * W3W among them, add nothing. The text is null when the conversion gives nothing; without
     * types or formatter the conversions are null.
     */
    fun formatCoordinates(coordinatesListOrder: List<String>, formatter: CoordinateFormatter.Location?) {
        if (coordinatesListOrder.isEmpty() || formatter == null) {
            mutableConversions.value = null
            return
        }

        val conversions = mutableListOf<Pair<String, String?>>()
        // A type listed twice is converted and added twice; unmatched strings are skipped
        // silently.
        coordinatesListOrder.forEach { coordinateType ->
            when (coordinateType) {
                CoordinatesItem.Type.DD.mRawValue -> {
                    // The compact decimal text is passed through String.format with no arguments
                    // before being stored.
                    val coordinate = formatter?.inSystem(CoordinateSystem.DECIMAL)?.formatCompact()?.let {
                        String.format(it)
                    }
                    conversions.add(Pair(coordinateType, coordinate))
                }
                CoordinatesItem.Type.DMS.mRawValue -> {
                    val coordinate = formatter?.inSystem(CoordinateSystem.GEOGRAPHIC)?.format()
                    conversions.add(Pair(coordinateType, coordinate))
                }
                CoordinatesItem.Type.UTM.mRawValue -> {
                    val coordinate = formatter?.inSystem(CoordinateSystem.UTM)?.format()
                    conversions.add(Pair(coordinateType, coordinate))
                }
                "british" -> {
                    val coordinate = formatter?.inSystem(CoordinateSystem.BRITISH_GRID)?.format()
                    conversions.add(Pair(coordinateType, coordinate))
                }
                "osigrid" -> {
                    val coordinate = formatter?.inSystem(CoordinateSystem.IRISH_GRID)?.format()
                    conversions.add(Pair(coordinateType, coordinate))
                }
                "swiss" -> {
                    val coordinate = formatter?.inSystem(CoordinateSystem.SWISS_LV95)?.format()
                    conversions.add(Pair(coordinateType, coordinate))
                }
            }
        }
        mutableConversions.value = conversions
    }

    /**
     * Built on first read and cached, so later reads return the same loader. Its requestSync
     * publishes the loaded grid names, or the fallback list when the load returns null.
     */
    val coordinateGrids: LiveData<List<String>>
        get() {
            coordinateGridsLoader?.let {
                return it
            }

            val loader = object : SyncLiveData<List<String>>(getApplication()) {
                override fun requestSync() {
                    api.platformData()
                        .loadCoordinateGrids()
                        .async { coordinateGrids ->
                            val coordinateGridNames = coordinateGrids
                                ?.map { grid -> grid.name }
                                ?: run {
                                    coordinateTypes.toList() // fallback for loading problems
                                }

                            setValue(coordinateGridNames)
                        }
                }
            }
            coordinateGridsLoader = loader
            loader.start()
            return loader
        }

    /**
     * The result goes to onCoordinatesConverted, which publishes only the W3W entry.
     */
    fun convertCoordinate2(point: ApiLocation) {
        api.platformData()
            .convertCoordinate(point)
            .async(this::onCoordinatesConverted)
    }

    /**
     * A null list clears the W3W value; a list without a W3W entry leaves the previous value
     * unchanged.
     */
    private fun onCoordinatesConverted(coordinateList: List<CoordinatesItem>?) {
        if (coordinateList == null) {
            mutableW3wValue.value = null
            return
        }
        coordinateList
            .firstOrNull { coordinate ->
                coordinate.type == CoordinatesItem.Type.W3W
            }
            ?.let { coordinate ->
                mutableW3wValue.value = coordinate.value
            }
    }
}
