/*
 * Pages the community contents that a content query finds. findIds asks the community module for
 * the matching ids. The query base then cuts them to the count and loads each page by id from the
 * contents module.
 */
package datasource

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.community.query.content.ContentQuery
import com.zendelix.sdk.transform

/** The community contents of a content query (tours, tracks, comments… of an author or region). */
class ContentDataSource : QueryDataSource<ContentQuery> {

    constructor(query: ContentQuery) : super(query)

    private constructor(inParcel: Parcel) : super(inParcel)

    override val kind: DataSourceKind get() = DataSourceKind.QUERY

    override fun findIds(oa: OAX, options: CachingOptions): BaseRequest<List<String>> =
        oa.community().loadIds(query, options).transform { it.ids }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContentDataSource> = object : Parcelable.Creator<ContentDataSource> {
            override fun createFromParcel(source: Parcel): ContentDataSource {
                // The leading int is discarded before the constructor chain reads the parcel's
                // fields.
                source.readInt()
                return ContentDataSource(source)
            }

            override fun newArray(size: Int): Array<ContentDataSource?> = arrayOfNulls(size)
        }
    }
}
