/*
 * Describes a query on the object store as one immutable Kotlin data class in which every field
 * has a default. With no arguments, the query has no filters, no ordering property and no paging,
 * and allowDeletedObjects is false. As a data class it gets value equality and copy(), and the
 * Builder relies on copy() to change one field at a time. The builder's setters cover only the
 * bounding boxes, the anyOf strings, the selected properties, ordering and paging; every other
 * field keeps the value of the query the builder started from.
 */
package com.zendelix.sdk.api.sync.store.objects

import com.zendelix.sdk.objects.BoundingBox

/**
 * A query on the stored sync objects. Property names are JSON paths into the stored document, such
 * as "json.point" or "snippetJson.type". Each filter map holds a path and its value(s); the
 * filters are ANDed, except that the regex entries and the bounding boxes each match when any one
 * of them does. The "containedIn" kinds take an optional sub-property of the array's objects with
 * the values. [count] and [startIndex] are -1 when not set. The builder sets what its callers set;
 * the other filters are given by name to the constructor or to copy().
 */
data class SyncEngineObjectStoreQuery(
    val allowDeletedObjects: Boolean = false,
    val containedInBoundingBoxProperties: Map<String, BoundingBox>? = null,
    val intersectBoundingBoxProperties: Map<String, BoundingBox>? = null,
    val regexProperties: Map<String, String>? = null,
    val equalStringProperties: Map<String, String>? = null,
    val equalDoubleProperties: Map<String, Double>? = null,
    val equalIntegerProperties: Map<String, Int>? = null,
    val equalLongProperties: Map<String, Long>? = null,
    val notEqualStringProperties: Map<String, String>? = null,
    val notEqualDoubleProperties: Map<String, Double>? = null,
    val notEqualIntegerProperties: Map<String, Int>? = null,
    val notEqualLongProperties: Map<String, Long>? = null,
    val greaterThanDoubleProperties: Map<String, Double>? = null,
    val greaterThanIntegerProperties: Map<String, Int>? = null,
    val greaterThanLongProperties: Map<String, Long>? = null,
    val lessThanDoubleProperties: Map<String, Double>? = null,
    val lessThanIntegerProperties: Map<String, Int>? = null,
    val lessThanLongProperties: Map<String, Long>? = null,
    val trueBooleanProperties: Set<String>? = null,
    val falseBooleanProperties: Set<String>? = null,
    val nullOrMissingProperties: Set<String>? = null,
    val notNullOrMissingProperties: Set<String>? = null,
    val anyOfStringProperties: Map<String, Collection<String>>? = null,
    val anyOfDoubleProperties: Map<String, Collection<Double>>? = null,
    val anyOfIntegerProperties: Map<String, Collection<Int>>? = null,
    val anyOfLongProperties: Map<String, Collection<Long>>? = null,
    val noneOfStringProperties: Map<String, Collection<String>>? = null,
    val noneOfDoubleProperties: Map<String, Collection<Double>>? = null,
    val noneOfIntegerProperties: Map<String, Collection<Int>>? = null,
    val noneOfLongProperties: Map<String, Collection<Long>>? = null,
    val containedInStringProperties: Map<String, Pair<String?, Collection<String>?>>? = null,
    val containedInDoubleProperties: Map<String, Pair<String?, Collection<Double>?>>? = null,
    val containedInIntegerProperties: Map<String, Pair<String?, Collection<Int>?>>? = null,
    val containedInLongProperties: Map<String, Pair<String?, Collection<Long>?>>? = null,
    val notContainedInStringProperties: Map<String, Pair<String?, Collection<String>?>>? = null,
    val notContainedInDoubleProperties: Map<String, Pair<String?, Collection<Double>?>>? = null,
    val notContainedInIntegerProperties: Map<String, Pair<String?, Collection<Int>?>>? = null,
    val notContainedInLongProperties: Map<String, Pair<String?, Collection<Long>?>>? = null,
    val anyContainedInStringProperties: Map<String, Pair<String?, Collection<String>?>>? = null,
    val anyContainedInDoubleProperties: Map<String, Pair<String?, Collection<Double>?>>? = null,
    val anyContainedInIntegerProperties: Map<String, Pair<String?, Collection<Int>?>>? = null,
    val anyContainedInLongProperties: Map<String, Pair<String?, Collection<Long>?>>? = null,
    val selectedStringProperties: Set<String>? = null,
    val selectedDoubleProperties: Set<String>? = null,
    val selectedIntegerProperties: Set<String>? = null,
    val selectedLongProperties: Set<String>? = null,
    val orderingProperty: String? = null,
    val isOrderingLowercase: Boolean = false,
    val isOrderingDescending: Boolean = false,
    val count: Int = -1,
    val startIndex: Int = -1,
) {

    // Starts the builder from this query's values, so only the fields set afterwards differ.
    fun newBuilder(): Builder = Builder(this)

    // The builder holds a whole query rather than separate fields, and each setter swaps in a copy
    // with one field changed. Because the constructor is internal, code outside this module gets
    // builders only from builder() or newBuilder().
    class Builder internal constructor(private var query: SyncEngineObjectStoreQuery) {

        // Passing null removes that filter again, since null is each map's default.
        fun containedInBoundingBoxProperties(value: Map<String, BoundingBox>?) = apply { query = query.copy(containedInBoundingBoxProperties = value) }
        fun intersectBoundingBoxProperties(value: Map<String, BoundingBox>?) = apply { query = query.copy(intersectBoundingBoxProperties = value) }
        // The builder stores the map it is given, not a copy of it.
        fun anyOfStringProperties(value: Map<String, Collection<String>>?) = apply { query = query.copy(anyOfStringProperties = value) }
        fun selectedStringProperties(value: Set<String>?) = apply { query = query.copy(selectedStringProperties = value) }
        fun selectedDoubleProperties(value: Set<String>?) = apply { query = query.copy(selectedDoubleProperties = value) }
        fun selectedIntegerProperties(value: Set<String>?) = apply { query = query.copy(selectedIntegerProperties = value) }
        fun selectedLongProperties(value: Set<String>?) = apply { query = query.copy(selectedLongProperties = value) }
        // There is no lowercase counterpart here; isOrderingLowercase keeps the starting query's
        // value.
        fun orderingProperty(value: String?) = apply { query = query.copy(orderingProperty = value) }
        fun orderingDescending(value: Boolean) = apply { query = query.copy(isOrderingDescending = value) }
        // For example, builder().count(20).startIndex(40).build() yields the default query with
        // only these two fields set.
        fun count(value: Int) = apply { query = query.copy(count = value) }
        fun startIndex(value: Int) = apply { query = query.copy(startIndex = value) }

        // Returns the builder's current copy itself; later setter calls replace that copy and
        // leave a query already returned unchanged.
        fun build(): SyncEngineObjectStoreQuery = query
    }

    companion object {

        @JvmStatic
        fun builder(): Builder = Builder(SyncEngineObjectStoreQuery())
    }
}
