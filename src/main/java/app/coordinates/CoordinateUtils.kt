/*
 * Gathers helpers for coordinate display: choosing a label resource for a coordinate type, adding
 * grid-system conversions of a location as text or as items, and splitting a DMS string into
 * tokens. Every grid conversion comes from extension functions. A conversion that returns null is
 * skipped, so the output lists only the grids that produced a value.
 */
package app.coordinates

import android.content.Context
import android.location.Location
import app.extensions.toBngCoordinates
import app.extensions.toBngCoordinatesFromLocation
import app.extensions.toOsGridCoordinatesFromLocation
import app.extensions.toSwissGridCoordinatesFromLocation
import app.extensions.toOsGridCoordinates
import app.extensions.toSwissGridCoordinates
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.CoordinatesItem
import com.zendelix.skyline.R
import com.zendelix.navigation.R as NavigationR

object CoordinateUtils {
    /**
     * Compares the type against the raw values of CoordinatesItem.Type first, then against the
     * plain names "british", "swiss" and "osigrid". Any other type gets the generic coordinates
     * label from the other resource package.
     */
    fun getTypeLabel(context: Context, type: String, countryCode: String? = null): String {
        val id: Int = when {
            type == CoordinatesItem.Type.DD.mRawValue -> NavigationR.string.coordinates_decimaldegree
            type == CoordinatesItem.Type.DMS.mRawValue -> NavigationR.string.coordinates_degreeminutesseconds
            type == CoordinatesItem.Type.UTM.mRawValue -> NavigationR.string.coordinates_universaltransversemercator
            type == CoordinatesItem.Type.W3W.mRawValue -> NavigationR.string.coordinates_whatthreewords
            type == CoordinatesItem.Type.OTHER.mRawValue -> {
                // For OTHER types, the country code is matched against localized abbreviations. An
                // empty code picks the British grid label. A null code matches none of them and
                // falls through to the generic label.
                if (countryCode == context.getString(NavigationR.string.coordinates_BNG_abbreviation) || countryCode == "") {
                    NavigationR.string.coordinates_britishnationalgrid
                } else if (countryCode == context.getString(NavigationR.string.coordinates_swissgrid_abbreviation)) {
                    NavigationR.string.coordinates_swissnationalgrid
                } else if (countryCode == context.getString(NavigationR.string.coordinates_IG_abbreviation) || countryCode == "") {
                    NavigationR.string.coordinates_irishgrid
                } else {
                    R.string.coordinates
                }
            }
            // These plain type names bypass the country-code check and map directly to a grid
            // label.
            type == "british" -> NavigationR.string.coordinates_britishnationalgrid
            type == "swiss" -> NavigationR.string.coordinates_swissnationalgrid
            type == "osigrid" -> NavigationR.string.coordinates_irishnationalgrid
            else -> R.string.coordinates
        }
        return context.getString(id)
    }

    /**
     * Converts the [location] to the different grid items and adds them to
     * the given [coordinatesString], separated by a newline character.
     *
     * Returns the [coordinatesString] containing all available grids, each in one
     * additonal line appended.
     */
    fun appendLocationInfo(context: Context, coordinatesString: String, location: Location): String {
        // Each available grid is appended as a newline, its title, a space and its value, always
        // in the order British, Swiss, OS grid.
        val resultString = StringBuilder(coordinatesString)
        location.toBngCoordinatesFromLocation(context)?.let {
            resultString.append("\n").append(it.title).append(" ").append(it.value)
        }
        location.toSwissGridCoordinatesFromLocation(context)?.let {
            resultString.append("\n").append(it.title).append(" ").append(it.value)
        }
        location.toOsGridCoordinatesFromLocation(context)?.let {
            resultString.append("\n").append(it.title).append(" ").append(it.value)
        }
        return resultString.toString()
    }

    /**
     * Converts the [apiLocation] to the different grid items and adds them to
     * the given [coordinateItems].
     *
     * Returns a list of coordinate items, containing all available grids and all
     * given [coordinateItems].
     */
    fun buildCoordinateItems(context: Context, coordinateItems: List<CoordinatesItem>?, apiLocation: ApiLocation): List<CoordinatesItem> {
        // Grid items come first, in the order British, Swiss, OS grid. The British conversion is
        // the only one that does not take the context.
        val coordinatesList = mutableListOf<CoordinatesItem>()
        apiLocation.toBngCoordinates()?.let {
            coordinatesList.add(it)
        }
        apiLocation.toSwissGridCoordinates(context)?.let {
            coordinatesList.add(it)
        }
        apiLocation.toOsGridCoordinates(context)?.let {
            coordinatesList.add(it)
        }
        // A null list adds nothing, so the result may be empty.
        coordinateItems?.let {
            coordinatesList.addAll(it)
        }
        return coordinatesList
    }

    /**
     * Prime marks are normalised to ASCII before splitting. Unlike splitCoordinateParts, '.' and
     * ',' are not delimiters. So "47°33′48.91″N" gives "47", "33", "48.91" and "N", while "47°
     * 33'" gives "47", "", "33" and "", because adjacent delimiters leave empty tokens.
     */
    fun tokenizeCoordinate(coordinate: String): List<String> {
        return coordinate
            .replace("′", "'")
            .replace("″", "\"")
            .split(*charArrayOf('°', '\'', '"', ' '))
    }
}
