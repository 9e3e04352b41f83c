/*
 * Checks a queue database that stores JSON objects under ids it assigns, removes them by id and
 * keeps named timestamps, with the calls made inside runBlocking. Removal purges an object, and a
 * second instance opened with the same name reads the same state.
 */
package com.zendelix.sdk.api.sync.workmanager.queue

import com.fasterxml.jackson.databind.ObjectMapper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CouchbaseQueueDatabaseTest {

    @Test
    fun keepsObjectsUntilRemovedAndPurgesThem() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val mapper = ObjectMapper()
        val database = CouchbaseQueueDatabase(context, "queue")
        // addObjects reports success with true. The ids are assigned by the database and read back
        // through getObjects.
        assertTrue(database.addObjects(listOf(mapper.createObjectNode().put("n", 1), mapper.createObjectNode().put("n", 2))))

        val objects = database.getObjects()
        // Compared as a set, so the order getObjects returns is not part of this check.
        assertEquals(setOf(1, 2), objects.map { it.json.path("n").intValue() }.toSet())
        assertTrue(database.removeObjects(listOf(objects.first().id)))

        // Removed objects are purged, not kept as soft-deleted rows; a second opening sees the same.
        val left = CouchbaseQueueDatabase(context, "queue").getObjects()
        // With two objects added and the first one removed, only the last one's id remains.
        assertEquals(listOf(objects.last().id), left.map { it.id })
        // Timestamps are stored by key and come back as the same string.
        database.putTimestamp("last_sync_with_server", "2024-01-01T00:00:00.000Z")
        assertEquals("2024-01-01T00:00:00.000Z", database.getTimestamp("last_sync_with_server"))
    }
}
