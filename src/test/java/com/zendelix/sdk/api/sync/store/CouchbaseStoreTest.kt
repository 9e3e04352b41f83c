/*
 * Exercises one store that persists sync objects, id lists and a tagged FIFO queue under a name
 * given to its constructor, with Robolectric's application as context. Objects are added with a
 * local id and a JSON body and found by a query on properties of that body. They are soft-deleted
 * and restored by local id. A second store opened under the same name reads what the first one
 * wrote, and each test opens a name of its own.
 */
package com.zendelix.sdk.api.sync.store

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.api.sync.store.objects.SyncEngineObjectStoreQuery
import com.zendelix.sdk.api.sync.store.queue.FifoQueueObject
import com.zendelix.sdk.api.sync.store.queue.SyncEngineQueueStore.Tag
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CouchbaseStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Every body here is a JSON object literal, so the cast to ObjectNode holds.
     */
    private fun json(text: String) = ObjectMapper().readTree(text) as ObjectNode

    @Test
    fun keepsFindsSoftDeletesAndRestoresAnObjectSeenByASecondInstance() {
        val store = CouchbaseStore(context, "tours")
        // The first argument is the id later passed to getSyncObject. The second is the local id
        // that query results, deletion and restore use.
        store.addObject("b1", "l1", null, json("""{"title":"Hut"}"""), null, "2024-01-01T00:00:00.000Z")
        store.addObject("b2", "l2", null, json("""{"title":"Lake"}"""), null, "2024-01-01T00:00:00.000Z")

        // The property path json.title reaches into the stored body, so only the Hut object
        // matches.
        val found = store.query(SyncEngineObjectStoreQuery(equalStringProperties = mapOf("json.title" to "Hut")))
        assertEquals(listOf("l1"), found.map { it.getString("localId") })

        // After deletion, getLocalIds leaves l1 out, yet getObjectsByLocalIds still returns it
        // when its second argument is true. The object is kept as a deleted row rather than
        // removed.
        store.deleteObjectsAndRelatedMediaByLocalIds(listOf("l1"))
        assertEquals(listOf("l2"), store.getLocalIds())
        assertEquals(listOf("l1"), store.getObjectsByLocalIds(listOf("l1"), true).map { it.localId })
        // Restoring puts l1 back among the local ids, as the second instance shows below.
        store.restoreObjects(listOf("l1"))

        // A new instance under the same name reads the data written through the first one, so the
        // data is not held only in that object.
        val second = CouchbaseStore(context, "tours")
        assertEquals("Hut", second.getSyncObject("b1")!!.localJson.path("title").textValue())
        assertEquals(setOf("l1", "l2"), second.getLocalIds().toSet())
    }

    @Test
    fun recentlyUpdatedIdsHoldOnlyTheAddedIds() {
        val store = CouchbaseStore(context, "ids")
        // Updated ids and locally deleted ids are kept apart: c is reported only by
        // recentlyLocalDeletedIds.
        store.addUpdatedIds(listOf("a", "b"))
        store.addLocalDeletedId("c")
        assertEquals(setOf("a", "b"), store.recentlyUpdatedIds().toSet())
        assertEquals(listOf("c"), store.recentlyLocalDeletedIds())
    }

    @Test
    fun queueKeepsObjectsInOrderByTagAndRemovesThemByKey() {
        val store = CouchbaseStore(context, "queue_store")
        // Entries with the same key under different tags are separate, and a null json is
        // accepted.
        store.addObjectsToQueue(listOf(FifoQueueObject("follow", Tag.BEFORE, json("""{"n":1}"""))))
        store.addObjectsToQueue(listOf(FifoQueueObject("unfollow", Tag.BEFORE, null), FifoQueueObject("follow", Tag.AFTER, null)))
        // Order is kept across the two add calls: follow, added first, comes before unfollow.
        assertEquals(listOf("follow", "unfollow"), store.getObjectsFromQueue(Tag.BEFORE).map { it.key })
        assertEquals(1, store.getObjectsFromQueue(Tag.BEFORE).first().json!!.path("n").intValue())

        // Removal matches key and tag together, so the follow entry tagged AFTER stays.
        store.removeObjectsFromQueue("follow", Tag.BEFORE)
        assertEquals(listOf("unfollow"), store.getObjectsFromQueue(Tag.BEFORE).map { it.key })
        assertEquals(listOf("follow"), store.getObjectsFromQueue(Tag.AFTER).map { it.key })
    }

    @Test
    fun queryWithoutAQueryObjectListsEveryObject() {
        val store = CouchbaseStore(context, "plain")
        store.addObject("b1", "l1", null, json("""{"title":"Hut"}"""), null, "2024-01-01T00:00:00.000Z")
        // A null query lists every stored object.
        assertEquals(listOf("l1"), store.query(null).map { it.getString("localId") })
    }
}
