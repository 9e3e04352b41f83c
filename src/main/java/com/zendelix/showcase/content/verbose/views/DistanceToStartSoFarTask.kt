/*
 * Passes the tour's GeoJSON and the device location, converted by toApiLocation, to
 * DistanceCalculator.distanceToStartSoFar and returns that Float as is.
 */
package com.zendelix.showcase.content.verbose.views

import android.location.Location
import app.extensions.toApiLocation
import midalor.DistanceCalculator
import com.zendelix.sdk.objects.ooi.verbose.Tour

fun DistanceToStartSoFarTask(tour: Tour, location: Location): Float {
    return DistanceCalculator.distanceToStartSoFar(tour.geoJson, location.toApiLocation())
}
