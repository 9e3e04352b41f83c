package com.zendelix.sdk.api.avalanchereport

import com.zendelix.sdk.api.GetQuery

/**
 * A query for the avalanche reports of the project's regions; the callers set no parameter.
 */
class AvalancheReportQuery private constructor(builder: Builder) : GetQuery(builder) {

    override fun newBuilder(): Builder = Builder(this)

    class Builder : GetQueryBuilder<Builder, AvalancheReportQuery> {
        constructor()
        constructor(query: AvalancheReportQuery) : super(query)

        override fun self(): Builder = this
        override fun build(): AvalancheReportQuery = AvalancheReportQuery(this)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
