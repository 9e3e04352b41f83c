package com.zendelix.sdk.api.navigation

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.api.filter.FilterQuery
import com.zendelix.sdk.api.routing.RoutingQuery
import com.zendelix.sdk.modules.RoutingModule

/**
 * How to route: the routing profile (e.g. "hiking"), speed in km/h, the graph sources, the ways left out, manual
 * segments between points, and the language and units of the instructions.
 */
class NavigationQuery private constructor(builder: Builder) : GetQuery(builder) {

    override fun newBuilder(): Builder = Builder(this)

    class Builder : GetQueryBuilder<Builder, NavigationQuery> {
        constructor()
        constructor(query: NavigationQuery) : super(query)

        override fun self(): Builder = this
        fun profile(profile: String?): Builder = set("profile", profile)
        fun speed(speed: Double?): Builder = set("speed", speed?.toString())
        fun sources(sources: Set<RoutingModule.RoutingSource>?): Builder = set("sources", sources?.map { it.name.lowercase() }?.toSet())
        /** The ways the route leaves out (the route planner's options). */
        fun ignored(ignored: Set<RoutingQuery.Ignored>?): Builder = set("ignore", ignored?.map { it.name.lowercase() }?.toSet())
        fun enableManualSegments(enable: Boolean): Builder = set("manualSegments", enable.toString())
        fun fallbackLanguageCode(language: String?): Builder = set("fallbackLanguage", language)
        fun quantityFormat(format: FilterQuery.QuantityFormat): Builder = set("quantityFormat", format.name.lowercase())
        override fun build(): NavigationQuery = NavigationQuery(this)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
