package com.zendelix.sdk.api.sync.diff

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.api.sync.diff.SyncPatch.PatchOp.ADD
import com.zendelix.sdk.api.sync.diff.SyncPatch.PatchOp.DELETE
import com.zendelix.sdk.api.sync.diff.SyncPatch.PatchOp.DELETE_ID_ARRAY_VALUE
import com.zendelix.sdk.api.sync.diff.SyncPatch.PatchOp.REMOVE
import com.zendelix.sdk.api.sync.diff.SyncPatch.PatchOp.SET
import com.zendelix.sdk.api.sync.diff.SyncPatch.PatchOp.SET_ID_ARRAY_ORDER
import com.zendelix.sdk.api.sync.diff.SyncPatch.PatchOp.SET_ID_ARRAY_VALUE
import com.zendelix.sdk.utils.TimestampUtils

/**
 * JsonPatch diff tool which is able to create a patch for a given json node.
 * It uses a three-way-merge algorithm.
 */
public object JsonDiffTool {

    @JvmStatic
    public fun resolveConflicts(base: JsonWithTimestamp, patchesLocal: List<SyncPatch>, patchesServer: List<SyncPatch>): MergeResult<ObjectNode> {
        // Patches are applied to a deep copy, so the caller's base.json is never changed.
        val modifiedBase = base.json.deepCopy()
        // The result carries the base timestamp, not the timestamps of the patches.
        val latestTimestamp = base.timestamp

        // Add all patches into a single list
        val serverOverwritePatches = mutableListOf<SyncPatch>().apply {
            // Local patches are added before server patches. Because sortBy is stable, a local
            // patch stays ahead of a server patch with the same timestamp.
            addAll(patchesLocal)
            addAll(patchesServer)
        }

        // Filter all patches, that are conflicting
        val resultPatches = mutableListOf<SyncPatch>().apply {
            // Timestamps are compared as strings, so ISO-8601 values must share one format for
            // this order to be chronological.
            serverOverwritePatches.sortBy { it.timestamp }

            while (serverOverwritePatches.isNotEmpty()) {
                var toMerge = serverOverwritePatches.removeAt(0)

                // Looks only at later patches with the same path, because earlier ones have
                // already been removed.
                var candidate = serverOverwritePatches.find { it.path == toMerge.path }
                while (candidate != null) {
                    // An exact duplicate (same op and equal value, or both values null) is
                    // dropped, and the search for the same path continues.
                    if (candidate.patchOp == toMerge.patchOp
                        && ((candidate.value == null && toMerge.value == null)
                            || (candidate.value != null && candidate.value == toMerge.value))
                    ) {
                        // remove the identical merge candidate and immediately try to find the next one with the same path
                        serverOverwritePatches.remove(candidate)
                        candidate = serverOverwritePatches.find { it.path == toMerge.path }
                        continue
                    }

                    // List-style ops are never merged away. The candidate stays in the list and is
                    // handled on a later pass, so both patches are applied.
                    if (toMerge.patchOp == ADD
                        || toMerge.patchOp == REMOVE
                        || candidate.patchOp == ADD
                        || candidate.patchOp == REMOVE
                        || toMerge.patchOp == SET_ID_ARRAY_VALUE
                        || candidate.patchOp == SET_ID_ARRAY_VALUE
                        || toMerge.patchOp == DELETE_ID_ARRAY_VALUE
                        || candidate.patchOp == DELETE_ID_ARRAY_VALUE
                    ) {
                        // this is a special case for lists or some rare cases
                        break
                    }

                    // Take the one with the newest timestamp for actual merging
                    serverOverwritePatches.remove(candidate)
                    // For SET or DELETE on the same path, the later patch replaces the earlier
                    // one. For example, SET a=1 at t1 followed by SET a=2 at t2 keeps only a=2.
                    toMerge = candidate
                    candidate = serverOverwritePatches.find { it.path == toMerge.path }
                }

                // We also have to add the ones that does not have any merge candidates
                add(toMerge)
            }
        }

        // Iterate over all entries and apply the patch
        resultPatches.forEach { patch ->
            when (patch.patchOp) {
                // Patches are applied in timestamp order, as produced by the loop above.
                SET -> JsonUtils.setValue(modifiedBase, patch.value, patch.path)
                DELETE -> JsonUtils.deleteValue(modifiedBase, patch.path)
                ADD -> JsonUtils.addValue(modifiedBase, patch.value, patch.path)
                REMOVE -> JsonUtils.removeValue(modifiedBase, patch.value, patch.path)
                SET_ID_ARRAY_ORDER -> JsonUtils.setIdArrayOrder(modifiedBase, patch.value, patch.path)
                SET_ID_ARRAY_VALUE -> JsonUtils.setIdArrayValue(modifiedBase, patch.value, patch.path)
                DELETE_ID_ARRAY_VALUE -> JsonUtils.deleteIdArrayValue(modifiedBase, patch.value, patch.path)
            }
        }

        return MergeResult(
            patches = resultPatches,
            json = modifiedBase,
            timestamp = latestTimestamp
        )
    }

    /**
     * Merges the given json nodes with a three-way-merge and creates a patch list.
     *
     * @param mergeStrategies The custom merge strategies for merge conflicts
     */
    @JvmStatic
    public fun threeWayMerge(
        base: JsonWithTimestamp?,
        latest: JsonWithTimestamp?,
        serverVersion: JsonWithTimestamp?,
        mergeStrategies: Map<String, MergeStrategy> = emptyMap()
    ): MergeResult<ObjectNode> {
        // Shortcuts

        if (base == null && latest == null && serverVersion == null) {
            // With no input at all, the result is an empty object stamped with the current time.
            return MergeResult(
                patches = emptyList(),
                json = ObjectMapper().createObjectNode(),
                timestamp = TimestampUtils.iso8601Timestamp(System.currentTimeMillis())
            )
        }

        if (base != null && latest == null && serverVersion == null) {
            return MergeResult(
                patches = emptyList(),
                json = base.json,
                timestamp = base.timestamp
            )
        }

        if (base == null && latest == null && serverVersion != null) {
            return MergeResult(
                patches = emptyList(),
                json = serverVersion.json,
                timestamp = serverVersion.timestamp
            )
        }

        if (base != null && latest == null && serverVersion != null) {
            // Timestamps are compared as strings. On a tie, base wins.
            val mergeResult = if (base.timestamp >= serverVersion.timestamp) MergeResult(
                patches = emptyList(),
                json = base.json,
                timestamp = base.timestamp
            )
            else MergeResult(
                patches = emptyList(),
                json = serverVersion.json,
                timestamp = serverVersion.timestamp
            )

            return mergeResult
        }

        // Actual diff and merge

        if (base != null && latest != null && serverVersion != null) {

            // Both diffs start from latest. The local patches lead from latest to base and the
            // server patches from latest to serverVersion.
            val localPatches = diff(latest, base, mergeStrategies)
            val serverPatches = diff(latest, serverVersion, mergeStrategies)

            // If latest already equals both base and serverVersion, it is returned unchanged.
            if (localPatches.patches.isEmpty() && serverPatches.patches.isEmpty()) {
                return MergeResult(
                    patches = emptyList(),
                    json = latest.json,
                    timestamp = latest.timestamp
                )
            }

            // The later of the two diff timestamps is used, and on a tie the local one is taken.
            val latestTimestamp = if (localPatches.timestamp >= serverPatches.timestamp) {
                localPatches.timestamp
            } else {
                serverPatches.timestamp
            }

            val diff = JsonWithTimestamp(latest.json, latestTimestamp)
            return resolveConflicts(
                base = diff,
                patchesLocal = localPatches.patches,
                patchesServer = serverPatches.patches
            )

        } else {
            // This branch is reached when latest is set but base or serverVersion is missing.
            // Latest is not used here.
            return when {
                base != null -> MergeResult(
                    patches = emptyList(),
                    json = base.json,
                    timestamp = base.timestamp
                )
                serverVersion != null -> MergeResult(
                    patches = emptyList(),
                    json = serverVersion.json,
                    timestamp = serverVersion.timestamp
                )
                else -> MergeResult(
                    patches = emptyList(),
                    json = ObjectMapper().createObjectNode(),
                    timestamp = TimestampUtils.iso8601Timestamp(System.currentTimeMillis())
                )
            }
        }
    }

    public fun diff(left: JsonWithTimestamp, right: JsonWithTimestamp, mergeStrategies: Map<String, MergeStrategy>): MergeResult<ObjectNode> {
        return diff(left, right, mutableListOf(), mergeStrategies)
    }

    /**
     * Checks two node objects for changes.
     */
    private fun diff(left: JsonWithTimestamp, right: JsonWithTimestamp, path: List<String>, mergeStrategies: Map<String, MergeStrategy>): MergeResult<ObjectNode> {
        // Each call, including every recursion, creates its own mapper only to build the result
        // node.
        val mapper = ObjectMapper()
        val leftObj = left.json
        val leftTs = left.timestamp
        val rightObj = right.json
        val rightTs = right.timestamp

        val leftNodes = leftObj.fieldNames().asSequence().toSet()
        // Names shared with left are removed from this set below, so after the loop it holds only
        // right-only fields.
        val rightNodes = rightObj.fieldNames().asSequence().toMutableSet()

        val diffJson = mutableListOf<SyncPatch>()
        val modifiedJson = mapper.createObjectNode()
        // On equal timestamps the left timestamp is used.
        val lastModified: String = if (leftTs >= rightTs) leftTs else rightTs

        // Iterate over left nodes first
        leftNodes.forEach { nodeName: String ->

            // Remove the left-object from the candidates list
            rightNodes.remove(nodeName)

            val leftNode: JsonNode = leftObj.path(nodeName)
            val rightNode: JsonNode = rightObj.path(nodeName)

            // right node has been removed, so add a delete patch
            if (rightNode.isMissingNode) {
                // A field only on the left gets a DELETE patch with the right timestamp and is
                // left out of modifiedJson.
                diffJson.add(
                    SyncPatch(
                        patchOp = DELETE,
                        value = null,
                        timestamp = rightTs,
                        path = path + nodeName
                    )
                )
                return@forEach
            }

            // If the left node is the same as the right node, we don't need to do anything more
            if (leftNode == rightNode) {
                // Equal subtrees produce no patch and are copied as they are.
                modifiedJson.set<JsonNode>(nodeName, leftNode)
                return@forEach
            }

            // From now on, both left and right nodes exist and they are different;
            // We determine the merge strategy to resolve the conflict

            val mergeStrategy = mergeStrategies[nodeName] ?: when {
                // For the normal case, we preferably merge the actual content instead of taking one
                leftNode.isObject && rightNode.isObject -> {
                    // A custom strategy for this field name takes precedence over recursion.
                    // Strategies are matched by name alone, at any depth.
                    val leftChild = JsonWithTimestamp(leftNode as ObjectNode, leftTs)
                    val rightChild = JsonWithTimestamp(rightNode as ObjectNode, rightTs)

                    val newDiff = diff(
                        left = leftChild,
                        right = rightChild,
                        path = path + nodeName,
                        mergeStrategies = mergeStrategies
                    )

                    diffJson.addAll(newDiff.patches)
                    // The nested patches keep their full path, because each recursion extends the
                    // path with the child name.
                    modifiedJson.set<JsonNode>(nodeName, newDiff.json)

                    return@forEach
                }

                // Select a simple predefined merge strategy for all other nodes
                else -> MergeStrategy.TAKE_NEWEST
            }

            // If the strategy returns null, the field gets no patch and is left out of
            // modifiedJson.
            mergeStrategy.merge(
                path = path,
                key = nodeName,
                left = leftNode,
                leftTimestamp = leftTs,
                right = rightNode,
                rightTimestamp = rightTs
            )?.let { newDiffPack: MergeResult<JsonNode?> ->
                diffJson.addAll(newDiffPack.patches)
                modifiedJson.set<JsonNode>(nodeName, newDiffPack.json)
            }
        }

        // Add the right nodes
        rightNodes.forEach { nodeName: String ->
            val rightNode = rightObj.path(nodeName)
            // A field only on the right gets a SET patch with the right timestamp and its value.
            diffJson.add(
                SyncPatch(
                    patchOp = SET,
                    timestamp = rightTs,
                    path = path + nodeName,
                    value = rightNode
                )
            )
            modifiedJson.set<JsonNode>(nodeName, rightNode)
        }

        // The modified json and the patches are returned to the caller
        return MergeResult(
            patches = diffJson,
            json = modifiedJson,
            timestamp = lastModified
        )
    }
}
