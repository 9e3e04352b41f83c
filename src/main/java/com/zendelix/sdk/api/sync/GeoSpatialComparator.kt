package com.zendelix.sdk.api.sync

import androidx.core.util.Pair

// Geospatial comparator, displaying the items with the shortest distance first
internal object GeoSpatialComparator : Comparator<Pair<String, Double>> {

    /**
     * Sorts by distance in ascending order. Double.compareTo puts NaN after every number, so NaN
     * distances end up last.
     */
    override fun compare(pair1: Pair<String, Double>, pair2: Pair<String, Double>): Int {
        return pair1.second.compareTo(pair2.second)
    }
}
