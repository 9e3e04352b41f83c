package app.geocoding

/** A place found by reverse geocoding: its postal address parts and its point. */
data class PostalLocation(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double = Double.NaN,
    val title: String? = null,
    val street: String? = null,
    val houseNumber: String? = null,
    val zipcode: String? = null,
    val town: String? = null,
    val district: String? = null,
    val region: String? = null,
    val country: String? = null,
) {
    fun hasAltitude() = !altitude.isNaN()
}
