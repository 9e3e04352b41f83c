/*
 * Orders sync objects by preferred position, as a two-argument function that returns a comparison
 * result.
 */
package com.zendelix.sdk.api.sync.store

import com.zendelix.sdk.api.sync.store.objects.SyncDatabaseObject
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

internal class ObjectIndexComparator(
    private val preferredIndices: Map<SyncDatabaseObject, Int>,
    private val objects: List<SyncDatabaseObject>
) : Lambda<Int>(2),
    Function2<SyncDatabaseObject, SyncDatabaseObject, Int> {

    // Objects without a preferred index sort after all others.
    override fun invoke(first: SyncDatabaseObject, second: SyncDatabaseObject): Int {
        // Lookups use identity equality, since SyncDatabaseObject does not override equals. With
        // indices A:0 and B:2 and five objects, an unlisted C scores 5, so it sorts after B and
        // ties with other unlisted objects.
        return compareValues(
            preferredIndices[first] ?: objects.size,
            preferredIndices[second] ?: objects.size
        )
    }
}
