/*
 * Builds the parameters of a text search as a GetQuery. The builder's setters write the q, type,
 * bbox and count values, and the query reads count back for paging. As an IdBlockQuery, it makes
 * each block's query by copying itself through newBuilder and then setting count and startIndex.
 */
package com.zendelix.sdk.api.search

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.paging.IdBlockQuery

/**
 * A text search over the contents, optionally of one type and inside a box.
 */
class SearchQuery private constructor(builder: Builder) : GetQuery(builder), IdBlockQuery<SearchQuery> {

    override val count: Int
        get() = getIntValue("count")

    /**
     * Each block query is a copy that keeps q, type and bbox. For example, count 20 at startIndex
     * 40 replaces only those two values.
     */
    override fun newBlockQuery(count: Int, startIndex: Int): SearchQuery =
        newBuilder().count(count).set("startIndex", startIndex).build()

    override fun newBuilder(): Builder = Builder(this)

    class Builder : GetQueryBuilder<Builder, SearchQuery> {
        constructor()
        constructor(query: SearchQuery) : super(query)

        override fun self(): Builder = this
        fun query(text: String?): Builder = set("q", text)
        fun type(type: String?): Builder = set("type", type)
        // The box is sent as its flat array joined by commas. A null box passes null to set.
        fun boundingBox(box: BoundingBox?): Builder = set("bbox", box?.asFlatArray()?.joinToString(","))
        fun count(count: Int): Builder = set("count", count)
        override fun build(): SearchQuery = SearchQuery(this)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
