/*
 * Checks three merge strategies. Each one takes a parent path, a key, and a left and a right JSON
 * value with their timestamps. Each returns a result whose json is the chosen value and whose
 * patches describe the change. TAKE_NEWEST picks one side by timestamp, SET_MERGE diffs arrays as
 * sets of values, and ID_OBJECT_ARRAY_MERGE diffs arrays of objects matched by their id field. A
 * null result marks input a strategy does not handle.
 */
package com.zendelix.sdk.api.sync.diff

import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MergeStrategyTest {
    private val mapper = ObjectMapper()
    private fun json(text: String) = mapper.readTree(text)

    @Test
    fun takeNewestKeepsTheNewerSideAndTheRightOnATie() {
        // The left timestamp is the later one, so the left value wins. The patch path is the
        // parent path with the key appended, here a then k.
        val older = MergeStrategy.TAKE_NEWEST.merge(listOf("a"), "k", json("1"), "2024-01-02", json("2"), "2024-01-01")!!
        assertEquals(json("1"), older.json)
        assertEquals(listOf("a", "k"), older.patches.single().path)
        // Equal timestamps, both "t", resolve to the right side.
        val tie = MergeStrategy.TAKE_NEWEST.merge(emptyList(), "k", json("1"), "t", json("2"), "t")!!
        assertEquals(json("2"), tie.json)
    }

    @Test
    fun setMergeAddsAndRemovesByValue() {
        val result = MergeStrategy.SET_MERGE.merge(emptyList(), "tags", json("[\"a\",\"b\"]"), "1", json("[\"b\",\"c\"]"), "2")!!
        // Going from left [a, b] to right [b, c], c is only on the right and is added, a is only
        // on the left and is removed, and b is kept. The ADD comes before the REMOVE.
        assertEquals(listOf(SyncPatch.PatchOp.ADD to json("\"c\""), SyncPatch.PatchOp.REMOVE to json("\"a\"")),
            result.patches.map { it.patchOp to it.value })
        // A left value that is not an array gives null rather than patches.
        assertNull(MergeStrategy.SET_MERGE.merge(emptyList(), "tags", json("1"), "1", json("[]"), "2"))
    }

    @Test
    fun idObjectArrayMergeSetsChangesDeletesAndOrder() {
        val left = json("[{\"id\":\"1\"},{\"id\":\"2\"}]")
        val right = json("[{\"id\":\"2\",\"x\":1},{\"id\":\"3\"},{\"id\":\"1\"}]")
        // Ids 1 and 2 on the left meet 2, 3, 1 on the right. The changed object 2 and the new
        // object 3 each get a SET_ID_ARRAY_VALUE, and the unchanged 1 gets none. A last
        // SET_ID_ARRAY_ORDER carries the right side's id order.
        val result = MergeStrategy.ID_OBJECT_ARRAY_MERGE.merge(emptyList(), "items", left, "1", right, "2")!!
        assertEquals(listOf(SyncPatch.PatchOp.SET_ID_ARRAY_VALUE, SyncPatch.PatchOp.SET_ID_ARRAY_VALUE, SyncPatch.PatchOp.SET_ID_ARRAY_ORDER),
            result.patches.map { it.patchOp })
        assertEquals(json("[\"2\",\"3\",\"1\"]"), result.patches.last().value)
    }
}
