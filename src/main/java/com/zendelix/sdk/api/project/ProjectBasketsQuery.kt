package com.zendelix.sdk.api.project

import com.zendelix.sdk.api.GetQuery

/**
 * A query for the project's lists (baskets) of one selection, e.g. the recommended ones.
 */
class ProjectBasketsQuery private constructor(builder: Builder) : GetQuery(builder) {

    enum class Selection(val rawValue: String) {
        RECOMMENDED("recommended");

        companion object {
            /** The selection of the raw value, or null for an unknown one. */
            @JvmStatic
            fun from(rawValue: String?): Selection? = values().firstOrNull { it.rawValue == rawValue }
        }
    }

    override fun newBuilder(): Builder = Builder(this)

    class Builder : GetQueryBuilder<Builder, ProjectBasketsQuery> {
        constructor()
        constructor(query: ProjectBasketsQuery) : super(query)

        override fun self(): Builder = this
        fun selection(selection: Selection): Builder = set("selection", selection.rawValue)
        override fun build(): ProjectBasketsQuery = ProjectBasketsQuery(this)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
