package com.zendelix.sdk.api.search

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.objects.search.Suggestion

/**
 * A type-ahead query: the text typed so far, the suggestion types, and optionally a point and
 * radius (metres) to look around.
 */
class SuggestQuery private constructor(builder: Builder) : GetQuery(builder) {

    /** The requested types; null when the query names none. */
    val types: Set<Suggestion.Type>?
        get() = getStringValues("types")?.mapNotNull { raw -> Suggestion.Type.values().firstOrNull { it.mRawValue == raw } }?.toSet()

    val latitude: Double?
        get() = getStringValue("lat")?.toDoubleOrNull()

    val longitude: Double?
        get() = getStringValue("lon")?.toDoubleOrNull()

    override fun newBuilder(): Builder = Builder(this)

    class Builder : GetQueryBuilder<Builder, SuggestQuery> {
        constructor()
        constructor(query: SuggestQuery) : super(query)

        override fun self(): Builder = this
        fun query(text: String?): Builder = set("q", text)
        fun type(type: Suggestion.Type): Builder = types(setOf(type))
        fun types(types: Collection<Suggestion.Type>?): Builder = set("types", types?.map { it.mRawValue }?.toSet())
        fun count(count: Int): Builder = set("count", count)
        fun location(latitude: Double, longitude: Double): Builder = set("lat", latitude.toString()).set("lon", longitude.toString())
        fun radius(meters: Int): Builder = set("radius", meters)
        override fun build(): SuggestQuery = SuggestQuery(this)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
