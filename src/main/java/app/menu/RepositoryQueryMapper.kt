package app.menu

import android.content.Context
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import location.LastLocationProvider
import util.SingletonHolder

/**
 * Shapes the queries of the user's own content for the lists of the user's page: while the app
 * may read the position, the nearest content comes first (the sync engine sorts "nearby" around
 * the configured location source); otherwise the store's order (newest change first) stays.
 */
class RepositoryQueryMapper private constructor(private val context: Context) {

    fun map(query: RepositoryQuery): RepositoryQuery {
        if (!LastLocationProvider.hasPermission(context)) return query
        val filter = (query.mFilterQuery as? FilterQueryX)?.newBuilder() ?: FilterQueryX.builder()
        return query.newBuilder().filterQuery(filter.set(SORTED_BY, NEARBY).build()).build()
    }

    companion object : SingletonHolder<RepositoryQueryMapper, Context>({ RepositoryQueryMapper(it.applicationContext) }) {
        private const val SORTED_BY = "sortedBy"
        private const val NEARBY = "nearby"
    }
}
