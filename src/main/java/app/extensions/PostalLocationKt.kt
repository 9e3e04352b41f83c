package app.extensions

import app.geocoding.PostalLocation

/**
 * The address on one line, parts joined by [separator]: "Main 12, Freiburg, Germany", or with
 * [appendZipInDesiredFormat] the zip code before the town: "Main 12, 79098 Freiburg, Germany".
 */
fun PostalLocation.buildAddress(separator: String, appendZipInDesiredFormat: Boolean = false): String {
    val streetLine = listOfNotNull(street, houseNumber).filter { it.isNotBlank() }.joinToString(" ")
    val townLine = (if (appendZipInDesiredFormat) listOfNotNull(zipcode, town) else listOfNotNull(town))
        .filter { it.isNotBlank() }.joinToString(" ")
    return listOf(streetLine, townLine, country ?: "").filter { it.isNotBlank() }.joinToString(separator)
}
