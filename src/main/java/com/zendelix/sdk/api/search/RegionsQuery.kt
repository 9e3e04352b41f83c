/*
 * Stores a box as the "bbox" parameter of a regions search and can parse it back into a
 * BoundingBox.
 */
package com.zendelix.sdk.api.search

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.objects.BoundingBox

/**
 * A query for the regions that a box lies in.
 */
class RegionsQuery private constructor(builder: Builder) : GetQuery(builder) {

    val boundingBox: BoundingBox?
        get() = getStringValue("bbox")?.split(',')?.map { it.toDouble() }?.let { BoundingBox.create(it.toDoubleArray()) }

    override fun newBuilder(): Builder = Builder(this)

    class Builder : GetQueryBuilder<Builder, RegionsQuery> {
        constructor()
        constructor(query: RegionsQuery) : super(query)

        override fun self(): Builder = this
        fun boundingBox(box: BoundingBox): Builder = set("bbox", box.asFlatArray().joinToString(","))
        override fun build(): RegionsQuery = RegionsQuery(this)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
