package search

import android.content.Context
import com.zendelix.sdk.api.filter.FilterQueryX

/** The filter of the current search session, shared by the app's search screens while the app runs. */
class SearchSessionManager private constructor() {

    private var filter: FilterQueryX = FilterQueryX.builder().build()

    fun getFilter(): FilterQueryX = filter

    fun setFilter(filter: FilterQueryX) {
        this.filter = filter
    }

    companion object {
        private val instance = SearchSessionManager()

        @JvmStatic
        fun getInstance(context: Context): SearchSessionManager = instance
    }
}
