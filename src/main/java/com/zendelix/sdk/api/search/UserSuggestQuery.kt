/*
 * Holds the parameters of a type-ahead search for users: the q text and the count. Both are set
 * through the builder, which can also start from an existing query's values through newBuilder.
 */
package com.zendelix.sdk.api.search

import com.zendelix.sdk.api.GetQuery

/**
 * A type-ahead query for users by name.
 */
class UserSuggestQuery private constructor(builder: Builder) : GetQuery(builder) {

    override fun newBuilder(): Builder = Builder(this)

    class Builder : GetQueryBuilder<Builder, UserSuggestQuery> {
        constructor()
        constructor(query: UserSuggestQuery) : super(query)

        override fun self(): Builder = this
        fun query(text: String?): Builder = set("q", text)
        fun count(count: Int): Builder = set("count", count)
        override fun build(): UserSuggestQuery = UserSuggestQuery(this)
    }

    companion object {
        /**
         * JvmStatic lets Java callers write UserSuggestQuery.builder() directly.
         */
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
