/*
 * Passes the tour's GeoJSON and the converted device location to
 * DistanceCalculator.startAndEndpoint and returns its pair of Floats without changing either
 * value.
 */
package com.zendelix.showcase.content.verbose.views

import android.location.Location
import app.extensions.toApiLocation
import midalor.DistanceCalculator
import com.zendelix.sdk.objects.ooi.verbose.Tour

fun StartAndEndpointTask(tour: Tour, location: Location): Pair<Float, Float> {
    return DistanceCalculator.startAndEndpoint(tour.geoJson, location.toApiLocation())
}
