package com.zendelix.sdk.api.sync.diff

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import kotlin.jvm.JvmStatic

/**
 * In-place edits of an ObjectNode along a path of keys. An empty path changes nothing, and the
 * casts below are always guarded, so a mismatched shape never throws.
 */
object JsonUtils {

    /**
     * @param json the original JSON to modify
     * @param value the value to add to a nested array in [json]
     * @param path the path pointing to the array in json that should get [value] added at the end
     */
    @JvmStatic
    fun addValue(json: ObjectNode, value: JsonNode?, path: List<String>) {
        // If our value is null we return early, there is nothing to add
        if (value == null) return

        // The base case: The path is exactly one, then we can add the value
        if (path.size == 1) {

            // The key is the first element in our path
            val key = path.first()

            // Get the node in our JSON at the key
            var node = json.path(key)

            // If it exists but is not an array we remove it and create a new array
            if (!node.isArray) {
                json.remove(key)
                // path() yields a MissingNode rather than null for an absent key, so this branch
                // also creates the array when the key does not exist yet.
                node = json.putArray(key)
            }

            // We cast it to ArrayNode to be able to modify it
            // We add the value to the end of the array
            (node as ArrayNode).add(value)
        } else if (path.size > 1) {
            // We are out of the base case so we grab the first element of our path and call self
            // with one less the path element

            // The first element of the list is the key
            val key = path.first()

            // Get the node in our JSON at the key
            var node = json.path(key)

            // If it exists but is not an object we remove it and create a new object
            if (!node.isObject) {
                json.remove(key)
                // Any non-object value on the way, such as a string or an array, is discarded and
                // replaced by an empty object.
                node = json.putObject(key)
            }

            // We cast to the ObjectNode and continue with reduced array
            addValue(node as ObjectNode, value, path.subList(1, path.size))
        }
    }

    /**
     * @param json the original JSON to modify
     * @param path the path pointing to the node to be deleted in [json]
     */
    @JvmStatic
    fun deleteValue(json: ObjectNode, path: List<String>) {
        // If our array is exactly one, we remove that key (and with that, its value) from the Json
        if (path.size == 1) {
            // Removing a key that is not present leaves the object unchanged.
            json.remove(path.first())
            // If the array is greater than one item, we go father down our json tree
        } else if (path.size > 1) {
            // Step one level down
            val node = json.path(path.first())

            // If that node is not an object we stop here
            if (!node.isObject) return

            // Call with reduced array
            deleteValue(node as ObjectNode, path.subList(1, path.size))
        }
    }

    // Indices are returned in descending order so they can be removed one after another
    private fun ArrayNode.findIndicesOfItems(value: JsonNode?): List<Int> {
        // Matching uses JsonNode equality, so every item equal to value is found, not only the
        // first. Example: [x, y, x] with value x gives [2, 0]; removing index 2 first keeps index
        // 0 valid.
        return mapIndexed { index, item ->
            if (item == value) index else null
        }.filterNotNull().reversed()
    }

    /**
     * @param json the original JSON to modify
     * @param value the value to remove from a nested array in [json]
     * @param path the path pointing to the array in json that should get [value] removed from
     */
    @JvmStatic
    fun removeValue(json: ObjectNode, value: JsonNode?, path: List<String>) {
        // Bail early if we do not have a value
        if (value == null) return

        // We got to the target!
        if (path.size == 1) {
            // Get the node we are changing
            val node = json.path(path.first())

            // Bail if it is null or not an array
            if (!node.isArray) {
                // Unlike addValue, a missing or non-array target is left alone instead of being
                // created.
                return
            }

            // This is typesafe because we checked before
            node as ArrayNode

            // Get all indices where our value is located
            val indices = node.findIndicesOfItems(value)

            // Iterate through all indices and remove them from the array
            indices.forEach { node.remove(it) }

        } else if (path.size > 1) {

            // Step one level down
            val node = json.path(path.first())

            // If that node is not an object we stop here
            if (!node.isObject) return

            // Intermediate objects are never created here; a missing level ends the call.
            removeValue(node as ObjectNode, value, path.subList(1, path.size))
        }
    }

    /**
     * @param json the original JSON to modify
     * @param value the value to set at a nested path in [json]
     * @param path the path pointing to the key in json that should be a new value
     */
    @JvmStatic
    fun setValue(json: ObjectNode, value: JsonNode?, path: List<String>) {
        if (path.size == 1) {
            // A null value is stored as JSON null, so the key stays present.
            json.set(path.first(), value)
        } else if (path.size > 1) {
            val key = path.first()

            // Get the node in our JSON at the key
            var node = json.path(key)

            // If it exists but is not an object we remove it and create a new object
            if (!node.isObject) {
                json.remove(key)
                // Existing non-object values along the path are overwritten, so their content is
                // lost.
                node = json.putObject(key)
            }

            setValue(node as ObjectNode, value, path.subList(1, path.size))
        }
    }

    /**
     * Deletes a Json object from an array of Json objects, the items are identified by their value "id" in the JsonNode
     *
     * @param json is the original JsonNode that should be changed
     * @param value is the JsonNode that is to be deleted, must also contain "id"
     * @param path the path pointing to the array that needs to be changed
     */
    fun deleteIdArrayValue(json: ObjectNode, value: JsonNode?, path: List<String>) {
        // The value must be an object with an "id" field; otherwise nothing is changed.
        if (path.isEmpty() || value == null || !value.isObject || value.path("id").isMissingNode) return

        if (path.size == 1) {
            val id = value.mapNotNull { it.asText(null) }
            if (id.isEmpty()) return

            val key = path.first()
            val newArray = json.path(key)
            if (!newArray.isArray) return

            // Every item whose id text equals the value's id is dropped, duplicates included. Only
            // the id is compared, so the other fields of value do not matter.
            val arrangedObjects = newArray.filter { item ->
                value.path("id").asText() != item.path("id").asText()
            }

            json.remove(key)
            // The array is rebuilt from the filtered copy rather than edited while iterating.
            json.putArray(key).addAll(arrangedObjects)
        } else if (path.size > 1) {

            // Grab first element of path
            val node = json.path(path.first())

            if (!node.isObject) return

            // We got bigger than one, so we descend one level further down into our target array
            deleteIdArrayValue(node as ObjectNode, value, path.subList(1, path.size))
        }
    }

    /**
     * Set the order of a Json array by ids
     *
     * @param json is the root Json object
     * @param order is the that contains all ids of the target array
     * @param path the path pointing to the array that needs to be changed
     */
    fun setIdArrayOrder(json: ObjectNode, order: JsonNode?, path: List<String>) {
        // order must be an array of ids; anything else leaves json unchanged.
        if (path.isEmpty() || order == null || !order.isArray) return

        if (path.size == 1) {
            val id = order.mapNotNull { it.asText(null) }
            if (id.isEmpty()) return

            val key = path.first()
            val newArray = json.path(key)
            if (!newArray.isArray) return

            // Ids not listed in order get the array length as index, which places them after the
            // listed ids as long as order is no longer than the array. sortedWith is stable, so
            // such items keep their relative order. Example: order [b, a] on [a, c, b] gives [b,
            // a, c].
            val arrangedObjects = newArray.sortedWith { left, right ->
                var indexOfLeft = id.indexOf(left.path("id").asText())
                if (indexOfLeft == -1) indexOfLeft = newArray.count()
                var indexOfRight = id.indexOf(right.path("id").asText())
                if (indexOfRight == -1) indexOfRight = newArray.count()

                indexOfLeft.compareTo(indexOfRight)
            }

            json.remove(key)
            json.putArray(key).addAll(arrangedObjects)
        } else if (path.size > 1) {
            val node = json.path(path.first())

            if (!node.isObject) return

            setIdArrayOrder(node as ObjectNode, order, path.subList(1, path.size))
        }

    }

    /**
     * Replaces a Json object in an array of Json objects: First find a match based on the value "id" then replace the
     * Json object in the array. If no match could be found the value is appended.
     *
     * @param json is the root Json object
     * @param value is the value that should be searched for and replaced in the array
     * @param path is the path pointing to the array in the root Json object
     */
    fun setIdArrayValue(json: ObjectNode, value: JsonNode?, path: List<String>) {
        if (path.isEmpty() || value == null || !value.isObject || value.path("id").isMissingNode) return

        if (path.size == 1) {
            var found = false
            val id = value.mapNotNull { it.asText(null) }
            if (id.isEmpty()) return

            val key = path.first()
            val newArray = json.path(key)
            if (!newArray.isArray) return

            // Every item with a matching id is replaced by value as a whole, not merged field by
            // field. Example: [{id:1,n:0},{id:2}] with {id:1,n:5} gives [{id:1,n:5},{id:2}]; with
            // {id:3} the value is appended instead.
            val arrangedObjects = newArray.map { item ->
                if (value.path("id").asText() == item.path("id").asText()) {
                    found = true
                    value
                } else item
            }

            val result = arrangedObjects.toMutableList()
            if (!found) result.add(value)

            json.remove(key)
            json.putArray(key).addAll(result)

        } else if (path.size > 1) {
            val node = json.path(path.first())

            if (!node.isObject) return

            setIdArrayValue(node as ObjectNode, value, path.subList(1, path.size))
        }
    }
}
