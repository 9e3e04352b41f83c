/*
 * Pages the avalanche reports that a query selects. findIds fetches the report snippets and keeps
 * only their ids. The query base then trims those ids and loads the reports by id, as snippets or
 * as full objects.
 */
package datasource

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.avalanchereport.AvalancheReportQuery
import com.zendelix.sdk.transform

/** The avalanche reports of a query's regions. */
class AvalancheReportDataSource : QueryDataSource<AvalancheReportQuery> {

    constructor(query: AvalancheReportQuery) : super(query)

    private constructor(inParcel: Parcel) : super(inParcel)

    override val kind: DataSourceKind get() = DataSourceKind.QUERY

    override fun findIds(oa: OAX, options: CachingOptions): BaseRequest<List<String>> =
        oa.avalancheReport().loadAvalancheReportSnippets(query, options).transform { reports -> reports.map { it.id } }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AvalancheReportDataSource> = object : Parcelable.Creator<AvalancheReportDataSource> {
            override fun createFromParcel(source: Parcel): AvalancheReportDataSource {
                // The leading int is discarded before the constructor chain reads the rest of the
                // parcel.
                source.readInt()
                return AvalancheReportDataSource(source)
            }

            override fun newArray(size: Int): Array<AvalancheReportDataSource?> = arrayOfNulls(size)
        }
    }
}
