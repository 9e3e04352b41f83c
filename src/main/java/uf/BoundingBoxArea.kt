package uf

import com.zendelix.sdk.objects.BoundingBox

/**
 * The box's size in square degrees (latitude span times longitude span), enough to compare boxes
 * with each other; null for a box without corners.
 */
fun BoundingBox.area(): Double? {
    if (northEast == null || southWest == null) return null
    return latitudeSpan * longitudeSpan
}
