// Stand-in for Couchbase Lite's API (not served here), written from the app's calls in
// CouchbaseStore: documents by id with typed getters and setters, nested dictionaries and arrays.
package com.couchbase.lite

/** A saved document as read; its content is never changed (toMutable copies it). */
open class Document internal constructor(val id: String, internal open val content: Map<String, Any?>) {
    val keys: List<String> get() = content.keys.toList()

    fun contains(key: String) = content.containsKey(key)

    fun getString(key: String) = content[key] as? String

    fun getInt(key: String) = number(key)?.toInt() ?: 0

    fun getLong(key: String) = number(key)?.toLong() ?: 0L

    fun getDictionary(key: String) = (content[key] as? Map<*, *>)?.let { Dictionary(it) }

    @Suppress("UNCHECKED_CAST")
    fun toMap() = copyValue(content) as MutableMap<String, Any?>

    @Suppress("UNCHECKED_CAST")
    fun toMutable() = MutableDocument(id, copyValue(content) as MutableMap<String, Any?>)

    private fun number(key: String) = when (val value = content[key]) {
        is Number -> value
        is Boolean -> if (value) 1 else 0
        else -> null
    }
}

class MutableDocument internal constructor(id: String, override val content: MutableMap<String, Any?>) : Document(id, content) {
    constructor(id: String) : this(id, LinkedHashMap())

    fun setString(key: String, value: String?) = setValue(key, value)

    fun setInt(key: String, value: Int) = setValue(key, value)

    fun setLong(key: String, value: Long) = setValue(key, value)

    fun setValue(key: String, value: Any?): MutableDocument {
        content[key] = copyValue(value)
        return this
    }

    fun setData(data: Map<String, Any?>): MutableDocument {
        content.clear()
        data.forEach { (key, value) -> setValue(key, value) }
        return this
    }

    fun remove(key: String): MutableDocument {
        content.remove(key)
        return this
    }
}

/** A dictionary value read from a document or a query row. */
class Dictionary internal constructor(private val content: Map<*, *>) {
    @Suppress("UNCHECKED_CAST")
    fun toMap() = copyValue(content) as MutableMap<String, Any?>

    fun toJSON(): String = JSON.writeValueAsString(content)
}

/** Deep copy into plain maps and lists, so that stored content is never shared with callers. */
internal fun copyValue(value: Any?): Any? = when (value) {
    is Map<*, *> -> value.entries.associateTo(LinkedHashMap<String, Any?>()) { (key, item) -> key.toString() to copyValue(item) }
    is Collection<*> -> value.mapTo(ArrayList()) { copyValue(it) }
    is Array<*> -> value.mapTo(ArrayList()) { copyValue(it) }
    else -> value
}
