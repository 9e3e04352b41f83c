/*
 * Builds the suggestion list for a search screen by merging type-ahead results, loaded
 * recommendations, stored recent searches and the typed query, plus an optional enter-coordinates
 * item. updateQuery stores the text, rebuilds at once and starts a type-ahead request with this
 * class as listener. onUpdate and onError feed results back into recentSuggestions and the loading
 * flag. rebuildSuggestions merges everything, sorts it, computes section headers and posts to the
 * live data created lazily by getSuggestions. The setters must be called before the first
 * getSuggestions to shape the loader.
 */
package app.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.detail.CompositeLiveData
import app.detail.SuggestionsLoader
import app.detail.SyncLiveData
import app.detail.UserLiveData
import app.extensions.toApiLocation
import location.LastLocationProvider
import paywall.PaywallAvailability
import app.search.RecentSearches
import com.zendelix.navigation.R as lpR
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.search.EnterCoordinatesSuggestion
import com.zendelix.sdk.objects.search.SearchSuggestion
import com.zendelix.sdk.objects.search.Suggestion
import com.zendelix.sdk.utils.ContinuousRequester
import com.zendelix.sdk.utils.TypeAheadRequester

/**
 * [ContinuousRequester.Listener] that also merges last suggestions and search history
 */
class SearchViewModel(application: Application) : AndroidViewModel(application), ContinuousRequester.Listener<List<Suggestion>> {
    /**
     * preparedHeaders maps a position in suggestions to a section title; an empty title marks the
     * position just past the listed items.
     */
    class SuggestionResult(
        val suggestions: List<Suggestion>,
        val preparedHeaders: Map<Int, String>
    )

    private val oax = OAX(getApplication())
    private val typeAhead = TypeAheadRequester(oax.search())

    /**
     * Created by getSuggestions; until then rebuildSuggestions computes results but discards them.
     */
    private var resultsLiveData: SyncLiveData<SuggestionResult>? = null

    private var query: String? = null

    private var suggestQuery: SuggestQuery? = null
    private var directMode = false
    private var skipRecent = false
    private var offline = false

    /**
     * Replaced in getSuggestions by a loader configured for offline mode and allowed types.
     */
    private var suggestionsSource = SuggestionsLoader(getApplication())
    /**
     * Holds the latest type-ahead results from onUpdate; stored search history comes from
     * RecentSearches instead.
     */
    private val recentSuggestions = mutableListOf<Suggestion>()

    private val loading = MutableLiveData<Boolean>()

    init {
        loading.value = false
    }

    fun rememberSuggestion(suggestion: Suggestion) {
        RecentSearches.getInstance(getApplication()).addSuggestion(suggestion)
    }

    fun clearSuggestions() {
        // The pending type-ahead request is cancelled and the latest results are dropped, so the
        // rebuild uses only recommendations and history.
        typeAhead.cancel()
        recentSuggestions.clear()
        rebuildSuggestions()
    }

    fun rebuildSuggestions() {
        val application = getApplication<Application>()

        // In direct mode the list is just the typed query as one search item: "alps" gives [SEARCH
        // alps] with headers {0: search suggestions, 1: ""}, and an empty query gives no items and
        // no headers.
        val result = if (directMode) {
            val suggestions = mutableListOf<Suggestion>()
            val query = query
            if (!query.isNullOrEmpty()) {
                suggestions.add(SearchSuggestion.builder().title(query).build())
            }
            SuggestionResult(suggestions, buildSectionHeaders(application, suggestions, null))
        } else {
            val recentSearches: List<Suggestion> = if (!skipRecent) {
                RecentSearches.getInstance(application).getSuggestions()
            } else {
                mutableListOf()
            }

            val recommendations = suggestionsSource.value ?: mutableListOf()
            // A copy, so the filtering and inserts below never alter recentSuggestions itself.
            val merged = recentSuggestions.toMutableList()

            // With no type-ahead results, the recommendations stand in and all history is shown.
            // Otherwise history only tops the list up to 10: 7 results leave room for 3 recent
            // searches, and 10 or more, or skipRecent, leave none.
            val displayedRecents = if (!directMode && merged.isEmpty()) {
                merged.addAll(recommendations)
                recentSearches
            } else if (!directMode && !skipRecent && merged.size < 10) {
                // Fill up with recent searches to reach the intended count of 10
                recentSearches.subList(0, minOf(recentSearches.size, 10 - merged.size))
            } else {
                emptyList()
            }

            // Add search suggestion item
            val query = query
            if (!query.isNullOrEmpty()) {
                val querySuggestions = mutableListOf<Suggestion>()
                val searchSuggestion = SearchSuggestion.builder().title(query).build()

                // The typed query becomes a list item only when skipRecent is off.
                if (!skipRecent) {
                    querySuggestions.add(searchSuggestion)
                }

                // SEARCH results whose title matches the query are removed; the others are
                // collected so the cap below can count them.
                val iterator = merged.iterator()

                // Filter to avoid duplicate search suggestions
                while (iterator.hasNext()) {
                    val suggestion = iterator.next()

                    if (suggestion.type == Suggestion.Type.SEARCH) {
                        if (searchSuggestion.title == suggestion.title) {
                            iterator.remove()
                        } else {
                            querySuggestions.add(suggestion)
                        }
                    }
                }

                if (!skipRecent) {
                    merged.add(0, searchSuggestion)
                }

                // Drop the last query suggestion if there are more than three
                if (querySuggestions.size > 3) {
                    // Only one item is dropped: the query item plus SEARCH results alps, alpine
                    // and alpen make 4, so alpen goes. A list of 5 still leaves 4.
                    merged.remove(querySuggestions[querySuggestions.size - 1])
                }
            }

            // sortWith is stable, so the type-ahead order is kept within each section and the
            // query item inserted at 0 stays first among SEARCH items.
            merged.sortWith(SUGGESTION_ORDER)

            // A recent search is kept when no suggestQuery or type set exists, or its type is in
            // that set; comparing with != false lets the null case through.
            val recentTypeFiltered = displayedRecents.filter {
                suggestQuery?.types?.contains(it.type) != false
            }

            // Headers are computed before history and the coordinates item are appended, so
            // history starts at merged.size. The closing empty header lands where the coordinates
            // item goes when one is added.
            val sectionHeaders = buildSectionHeaders(application, merged, recentTypeFiltered)

            // Append the recent searches after the other suggestions
            displayedRecents.filter {
                suggestQuery?.types?.contains(it.type) != false
            }.let {
                merged.addAll(it)
            }

            // The coordinates item is offered when the paywall is unlocked or the cached user has
            // a pro membership; a null user gets none.
            if (PaywallAvailability.isUnlocked(application)) {
                val suggestion = EnterCoordinatesSuggestion.builder()
                    .title(application.getString(lpR.string.enter_coordinates))
                    .type(Suggestion.Type.ENTER_COORDINATES)
                    .build()
                merged.add(suggestion)
            } else {
                val user = UserLiveData.getInstance(application).value
                if (user?.membership?.isProUser == true) {
                    val suggestion = EnterCoordinatesSuggestion.builder()
                        .title(application.getString(lpR.string.enter_coordinates))
                        .type(Suggestion.Type.ENTER_COORDINATES)
                        .build()
                    merged.add(suggestion)
                }
            }

            SuggestionResult(merged, sectionHeaders)
        }

        resultsLiveData?.value = result
    }

    /**
     * Only the first index of each kind is recorded, so the input need not be sorted. Example:
     * [SEARCH, SEARCH, POI] with two recents gives {0: search suggestions, 2: results, 3: recently
     * searched, 5: ""}. No suggestions with two recents give {0: recently searched, 2: ""}.
     */
    fun buildSectionHeaders(
        context: Context,
        suggestions: List<Suggestion>,
        recommendations: List<Suggestion>?
    ): Map<Int, String> {
        // Int.MAX_VALUE means no item of that kind was seen.
        var firstSearchIndex = Int.MAX_VALUE
        var firstResultIndex = Int.MAX_VALUE

        for (i in suggestions.indices) {
            val item = suggestions[i]
            if (item.type == Suggestion.Type.SEARCH) {
                if (i < firstSearchIndex) {
                    firstSearchIndex = i
                }
            }
            if (item.type != Suggestion.Type.SEARCH) {
                if (i < firstResultIndex) {
                    firstResultIndex = i
                }
            }
        }

        val headers = linkedMapOf<Int, String>()
        if (firstSearchIndex != Int.MAX_VALUE) {
            headers[firstSearchIndex] = context.getString(lpR.string.search_suggestions)
        }

        if (firstResultIndex != Int.MAX_VALUE) {
            headers[firstResultIndex] = context.getString(lpR.string.results)
        }

        if (!recommendations.isNullOrEmpty()) {
            headers[suggestions.size] = context.getString(lpR.string.recently_searched)
        }

        // The empty closing title is added only when some other header exists, so an empty list
        // gets no headers at all.
        if (headers.isNotEmpty()) {
            val total = suggestions.size + (recommendations?.size ?: 0)
            headers[total] = ""
        }

        return headers
    }

    // region Overrides

    override fun onCleared() {
        super.onCleared()

        typeAhead.cancel()
        // resultsLiveData is null here if getSuggestions never ran.
        resultsLiveData?.stop()
    }

    // region ContinuousRequester.Listener

    override fun onUpdate(data: List<Suggestion>?) {
        // Loading ends on every callback, but a null payload leaves the previous results in place.
        loading.value = false

        if (data == null) {
            return
        }

        recentSuggestions.clear()
        recentSuggestions.addAll(data)
        rebuildSuggestions()
    }

    override fun onError() {
        // The results are cleared without a rebuild, so the shown list changes only at the next
        // rebuild.
        loading.value = false
        recentSuggestions.clear()
    }

    // endregion

    // endregion


    // region Getters/Setters

    fun getSuggestions(): LiveData<SuggestionResult> {
        // Only the first call configures the loader with offline and the query types; later calls
        // return the same instance.
        resultsLiveData?.let {
            return it
        }

        val application = getApplication<Application>()
        val types = suggestQuery?.types
        // With no configured types, every Suggestion.Type is allowed.
        val availableTypes = types?.toList() ?: Suggestion.Type.values().toList()
        suggestionsSource = SuggestionsLoader(application, offline, availableTypes)

        val resultLiveData = CompositeLiveData<SuggestionResult>(application).apply {
            // Rebuild the list whenever the loaded suggestions change
            if (!skipRecent) {
                // With skipRecent the loader is not attached, so loaded recommendations never
                // trigger a rebuild.
                addSource(suggestionsSource) {
                    rebuildSuggestions()
                }
            }
        }
        resultLiveData.start()

        resultsLiveData = resultLiveData
        return resultLiveData
    }

    fun getQueryValue(): String? {
        return query
    }

    fun updateQuery(query: String) {
        this.query = query

        when {
            query.isEmpty() -> {
                clearSuggestions()
                loading.value = false
            }

            else -> {
                // Rebuilt at once, so the query item shows the new text while the previous
                // type-ahead results are still in use.
                rebuildSuggestions()

                if (directMode) {
                    return
                }

                // Starting from the configured query carries its other settings over; the fixed
                // seven types apply only when none are configured.
                val builder = suggestQuery?.newBuilder() ?: SuggestQuery.builder()

                val types = suggestQuery?.types
                if (types.isNullOrEmpty()) {
                    val requestedTypes = setOf(
                        Suggestion.Type.POI,
                        Suggestion.Type.HUT,
                        Suggestion.Type.LODGING,
                        Suggestion.Type.SKIRESORT,
                        Suggestion.Type.LOCATION,
                        Suggestion.Type.COORDINATE,
                        Suggestion.Type.REGION
                    )
                    builder.types(requestedTypes)
                }

                builder.query(query.trim())
                builder.count(10)

                val latitude = suggestQuery?.latitude
                val longitude = suggestQuery?.longitude
                // Coordinates from suggestQuery are used when both are present and not NaN;
                // otherwise the last known device location is used, which may be null.
                val location =
                    if (latitude != null && !latitude.isNaN() && longitude != null && !longitude.isNaN()) {
                        ApiLocation(latitude, longitude)
                    } else {
                        LastLocationProvider.getLastLocation(getApplication())?.toApiLocation()
                    }

                // The search is centred on a location with radius 20_000 only when a valid
                // location exists.
                val requestStarted = if (location != null && location.isValid) {
                    typeAhead.query(
                        builder.location(location.latitude, location.longitude)
                            .radius(20_000)
                            .build(),
                        this
                    )
                } else {
                    typeAhead.query(builder.build(), this)
                }

                // The requester reports whether a request started: if none did, the list is
                // cleared and loading stays false. Otherwise loading stays true until onUpdate or
                // onError.
                if (!requestStarted) {
                    clearSuggestions()
                    loading.value = false
                } else {
                    loading.value = true
                }
            }
        }
    }

    fun getLoadingState(): MutableLiveData<Boolean> {
        return loading
    }


    /**
     * Read by each updateQuery and rebuild, but it shapes the loader only if set before the first
     * getSuggestions.
     */
    fun setSuggestQuery(query: SuggestQuery?) {
        suggestQuery = query
    }

    fun setDirectMode(isDirectMode: Boolean) {
        directMode = isDirectMode
    }

    fun setSkipRecent(skipRecent: Boolean) {
        this.skipRecent = skipRecent
    }

    fun setOffline(isOffline: Boolean) {
        offline = isOffline
    }

    // endregion

    companion object {
        /**
         * Comparator for a suggestion order based on the section:
         * - Search
         * - Tours, POIs, regions and locations
         * - Everything else
         */
        private val SUGGESTION_ORDER = Comparator<Suggestion> { first, second ->
            sectionOf(first).compareTo(sectionOf(second))
        }

        /**
         * SEARCH maps to -1 and the listed place and tour types to 0; any other type sorts last
         * with 1.
         */
        private fun sectionOf(suggestion: Suggestion): Int {
            return when (suggestion.type) {
                Suggestion.Type.SEARCH -> -1
                Suggestion.Type.TOUR -> 0
                Suggestion.Type.POI -> 0
                Suggestion.Type.REGION -> 0
                Suggestion.Type.LODGING -> 0
                Suggestion.Type.SKIRESORT -> 0
                Suggestion.Type.HUT -> 0
                Suggestion.Type.LOCATION -> 0
                Suggestion.Type.COORDINATE -> 0
                else -> 1
            }
        }
    }
}
