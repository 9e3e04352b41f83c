/*
 * Holds a query result row as separate typed property maps, filled through a fluent Builder. Each
 * result keeps its own read-only copies, so changing a builder after build() leaves earlier
 * results as they were. newBuilder() starts from mutable copies to derive variants.
 */
package com.zendelix.sdk.api.sync.store.objects

class SyncEngineObjectStoreQueryResult private constructor(builder: Builder) {

    /**
     * This is null when no string property was ever set; toMap() copies, so later builder edits do
     * not leak in.
     */
    private val stringProperties: Map<String, String>? = builder.stringProperties?.toMap()

    private val doubleProperties: Map<String, Double>? = builder.doubleProperties?.toMap()

    private val integerProperties: Map<String, Int>? = builder.integerProperties?.toMap()

    private val longProperties: Map<String, Long>? = builder.longProperties?.toMap()

    /**
     * Returns null both for an unknown key and when no property of this type exists. The types are
     * kept apart, so a key stored as a long is not found here.
     */
    fun getString(property: String): String? = stringProperties?.get(property)

    fun getDouble(property: String): Double? = doubleProperties?.get(property)

    fun getInteger(property: String): Int? = integerProperties?.get(property)

    fun getLong(property: String): Long? = longProperties?.get(property)

    /**
     * The copy constructor duplicates each map, so edits on the returned builder never change this
     * result.
     */
    fun newBuilder(): Builder = Builder(this)

    class Builder {
        internal var stringProperties: MutableMap<String, String>? = null

        internal var doubleProperties: MutableMap<String, Double>? = null

        internal var integerProperties: MutableMap<String, Int>? = null

        internal var longProperties: MutableMap<String, Long>? = null

        internal constructor()

        internal constructor(copy: SyncEngineObjectStoreQueryResult) {
            this.stringProperties = copy.stringProperties?.toMutableMap()
            this.doubleProperties = copy.doubleProperties?.toMutableMap()
            this.integerProperties = copy.integerProperties?.toMutableMap()
            this.longProperties = copy.longProperties?.toMutableMap()
        }

        // Creates an insertion-ordered map on first use; a repeated key overwrites its earlier
        // value.
        fun stringProperty(key: String, value: String): Builder {
            if (stringProperties == null) {
                stringProperties = LinkedHashMap()
            }
            // The safe call is needed because a mutable member property cannot be smart-cast after
            // the null check.
            stringProperties?.let { it[key] = value }
            return this
        }

        // Replaces the whole map and drops earlier single puts. For example,
        // stringProperty("a","x") followed by stringProperties(mapOf("b" to "y")) leaves only b,
        // and passing null clears them all.
        fun stringProperties(map: Map<String, String>?): Builder {
            stringProperties = map?.toMutableMap()
            return this
        }

        fun doubleProperty(key: String, value: Double): Builder {
            if (doubleProperties == null) {
                doubleProperties = LinkedHashMap()
            }
            doubleProperties?.let { it[key] = value }
            return this
        }

        fun doubleProperties(map: Map<String, Double>?): Builder {
            doubleProperties = map?.toMutableMap()
            return this
        }

        fun integerProperty(key: String, value: Int): Builder {
            if (integerProperties == null) {
                integerProperties = LinkedHashMap()
            }
            integerProperties?.let { it[key] = value }
            return this
        }

        fun integerProperties(map: Map<String, Int>?): Builder {
            integerProperties = map?.toMutableMap()
            return this
        }

        fun longProperty(key: String, value: Long): Builder {
            if (longProperties == null) {
                longProperties = LinkedHashMap()
            }
            longProperties?.let { it[key] = value }
            return this
        }

        fun longProperties(map: Map<String, Long>?): Builder {
            longProperties = map?.toMutableMap()
            return this
        }

        fun build(): SyncEngineObjectStoreQueryResult = SyncEngineObjectStoreQueryResult(this)
    }

    companion object {

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
