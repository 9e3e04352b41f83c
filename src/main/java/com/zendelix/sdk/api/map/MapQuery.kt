/*
 * Holds the box, count and layer of a map request as GET parameters; MapApi passes it to uri() for
 * each layer path.
 */
package com.zendelix.sdk.api.map

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.objects.BoundingBox

/**
 * A query for the map layer contents inside a box; [Builder.layer] names an overlay.
 */
class MapQuery private constructor(builder: Builder) : GetQuery(builder) {

    override fun newBuilder(): Builder = Builder(this)

    class Builder : GetQueryBuilder<Builder, MapQuery> {
        constructor()
        constructor(query: MapQuery) : super(query)

        override fun self(): Builder = this
        // Flattens the box into one comma-joined value, e.g. doubles 47.1, 10.2, 47.5, 10.8 become
        // "47.1,10.2,47.5,10.8"; RegionsQuery writes and parses the same format.
        fun boundingBox(box: BoundingBox): Builder = set("bbox", box.asFlatArray().joinToString(","))
        fun count(count: Int): Builder = set("count", count)
        fun layer(layer: String?): Builder = set("layer", layer)
        override fun build(): MapQuery = MapQuery(this)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
