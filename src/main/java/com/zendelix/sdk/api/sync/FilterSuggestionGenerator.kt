package com.zendelix.sdk.api.sync

import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.objects.filter.FilterSuggestion

/**
 * Filter suggestions made from local query results.
 */
object FilterSuggestionGenerator {

    /**
     * One "category" suggestion per category id among the found objects, with the number of
     * objects in it; the category the query's filter already asks for is marked active.
     */
    @JvmStatic
    fun generateCategorySuggestions(syncEngine: SyncEngine, ids: IdListResponse, query: RepositoryQuery): List<FilterSuggestion> {
        val active = query.mFilterQuery?.getStringValue("category")
        return syncEngine.loadSnippetsJsonsByLocalIds(ids.ids, true)
            .mapNotNull { it.json.path("category").path("id").textValue() }
            .groupingBy { it }.eachCount()
            .map { (id, count) ->
                FilterSuggestion.builder().name("category").value(id).count(count.toLong()).isActive(id == active).build()
            }
    }
}
