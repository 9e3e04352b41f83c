/*
 * Fetches type-ahead user suggestions and exposes them with a loading flag. search() sends a
 * trimmed query for up to 20 results to the requester, with this view model as listener. onUpdate
 * and onError write into suggestions, and userSuggestions forwards each list from there. Each
 * forwarded list also sets loading back to false. userSuggestions must be read once for those
 * results to reach observers and for loading to reset. onCleared cancels the requester and stops
 * the forwarding LiveData.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.detail.CompositeLiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.search.UserSuggestQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.utils.ContinuousRequester
import com.zendelix.sdk.utils.FollowingSuggestionTypeAheadRequester

/**
 * A view model for retrieving type-ahead user suggestions for a query.
 */
class FollowingSuggestionViewModel(application: Application) :
    AndroidViewModel(application), ContinuousRequester.Listener<List<OoiSnippet>> {

    /**
     * An [SyncLiveData] for loading user suggestions.
     */
    private var suggestionData: SyncLiveData<List<OoiSnippet>>? = null

    private val oax = OAX(application)
    private val requester = FollowingSuggestionTypeAheadRequester(oax.search())

    private var suggestions = MutableLiveData<List<OoiSnippet>>()
    val loading = MutableLiveData<Boolean>().apply { value = false }

    /**
     * Observable suggestions of the [search] method
     */
    val userSuggestions: LiveData<List<OoiSnippet>>
        get() {
            // The forwarding LiveData is built once and cached, so every observer shares one
            // instance.
            suggestionData?.let {
                return it
            }

            val newSuggestionLiveData = CompositeLiveData<List<OoiSnippet>>(getApplication())
                .apply {
                    // A null emission is skipped; any list, empty or not, is passed on and ends
                    // the loading state.
                    addSource(suggestions) { result ->
                        result ?: return@addSource

                        if (result.isEmpty()) {
                            value = emptyList()
                            loading.value = false
                        } else {
                            value = result
                            loading.value = false
                        }
                    }
                }

            // Cached before start() so a repeated read returns this started instance rather than
            // building another.
            suggestionData = newSuggestionLiveData
            newSuggestionLiveData.start()

            return newSuggestionLiveData
        }

    /**
     * Cancel the running request and clear all suggestions
     */
    private fun clearSuggestions() {
        requester.cancel()
        suggestions.value = emptyList()
    }

    /**
     * Request new suggestions for the given query
     */
    fun search(query: String) {
        if (query.isEmpty()) {
            clearSuggestions()
        } else {
            val suggestQuery = UserSuggestQuery.builder()
                .query(query.trim())
                .count(20)
                .build()
            // A false return means no request is running, so the list is cleared and loading stays
            // false.
            val response = requester.query(suggestQuery, this)

            if (!response) {
                clearSuggestions()
            }

            loading.value = response
        }
    }

    override fun onCleared() {
        super.onCleared()
        requester.cancel()
        suggestionData?.stop()
    }

    // ContinuousRequester.Listener

    override fun onUpdate(result: List<OoiSnippet>?) {
        // A null update is ignored, so the previous suggestions remain visible.
        result?.let { suggestions.value = it }
    }

    override fun onError() {
        // An empty list reaches observers and, through the forwarding source, resets loading to
        // false.
        suggestions.value = emptyList()
    }
}
