package repository

import android.content.Context
import com.zendelix.sdk.api.sync.query.RepositoryQuery

/**
 * The lists of the user's own contents that the menu opened in the map search (their repository
 * queries), the latest first, for the app's run.
 */
class MenuRepository private constructor() {

    private val recorded = ArrayDeque<RepositoryQuery>()

    /** Notes that [query]'s list was shown; a list shown again moves to the front. */
    @Synchronized
    fun record(query: RepositoryQuery) {
        recorded.remove(query)
        recorded.addFirst(query)
        while (recorded.size > MAX_RECORDED) recorded.removeLast()
    }

    companion object {
        private const val MAX_RECORDED = 10
        private val instance = MenuRepository()

        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun getInstance(context: Context): MenuRepository = instance
    }
}
