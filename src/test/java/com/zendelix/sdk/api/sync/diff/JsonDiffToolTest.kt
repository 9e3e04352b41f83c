/*
 * Checks the three-way merge and two-way diff of JsonDiffTool, and the JsonUtils edits on arrays
 * of objects keyed by id. Each input is JSON text parsed into an ObjectNode and paired with a
 * timestamp in JsonWithTimestamp. The diff test reads both the patch list and the resulting JSON.
 */
package com.zendelix.sdk.api.sync.diff

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import org.junit.Assert.assertEquals
import org.junit.Test

class JsonDiffToolTest {
    private val mapper = ObjectMapper()
    private fun json(text: String, timestamp: String) = JsonWithTimestamp(mapper.readTree(text) as ObjectNode, timestamp)

    @Test
    fun threeWayMergeKeepsBothSidesAndTheNewerOfAConflict() {
        // latest is the common ancestor. local is the newest and changed title, rating and tags;
        // server changed rating and dropped gone.
        val latest = json("""{"title":"Lake","rating":3,"tags":["a"],"gone":1}""", "2024-01-01T00:00:00.000Z")
        val local = json("""{"title":"Lake tour","rating":4,"tags":["a","b"],"gone":1}""", "2024-01-03T00:00:00.000Z")
        val server = json("""{"title":"Lake","rating":5,"tags":["a"]}""", "2024-01-02T00:00:00.000Z")

        // tags is merged as a set, so the b that local added is kept.
        val merged = JsonDiffTool.threeWayMerge(local, latest, server, mapOf("tags" to MergeStrategy.SET_MERGE))

        // Traced: title changed only locally, giving Lake tour. Rating changed on both sides, and
        // local, dated later, gives 4. gone was removed on the server and stays removed.
        assertEquals(mapper.readTree("""{"title":"Lake tour","rating":4,"tags":["a","b"]}"""), merged.json)
        // The merged timestamp is local's, the latest of the three.
        assertEquals("2024-01-03T00:00:00.000Z", merged.timestamp)
        // the caller's ancestor is left as it was
        assertEquals(1, latest.json.get("gone").asInt())
    }

    @Test
    fun diffSetsChangedAndNewFieldsAndDeletesRemovedOnes() {
        val result = JsonDiffTool.diff(json("""{"a":1,"b":{"c":1},"d":2}""", "1"), json("""{"a":1,"b":{"c":2},"e":3}""", "2"), emptyMap())
        // Traced: the changed b.c gives a SET at path b, c; d, missing from the second side, gives
        // a DELETE; the new e gives a SET. The unchanged a gives no patch.
        assertEquals(
            listOf(SyncPatch.PatchOp.SET to listOf("b", "c"), SyncPatch.PatchOp.DELETE to listOf("d"), SyncPatch.PatchOp.SET to listOf("e")),
            result.patches.map { it.patchOp to it.path })
        // result.json equals the second argument's content.
        assertEquals(mapper.readTree("""{"a":1,"b":{"c":2},"e":3}"""), result.json)
    }

    @Test
    fun jsonUtilsEditArraysOfIdObjectsInPlace() {
        val node = mapper.readTree("""{"list":{"items":[{"id":"1","v":0},{"id":"2"}]}}""") as ObjectNode
        // Traced: setting id 1 replaces that element, so v becomes 9; id 3 is appended; id 2 is
        // deleted; the order 3, 1 then puts 3 first.
        JsonUtils.setIdArrayValue(node, mapper.readTree("""{"id":"1","v":9}"""), listOf("list", "items"))
        JsonUtils.setIdArrayValue(node, mapper.readTree("""{"id":"3"}"""), listOf("list", "items"))
        JsonUtils.deleteIdArrayValue(node, mapper.readTree("""{"id":"2"}"""), listOf("list", "items"))
        JsonUtils.setIdArrayOrder(node, mapper.readTree("""["3","1"]"""), listOf("list", "items"))
        assertEquals(mapper.readTree("""[{"id":"3"},{"id":"1","v":9}]"""), node.at("/list/items"))
        // a path through something that is not an object replaces it with an object
        JsonUtils.setValue(node, mapper.readTree("1"), listOf("list", "items", "x"))
        assertEquals(mapper.readTree("""{"x":1}"""), node.at("/list/items"))
        // adding nothing to an array changes nothing
        JsonUtils.addValue(node, null, listOf("list", "items"))
        assertEquals(mapper.readTree("""{"x":1}"""), node.at("/list/items"))
    }
}
