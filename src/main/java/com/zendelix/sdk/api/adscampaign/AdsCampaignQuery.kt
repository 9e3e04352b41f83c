package com.zendelix.sdk.api.adscampaign

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.paging.IdBlockQuery

/**
 * A query to list the ads of an ads campaign.
 */
class AdsCampaignQuery private constructor(builder: Builder) :
    GetQuery(builder),
    IdBlockQuery<AdsCampaignQuery> {

    /**
     * Every parameter of this query is copied and only count and startIndex are replaced, so zone,
     * regionId, contentId and types carry into each page.
     */
    override fun newBlockQuery(count: Int, startIndex: Int): AdsCampaignQuery {
        return newBuilder()
            .count(count)
            .startIndex(startIndex)
            .build()
    }

    override fun newBuilder(): Builder {
        return Builder(this)
    }

    /**
     * The total number of results to be returned in total over multiple [Page]s
     */
    override val count: Int
        get() = getIntValue(ParameterName.COUNT.rawValue)

    /**
     * The position to start returning results, only used for pagination
     */
    val startIndex: Int
        get() = getIntValue(ParameterName.START_INDEX.rawValue)

    /**
     * Return only the specified ad.
     */
    val contentId: String?
        get() = getStringValue(ParameterName.CONTENT_ID.rawValue)

    /**
     * Return only the specified zone.
     */
    val zone: String?
        get() = getStringValue(ParameterName.ZONE.rawValue)

    /**
     * Return only the specified region.
     */
    val regionId: String?
        get() = getStringValue(ParameterName.REGION_ID.rawValue)

    /**
     * Return only ads with one of the specified types.
     */
    val types: Set<String>
        get() = getStringValuesSet(ParameterName.TYPES.rawValue)

    /**
     * Each getter and its matching setter share the same rawValue key. Changing a rawValue changes
     * which stored parameter both sides read and write.
     */
    enum class ParameterName(val rawValue: String) {
        COUNT("count"),
        START_INDEX("startIndex"),
        CONTENT_ID("contentId"),
        ZONE("zone"),
        REGION_ID("regionId"),
        TYPES("types")
    }

    class Builder : GetQueryBuilder<Builder, AdsCampaignQuery> {

        constructor() {
            // A fresh builder starts with zone "test", which stays unless zone() is called.
            // Builders copied from a query keep that query's zone instead.
            zone("test")
        }

        constructor(query: AdsCampaignQuery) : super(query)

        override fun self(): Builder {
            return this
        }

        /**
         * Limit the number of results to be returned.
         */
        fun count(count: Int): Builder {
            return set(ParameterName.COUNT.rawValue, count)
        }

        /**
         * Set the start index for pagination, see also [count]
         */
        fun startIndex(startIndex: Int): Builder {
            return set(ParameterName.START_INDEX.rawValue, startIndex)
        }

        /**
         * Return only the specified ad.
         */
        fun contentId(contentId: String?): Builder {
            return set(ParameterName.CONTENT_ID.rawValue, contentId)
        }

        /**
         * Return only the specified zone.
         */
        fun zone(zone: String?): Builder {
            return set(ParameterName.ZONE.rawValue, zone)
        }

        /**
         * Return only the specified region.
         */
        fun regionId(regionId: String?): Builder {
            return set(ParameterName.REGION_ID.rawValue, regionId)
        }

        /**
         * Return only ads with one of the specified types.
         */
        fun type(type: String?): Builder {
            // A null type becomes an empty set rather than null, so type(null) still sets the
            // types parameter.
            return types(setOfNotNull(type))
        }

        /**
         * Return only ads with one of the specified types.
         */
        fun types(vararg types: String): Builder {
            // Duplicates collapse into one entry: types("a", "a") stores a single "a".
            return types(setOf(*types))
        }

        /**
         * Return only ads with one of the specified types.
         */
        fun types(types: Set<String>?): Builder {
            return set(ParameterName.TYPES.rawValue, types)
        }

        /**
         * Builds the [AdsCampaignQuery] instance.
         */
        override fun build(): AdsCampaignQuery {
            return AdsCampaignQuery(this)
        }
    }

    companion object {

        /**
         * Returns a [Builder] to build [AdsCampaignQuery] instances.
         */
        @JvmStatic
        fun builder(): Builder {
            return Builder()
        }
    }
}
