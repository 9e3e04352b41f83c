/*
 * Merges one keyed value from two timestamped JSON snapshots and reports the result as SyncPatch
 * changes plus the winning value and timestamp. merge dispatches on the enum constant to one of
 * three private strategies, and each picks the newer side by string comparison, with a tie going
 * to the right side. Every patch targets path followed by key. The two array strategies print an
 * error and return null unless both sides are JSON arrays.
 */
package com.zendelix.sdk.api.sync.diff

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

public enum class MergeStrategy {
    TAKE_NEWEST,
    SET_MERGE,
    ID_OBJECT_ARRAY_MERGE;

    /**
     * Builds per-id patches that turn the older array into the newer one: ids only on the newer
     * side give SET_ID_ARRAY_VALUE, ids only on the older side give DELETE_ID_ARRAY_VALUE with the
     * older object, and shared ids whose objects differ give SET_ID_ARRAY_VALUE with the newer
     * object. For left [a,b] at "2" and right [b,c] at "1", left wins, giving set a, delete c, and
     * a set for b only if its copies differ.
     */
    private fun changeArrayObjectsPatches(path: List<String>, key: String, left: JsonNode?, leftTimestamp: String, right: JsonNode?, rightTimestamp: String): MergeResult<JsonNode?>? {
        if (left == null || !left.isArray || right == null || !right.isArray) {
            System.err.println("Using .idObjectArrayMerge for a key that is not an array")
            return null
        }

        // Elements without an id map to the empty string and are dropped on the next line; with
        // duplicate ids associateBy keeps the later element.
        val leftObjects = left.associateBy({ it.path("id").asText("") }, { it }).toMutableMap()
        leftObjects.remove("")
        val rightObjects = right.associateBy({ it.path("id").asText() }, { it }).toMutableMap()
        rightObjects.remove("")
        // Timestamps compare as text, so their format must sort in time order; on a tie right wins
        // and includeLeft is false.
        val timestamp = if (rightTimestamp >= leftTimestamp) rightTimestamp else leftTimestamp
        val includeLeft = rightTimestamp < leftTimestamp

        // The first set holds ids only the newer side has, the second ids only the older side has.
        val (addIds, removeIds) = if (includeLeft) leftObjects.keys - rightObjects.keys to rightObjects.keys - leftObjects.keys
        else rightObjects.keys - leftObjects.keys to leftObjects.keys - rightObjects.keys

        val addPatches = addIds.map { id ->
            val patchObject = (if (includeLeft) leftObjects[id] else rightObjects[id]) ?: return@map null
            SyncPatch(
                SyncPatch.PatchOp.SET_ID_ARRAY_VALUE,
                path + listOf(key),
                patchObject,
                timestamp
            )
        }.filterNotNull()

        val removePatches = removeIds.map {id ->
            val patchObject = (if (includeLeft) rightObjects[id] else leftObjects[id]) ?: return@map null
            SyncPatch(
                SyncPatch.PatchOp.DELETE_ID_ARRAY_VALUE,
                path + listOf(key),
                patchObject,
                timestamp
            )
        }.filterNotNull()

        val commonIds = (rightObjects.keys intersect leftObjects.keys).toList()
        val changedPatches = commonIds.map { id ->
            val leftObject = leftObjects[id]
            val rightObject = rightObjects[id]
            // Jackson compares nodes by content, so identical objects yield no patch.
            if (leftObject == null || rightObject == null || leftObject == rightObject) return@map null

            if (includeLeft) SyncPatch(
                        SyncPatch.PatchOp.SET_ID_ARRAY_VALUE,
                        path + listOf(key),
                        leftObject,
                        timestamp
                    )
            else SyncPatch(
                        SyncPatch.PatchOp.SET_ID_ARRAY_VALUE,
                        path + listOf(key),
                        rightObject,
                        timestamp
                    )

        }.filterNotNull()

        val mergedJson = if (includeLeft) left else right

        return MergeResult((addPatches + changedPatches + removePatches), mergedJson, if (includeLeft) leftTimestamp else rightTimestamp)
    }

    /**
     * Adds an order patch to the per-id patches when the shared ids appear in a different relative
     * order on the two sides.
     */
    private fun idObjectArrayMerge(path: List<String>, key: String, left: JsonNode?, leftTimestamp: String, right: JsonNode?, rightTimestamp: String): MergeResult<JsonNode?>? {
        // If left or right node is null or it is not an array we exit early
        if (left == null || !left.isArray || right == null || !right.isArray) {
            System.err.println("Using .idObjectArrayMerge for a key that is not an array")
            return null
        }

        // Elements whose id gives null from asText(null) are left out of the id lists.
        val leftIds = left.mapNotNull { it.path("id").asText(null) }
        val rightIds = right.mapNotNull { it.path("id").asText(null) }

        // Generate the change patches via changeArrayObjectsPatches method if needed
        val changePatches = changeArrayObjectsPatches(path, key, left, leftTimestamp, right, rightTimestamp)?.patches
                ?: emptyList()
        val merged = changePatches.toMutableList()

        // If the lists of IDs are not the same
        if (leftIds != rightIds) {
            // The order patch carries the newer side's full id list as a JSON array, and the newer
            // array becomes the merged value.
            return if (rightTimestamp >= leftTimestamp) {
                // We keep the right order if it is newer
                // In case the orders differ we create a new SET_ORDER patch
                if (!rightIds.isInSameOrderAs(leftIds)) merged += SyncPatch(
                        SyncPatch.PatchOp.SET_ID_ARRAY_ORDER,
                        path + listOf(key),
                        ObjectMapper().valueToTree(rightIds),
                        rightTimestamp
                )
                MergeResult(merged, right, rightTimestamp)
            } else {
                // Otherwise we use the left order
                // In case the orders differ we create a new SET_ORDER patch
                if (!leftIds.isInSameOrderAs(rightIds)) merged += SyncPatch(
                        SyncPatch.PatchOp.SET_ID_ARRAY_ORDER,
                        path + listOf(key),
                        ObjectMapper().valueToTree(leftIds),
                        leftTimestamp
                )
                MergeResult(merged, left, leftTimestamp)
            }
        }

        // Now both left and right have the exact same IDs in the same order, so we take the newer one
        return if (rightTimestamp >= leftTimestamp) {
            MergeResult(merged, right, rightTimestamp)
        } else {
            MergeResult(merged, left, leftTimestamp)
        }
    }

    /**
     * True when the ids found in both lists appear in other in the same relative order as in this
     * list; ids in only one list are ignored. With this [a,b,c], other [a,c] matches indices 0 and
     * 2 and gives true, while for [c,a] matching c blanks every slot, so a is not found, and
     * because this list contains a the result is false.
     */
    private fun List<String>.isInSameOrderAs(other: List<String>): Boolean {
        val remaining = toMutableList<String?>()
        var outOfOrder = false
        val indices = other.mapNotNull { id ->
            val index = remaining.indexOf(id)
            if (index == -1) {
                // The id was already passed, so it appears too late in other
                if (contains(id)) outOfOrder = true
                null
            } else {
                // Blank out everything up to the match so later ids must come after it
                for (i in 0..index) remaining[i] = null
                index
            }
        }

        // Each match lies past every blanked slot, so the indices already rise and outOfOrder
        // decides the result.
        return !outOfOrder && indices == indices.sorted()
    }

    /**
     * Compares the arrays as sets, ignoring duplicates and element order. Elements only on the
     * newer side become ADD patches and elements only on the older side become REMOVE patches, all
     * stamped with the newer timestamp. For left [1,2] at "b" and right [2,3] at "a", left is
     * newer, giving ADD 1 and REMOVE 3.
     */
    private fun setMerge(path: List<String>, key: String, left: JsonNode?, leftTimestamp: String, right: JsonNode?, rightTimestamp: String): MergeResult<JsonNode?>? {
        if (left == null || !left.isArray || right == null || !right.isArray) {
            System.err.println("Using .setMerge for a key that is not an array")
            return null
        }

        val leftSet = left.toSet()
        val rightSet = right.toSet()
        val leftExtraEntities = leftSet - rightSet
        val rightExtraEntities = rightSet - leftSet
        val patches = mutableListOf<SyncPatch>()

        if (rightTimestamp < leftTimestamp) {
            leftExtraEntities.forEach { item ->
                patches.add(SyncPatch(SyncPatch.PatchOp.ADD, path + key, item, leftTimestamp))
            }

            rightExtraEntities.forEach { item ->
                patches.add(SyncPatch(SyncPatch.PatchOp.REMOVE, path + key, item, leftTimestamp))
            }

            // With no differing elements a single SET of the whole newer array is emitted, so the
            // result always holds at least one patch.
            if (leftExtraEntities.isEmpty() && rightExtraEntities.isEmpty()) {
                patches.add(SyncPatch(SyncPatch.PatchOp.SET, path + key, left, leftTimestamp))
            }
            return MergeResult(patches, left, leftTimestamp)
        } else {
            rightExtraEntities.forEach { item ->
                patches.add(SyncPatch(SyncPatch.PatchOp.ADD, path + key, item, rightTimestamp))
            }

            leftExtraEntities.forEach { item ->
                patches.add(SyncPatch(SyncPatch.PatchOp.REMOVE, path + key, item, rightTimestamp))
            }

            if (leftExtraEntities.isEmpty() && rightExtraEntities.isEmpty()) {
                patches.add(SyncPatch(SyncPatch.PatchOp.SET, path + key, right, rightTimestamp))
            }
            return MergeResult(patches, right, rightTimestamp)
        }
    }

    /**
     * Always emits exactly one SET patch with the newer value, even when both sides are equal.
     */
    private fun takeNewest(path: List<String>, key: String, left: JsonNode?, leftTimestamp: String, right: JsonNode?, rightTimestamp: String): MergeResult<JsonNode?> {
        if (rightTimestamp < leftTimestamp) {
            return MergeResult(listOf(SyncPatch(SyncPatch.PatchOp.SET, path + key, left, leftTimestamp)), left, leftTimestamp)
        }
        return MergeResult(listOf(SyncPatch(SyncPatch.PatchOp.SET, path + key, right, rightTimestamp)), right, rightTimestamp)
    }

    /**
     * Returns null only from the two array strategies, when either side is not an array.
     */
    public fun merge(path: List<String>, key: String, left: JsonNode?, leftTimestamp: String, right: JsonNode?, rightTimestamp: String): MergeResult<JsonNode?>? {
        return when (this) {
            TAKE_NEWEST -> takeNewest(path, key, left, leftTimestamp, right, rightTimestamp)
            SET_MERGE -> setMerge(path, key, left, leftTimestamp, right, rightTimestamp)
            ID_OBJECT_ARRAY_MERGE -> idObjectArrayMerge(path, key, left, leftTimestamp, right, rightTimestamp)
        }
    }
}
