package app.search

import android.content.Context
import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.search.Suggestion
import util.SingletonHolder

/** The last ten picked search suggestions, newest first, kept in the app's preferences. */
class RecentSearches private constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** Puts [suggestion] first; an earlier entry with the same type and title is dropped. */
    fun addSuggestion(suggestion: Suggestion) {
        val suggestions = getSuggestions().filterNot { it.type == suggestion.type && it.title == suggestion.title }
        val json = ObjectMappers.getSharedMapper().writerFor(LIST_TYPE)
            .writeValueAsString((listOf(suggestion) + suggestions).take(MAX_COUNT))
        preferences.edit().putString(PREF_SUGGESTIONS, json).apply()
    }

    fun getSuggestions(): List<Suggestion> {
        val json = preferences.getString(PREF_SUGGESTIONS, null) ?: return emptyList()
        return try {
            ObjectMappers.getSharedMapper().readValue(json, LIST_TYPE)
        } catch (e: Exception) {
            emptyList()
        }
    }

    companion object : SingletonHolder<RecentSearches, Context>({ RecentSearches(it.applicationContext) }) {
        private const val PREFERENCES_NAME = "recent_searches"
        private const val PREF_SUGGESTIONS = "suggestions"
        private const val MAX_COUNT = 10
        private val LIST_TYPE = object : TypeReference<List<Suggestion>>() {}
    }
}
