package app.detail

import android.app.Application
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.objects.search.Suggestion

/**
 * The suggestions that the search offers before anything is typed: the server's suggestions of
 * the given types for an empty text. Offline there are none.
 */
class SuggestionsLoader(
    application: Application,
    private val offline: Boolean = false,
    private val types: List<Suggestion.Type> = Suggestion.Type.values().toList()
) : SyncLiveData<List<Suggestion>>(application) {

    override fun requestSync() {
        if (offline) {
            value = emptyList()
            return
        }
        api.search().suggest(SuggestQuery.builder().types(types).build()).async { value = it.orEmpty() }
    }
}
