/*
 * Pages the baskets of one project selection. findIds hands back the basket id request unchanged.
 * The query base then trims those ids to the count and loads the baskets by id.
 */
package datasource

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.project.ProjectBasketsQuery

/** The project's lists (baskets) of one selection, e.g. the recommended ones. */
class ProjectBasketsDataSource : QueryDataSource<ProjectBasketsQuery> {

    constructor(query: ProjectBasketsQuery) : super(query)

    private constructor(inParcel: Parcel) : super(inParcel)

    override val kind: DataSourceKind get() = DataSourceKind.QUERY

    override fun findIds(oa: OAX, options: CachingOptions): BaseRequest<List<String>> =
        oa.projectX().loadBasketIds(query, options)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProjectBasketsDataSource> = object : Parcelable.Creator<ProjectBasketsDataSource> {
            override fun createFromParcel(source: Parcel): ProjectBasketsDataSource {
                // The leading int is discarded before the constructor chain reads the parcel.
                source.readInt()
                return ProjectBasketsDataSource(source)
            }

            override fun newArray(size: Int): Array<ProjectBasketsDataSource?> = arrayOfNulls(size)
        }
    }
}
