/*
 * Drives user type-ahead search. search builds a trimmed query and hands it to the requester with
 * this view model as listener; onUpdate or onError later settle the suggestion and loading values.
 * Loading is true from an accepted query until an answer or error arrives.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.search.UserSuggestQuery
import com.zendelix.sdk.objects.search.UserSuggestion
import com.zendelix.sdk.utils.ContinuousRequester
import com.zendelix.sdk.utils.UserTypeAheadRequester

class UserSuggestViewModel(application: Application) : AndroidViewModel(application),
    ContinuousRequester.Listener<List<UserSuggestion>?> {

    private val client = OAX(application)
    private val requester = UserTypeAheadRequester(client.search())
    private val suggestionsLiveData = MutableLiveData<List<UserSuggestion>?>()
    private val loadingLiveData = MutableLiveData<Boolean>().apply { value = false }

    override fun onCleared() {
        super.onCleared()
        requester.cancel()
    }

    fun getSuggestions(): LiveData<List<UserSuggestion>?> = suggestionsLiveData

    fun clearSuggestions() {
        requester.cancel()
        suggestionsLiveData.value = emptyList()
    }

    fun getLoading(): LiveData<Boolean> = loadingLiveData

    override fun onError() {
        loadingLiveData.value = false
        suggestionsLiveData.value = emptyList()
    }

    /**
     * Only an exact empty string takes this path. It cancels pending requests, shows an empty list
     * and sets loading to false. A query of spaces is trimmed afterwards and still sent.
     */
    fun search(query: String) {
        if (query.isEmpty()) {
            clearSuggestions()
            loadingLiveData.value = false
            return
        }

        val apiQuery = UserSuggestQuery.builder()
            .query(query.trim())
            .build()

        // When the requester declines the query, old suggestions are cleared and loading goes
        // false. When it accepts, loading stays true until onUpdate or onError.
        val hasSearched = requester.query(apiQuery, this)

        if (!hasSearched) {
            clearSuggestions()
        }

        loadingLiveData.value = hasSearched
    }

    /**
     * A null update stops loading but keeps the previous suggestions.
     */
    override fun onUpdate(items: List<UserSuggestion>?) {
        loadingLiveData.value = false
        items?.let {
            suggestionsLiveData.value = items
        }
    }

}
