/*
 * Converts locations between the SDK's ApiLocation, Android Location, Mapbox LatLng and
 * LatLngBounds, BoundingBox and PostalLocation, and builds CoordinatesItem entries for display.
 * Each grid item is gated by a fixed latitude/longitude box. A point outside that box yields null
 * before any conversion, and a grid string that fails to split or parse also yields null. Location
 * variants convert through toApiLocation and reuse the ApiLocation functions, while time zone
 * lookup runs the other way through toAndroidLocation.
 */
@file:JvmName("LocationKt")

package app.extensions

import android.content.Context
import android.location.Location
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.geojson.Point
import com.zendelix.sdk.objects.ooi.Address
import com.zendelix.sdk.objects.ooi.CoordinatesItem
import formatting.OoiFormatter
import geo.CoordinateSystem
import conversion.CoordinateConverter
import app.coordinates.CoordinateUtils
import app.geocoding.PostalLocation
import utils.TimeZoneLookup.locationToTimeZoneString
import java.util.Locale

/**
 * Rough bounding-box check for the United Kingdom.
 */
fun ApiLocation.isInUnitedKingdom(): Boolean =
    longitude in -8.820011..1.999991 && // Longitude limits
        latitude in 49.789998..61.099999 // Latitude limits

/**
 * Rough bounding-box check for Ireland.
 */
fun ApiLocation.isInIreland(): Boolean =
    longitude in -10.56..-5.34 && // Longitude limits
        latitude in 51.39..55.43 // Latitude limits

/**
 * Returns a Swiss grid item only when the point lies in the fixed box and the converted string
 * parses back; otherwise it returns null.
 */
fun ApiLocation.toSwissGridCoordinates(context: Context): CoordinatesItem? {
  if (longitude !in 5.955894..10.49238 || latitude !in 45.817792..47.808381) {
    return null
  }

  // The parse below serves only as a check; the item's value is this unparsed string.
  val swgsCoordinateString = CoordinateConverter.toSwissGridString(latitude, longitude)

  // Tokenize into a list
  val swgsCoordinatesParts = CoordinateUtils.tokenizeCoordinate(swgsCoordinateString)

  // Fewer than six tokens cannot be parsed back, so we exit with null.
  if (swgsCoordinatesParts.size < 6) return null

  // Tokens 1, 2, 4 and 5 are passed, so tokens 0 and 3 are skipped; the size check above
  // guarantees that index 5 exists.
  val swgs = CoordinateConverter.parseSwissGrid(
    swgsCoordinatesParts[1],
    swgsCoordinatesParts[2],
    swgsCoordinatesParts[4],
    swgsCoordinatesParts[5]
  )

  return if (swgs == null) {
    null
  } else {
    CoordinatesItem.builder()
        .title(context.getString(R.string.coordinates_swissgrid_abbreviation))
        .type(CoordinatesItem.Type.from("swiss"))
        .value(swgsCoordinateString)
        .build()
  }
}

/**
 * Accepts the whole Ireland box, including points that toBngCoordinates rejects for lying in both
 * boxes.
 */
fun ApiLocation.toOsGridCoordinates(context: Context): CoordinatesItem? {
  // Quick'n'dirty test if we are in / near Ireland
  if (!isInIreland()) return null

  val grsCoordinateString = CoordinateConverter.toIrishGridString(latitude, longitude)
  // Splits on single spaces; fewer than three parts cannot be parsed, so the check below returns
  // null.
  val grsCoordinatesParts: List<String> = grsCoordinateString.split(" ")

  if (grsCoordinatesParts.size < 3) return null

  val ig = CoordinateConverter.parseIrishGrid(
    grsCoordinatesParts[0],
    grsCoordinatesParts[1],
    grsCoordinatesParts[2]
  )

  return if (ig == null) {
    null
  } else {
    CoordinatesItem.builder()
        .title(context.getString(R.string.coordinates_IG_abbreviation))
        .type(CoordinatesItem.Type.from("osigrid"))
        .value(grsCoordinateString)
        .build()
  }
}

// Calculates and returns BnG coordinates if applicable, null otherwise
fun ApiLocation.toBngCoordinates(): CoordinatesItem? {
  // Quick'n'dirty test if we are in / near UK
  if (!isInUnitedKingdom() || isInIreland()) return null

  // Reached only for points inside the UK box and outside the Ireland box. For example, longitude
  // -6.0 and latitude 54.6 lie in both boxes, so this returns null above and only
  // toOsGridCoordinates gives an item.
  val bngCoordinateString = CoordinateConverter.toBngString(latitude, longitude)
  val bngCoordinateParts: List<String> = bngCoordinateString.split(" ")

  if (bngCoordinateParts.size < 3) return null

  val big = CoordinateConverter.parseBng(
    bngCoordinateParts[0],
    bngCoordinateParts[1],
    bngCoordinateParts[2]
  )

  return if (big == null) {
    null
  } else {
    CoordinatesItem.builder()
        .title("BNG")
        .type(CoordinatesItem.Type.from("british"))
        .value(bngCoordinateString)
        .build()
  }
}

/**
 * Generates coordinate items for dd, DMS and UTM modes. Other grids are provided separately,
 * see [toSwissGridCoordinates], [toOsGridCoordinates] and [toBngCoordinates].
 */
fun ApiLocation.toCoordinateItems(context: Context): List<CoordinatesItem> {
  // Formatted with the US locale
  val formatter = OoiFormatter.create(context, Locale.US).coordinateFormatter().forLocation(latitude, longitude)

  // Always returns three items in the fixed order DD, DMS, UTM, each from the same formatter
  // switched by inSystem; only the decimal one uses formatCompact.
  return listOf(
      CoordinatesItem.builder()
          .title(context.getString(R.string.coordinates_dd))
          .value(formatter.inSystem(CoordinateSystem.DECIMAL).formatCompact())
          .type(CoordinatesItem.Type.DD)
          .build(),
      CoordinatesItem.builder()
          .title(context.getString(R.string.coordinates_dms))
          .value(formatter.inSystem(CoordinateSystem.GEOGRAPHIC).format())
          .type(CoordinatesItem.Type.DMS)
          .build(),
      CoordinatesItem.builder()
          .title(context.getString(R.string.coordinates_utm))
          .value(formatter.inSystem(CoordinateSystem.UTM).format())
          .type(CoordinatesItem.Type.UTM)
          .build()
  )
}

/**
 * Returns the time zone string of the location.
 */
fun ApiLocation.timeZoneIdOf(): String = this.toAndroidLocation().timeZoneIdOf()

/**
 * streetAddress is the street, a space and the house number, trimmed: "Main St" and "5" give "Main
 * St 5", "Main St" with no number gives "Main St", and a null street gives null even when a house
 * number exists.
 */
fun PostalLocation.toAddress(): Address =
    Address.builder()
        .country(country)
        .district(district)
        .region(region)
        .town(town)
        .zipcode(zipcode)
        .streetAddress(street?.let { "$it " }?.let { it + (houseNumber ?: "") }?.trim())
        .title(title)
        .build()

/**
 * A missing altitude is passed as Double.NaN.
 */
fun Location.toApiLocation(): ApiLocation =
    ApiLocation(latitude, longitude, if (hasAltitude()) altitude else Double.NaN)

/**
 * Builds the bounds from the two corners, each converted by ApiLocation.toLatLng.
 */
fun BoundingBox.toLatLngBounds(): LatLngBounds =
    LatLngBounds.Builder().include(northEast.toLatLng()).include(southWest.toLatLng()).build()

fun LatLngBounds.toBoundingBox(): BoundingBox =
    BoundingBox.builder().northEast(northEast.toApiLocation()).southWest(southWest.toApiLocation()).build()

/**
 * Only latitude and longitude are passed, so the LatLng's altitude is not carried over.
 */
fun LatLng.toApiLocation(): ApiLocation = ApiLocation(latitude, longitude)

fun Location.toLatLng(): LatLng =
    if (hasAltitude()) LatLng(latitude, longitude, altitude) else LatLng(latitude, longitude)

fun ApiLocation.toPoint(): Point = Point.builder().coordinates(this).build()

/**
 * Same altitude rule as Location.toLatLng: the three-argument LatLng is used only when an altitude
 * is present.
 */
fun ApiLocation.toLatLng(): LatLng =
    if (hasAltitude()) LatLng(latitude, longitude, altitude) else LatLng(latitude, longitude)

/**
 * Formats this location's coordinates using the default format.
 */
fun ApiLocation.formatLocationCoordinates(context: Context): String =
  OoiFormatter.create(context)
      .coordinateFormatter()
      .forLocation(latitude, longitude)
      .format()

/**
 * Lists only the DD, DMS and UTM items, one "title value" entry per item joined by lineSeparator;
 * with "\n" it gives three lines.
 */
fun Location.formatLocationCoordinates(context: Context, lineSeparator: String): String {
  return this.toCoordinateItems(context)
      .joinToString(separator = lineSeparator) { item -> item.title + " " + item.value }
}

/**
 * Formats the coordinate items into a list, each as title and value.
 *
 * @param lineSeparator the line separator, e.g. <br/>
 */
fun List<CoordinatesItem>.formatCoordinateItems(context: Context, lineSeparator: String): String {
  // Uses the same "title value" join as Location.formatLocationCoordinates; an empty list gives an
  // empty string.
  return this.joinToString(separator = lineSeparator) { item -> item.title + " " + item.value }
}

/**
 * Altitude is set only when present, so the returned Location then reports no altitude, and a
 * round trip through Location.toApiLocation gives a NaN altitude.
 */
fun ApiLocation.toAndroidLocation(): Location {
  val location = Location("")
  location.latitude = latitude
  location.longitude = longitude

  if (hasAltitude()) {
    location.altitude = altitude
  }
  return location
}

fun PostalLocation.toAndroidLocation(): Location {
  val location = Location("")
  location.latitude = latitude
  location.longitude = longitude

  if (hasAltitude()) {
    location.altitude = altitude
  }
  return location
}

/**
 * Location variants convert with toApiLocation first, so a missing altitude becomes NaN before the
 * grid checks, which use only latitude and longitude.
 */
fun Location.toSwissGridCoordinatesFromLocation(context: Context): CoordinatesItem? =
    this.toApiLocation().toSwissGridCoordinates(context)

fun Location.toOsGridCoordinatesFromLocation(context: Context): CoordinatesItem? =
    this.toApiLocation().toOsGridCoordinates(context)

fun Location.toBngCoordinatesFromLocation(context: Context): CoordinatesItem? =
    this.toApiLocation().toBngCoordinates()

fun Location.toCoordinateItems(context: Context): List<CoordinatesItem> =
    this.toApiLocation().toCoordinateItems(context)

/**
 * Returns the time zone string of the location.
 */
fun Location.timeZoneIdOf(): String = locationToTimeZoneString(this)
