/*
 * Carries the parameters of a nearby request and, as an IdBlockQuery, exposes count and can
 * produce copies for single blocks of results.
 */
package com.zendelix.sdk.api.nearby

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.paging.IdBlockQuery

/**
 * A query for the contents near an object ([Builder.id]) or inside a box, of one type and
 * categories.
 */
class NearbyQuery private constructor(builder: Builder) : GetQuery(builder), IdBlockQuery<NearbyQuery> {

    override val count: Int
        get() = getIntValue("count")

    /**
     * Builds on newBuilder(), so other parameters come from this query and only count and
     * startIndex change, e.g. newBlockQuery(50, 100) asks for 50 items from index 100.
     */
    override fun newBlockQuery(count: Int, startIndex: Int): NearbyQuery =
        newBuilder().count(count).set("startIndex", startIndex).build()

    override fun newBuilder(): Builder = Builder(this)

    class Builder : GetQueryBuilder<Builder, NearbyQuery> {
        constructor()
        constructor(query: NearbyQuery) : super(query)

        override fun self(): Builder = this
        fun id(id: String?): Builder = set("id", id)
        fun type(type: OoiType?): Builder = set("type", type?.mRawValue)
        // toSet() drops duplicates while keeping first-seen order, so ["a", "a", "b"] sends two
        // categories.
        fun categories(categories: Collection<String>): Builder = set("category", categories.toSet())
        fun count(count: Int): Builder = set("count", count)
        fun bbox(box: BoundingBox?): Builder = set("bbox", box?.asFlatArray()?.joinToString(","))
        override fun build(): NearbyQuery = NearbyQuery(this)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
