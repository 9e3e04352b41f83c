/*
 * Loads the user's stored contents for a repository query. The query's class picks the repository
 * type, the repository gives the matching ids, and a chained pager loads each page's objects from
 * the store. A My Map query is handed to a BasketOoiDataSource of the My Map basket instead, and a
 * query with no known type gets an empty pager. The parcel holds the query's class name and its
 * fields in a fixed order, and readQuery rebuilds the query by reflection on that class.
 */
package app.nearby

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.Block
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.*
import com.zendelix.sdk.api.sync.store.objects.SyncObject
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.paging.Pager

/**
 * The user's own contents of one repository (tours, tracks, My Map, offline maps, ...) that a
 * repository query selects, loaded from the local store.
 */
class RepositoryQueryOoiDataSource : OoiDataSource {

    val repositoryQuery: RepositoryQuery

    constructor(repositoryQuery: RepositoryQuery) : super() {
        this.repositoryQuery = repositoryQuery
    }

    /**
     * Reached from CREATOR after the kind ordinal was skipped; super reads the max count, then
     * readQuery takes the rest of the parcel.
     */
    private constructor(inParcel: Parcel) : super(inParcel) {
        repositoryQuery = readQuery(inParcel)
    }

    override val kind: DataSourceKind get() = DataSourceKind.REPOSITORY_QUERY

    /** The repository the query runs on, by the kind of query; null for a plain query. */
    val type: Repository.Type?
        get() = when (repositoryQuery) {
            is ToursRepositoryQuery -> Repository.Type.TOURS
            is TracksRepositoryQuery -> Repository.Type.TRACKS
            is PoisRepositoryQuery -> Repository.Type.POIS
            is FacilitiesRepositoryQuery -> Repository.Type.FACILITIES
            is ConditionsRepositoryQuery -> Repository.Type.CONDITIONS
            is CommentsRepositoryQuery -> Repository.Type.COMMENTS
            is ImagesRepositoryQuery -> Repository.Type.IMAGES
            is BasketsRepositoryQuery -> Repository.Type.BASKETS
            is MyMapRepositoryQuery -> Repository.Type.MY_MAP
            is TasksRepositoryQuery -> Repository.Type.TASKS
            is ChallengesRepositoryQuery -> Repository.Type.CHALLENGES
            is SocialGroupsRepositoryQuery -> Repository.Type.SOCIAL_GROUPS
            is TeamActivitiesRepositoryQuery -> Repository.Type.TEAM_ACTIVITIES
            is PurchasesRepositoryQuery -> Repository.Type.PURCHASES
            is BuddyBeaconRepositoryQuery -> Repository.Type.BUDDY_BEACON
            else -> null
        }

    /** My Map is kept as a basket (what its list shows is written back to the My Map basket): its list is that basket's contents. */
    private val myMapBasket get() = BasketOoiDataSource(BasketsRepository.BasketId.MY_MAP.localId).takeIf { type == Repository.Type.MY_MAP }

    /**
     * The basket's loadOois returns Unit, which is not null, so loadItems runs only when
     * myMapBasket is null, that is, for every query but My Map.
     */
    override fun loadOois(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiDetailed>>) =
        myMapBasket?.loadOois(oa, pageSize, count, options, listener) ?: loadItems(oa, count, options, listener)

    override fun loadSnippets(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiSnippet>>) =
        myMapBasket?.loadSnippets(oa, pageSize, count, options, listener) ?: loadItems(oa, count, options, listener)

    /** Queries the ids in the local repository, then pages over the stored objects of that kind. */
    private inline fun <reified T : Identifiable> loadItems(oa: OAX, count: Int, options: CachingOptions, listener: ResultListener<Pager<T>>) {
        // type is null for a plain RepositoryQuery or any class the when does not list, so such a
        // query never reaches a repository.
        val repository = type?.let { RepositoryManager.instance(oa.context).getRepository(it) }
        if (repository == null) {
            // Even without a repository the listener gets a pager, over an empty id list and a
            // provider that yields no objects.
            listener.onResult(RequestFactory.createChainedPagerRequest(0, Pager.DataProvider<T> { oa.util().block(Block { emptyList<T>() }) }, Pager.createIdProvider(emptyList())).pager(0))
            return
        }
        // Here the listener is answered from the async callback, after the ids arrive. Objects
        // missing from the store or not of type T are dropped from their page, so a page can be
        // shorter than its ids.
        repository.loadIds(repositoryQuery, options).async { ids ->
            val data = Pager.DataProvider<T> { pageIds ->
                oa.util().block(Block { pageIds.mapNotNull { id -> repository.load(id)?.sync() as? T } })
            }
            // Count 20 gives 20; count -1 with maxCount 50 gives 50; both -1 pass -1 on.
            val limit = if (count != -1) count else maxCount
            // A null id result gives an empty id list.
            listener.onResult(RequestFactory.createChainedPagerRequest(limit, data, Pager.createIdProvider(ids?.ids.orEmpty())).pager(0))
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The class name lets readQuery call that same subclass's builder(); every field below
        // must be read back in exactly this order.
        dest.writeString(repositoryQuery.javaClass.name)
        dest.writeInt(repositoryQuery.mCount)
        dest.writeInt(repositoryQuery.mStartIndex)
        dest.writeInt(if (repositoryQuery.mUseBackendIds) 1 else 0)
        dest.writeInt(if (repositoryQuery.mGenerateSuggestions) 1 else 0)
        AdsSnippetsDataSource.writeFilterQuery(dest, repositoryQuery.mFilterQuery)
        dest.writeStringList(repositoryQuery.mExcludeIds.toList())
        dest.writeString(repositoryQuery.mParentId)
        dest.writeStringList(repositoryQuery.mSyncStates.map { it.name })
        // Both label lists are written for every query, empty unless it is a tours query, so the
        // parcel layout never depends on the class.
        dest.writeStringList((repositoryQuery as? ToursRepositoryQuery)?.mNotHavingLabels?.map { it.name }.orEmpty())
        dest.writeStringList((repositoryQuery as? ToursRepositoryQuery)?.mHavingLabels?.map { it.name }.orEmpty())
    }

    companion object {
        /** Rebuilds the query through the static builder() of its class. */
        @Suppress("UNCHECKED_CAST")
        private fun readQuery(source: Parcel): RepositoryQuery {
            // A null class name falls back to RepositoryQuery itself. Class.forName and getMethod
            // throw if the class is unknown or has no builder().
            val queryClass = Class.forName(source.readString() ?: RepositoryQuery::class.java.name)
            val builder = queryClass.getMethod("builder").invoke(null) as RepositoryQuery.Builder<*, *>
            builder.count(source.readInt())
            builder.startIndex(source.readInt())
            builder.useBackendIds(source.readInt() == 1)
            builder.generateSuggestions(source.readInt() == 1)
            builder.filterQuery(AdsSnippetsDataSource.readFilterQuery(source))
            // A list written as null reads back as null; orEmpty turns it into an empty list.
            builder.excludeIds(source.createStringArrayList().orEmpty())
            builder.parentId(source.readString())
            // valueOf throws on a name that is no SyncObject.State.
            builder.syncStates(source.createStringArrayList().orEmpty().map { SyncObject.State.valueOf(it) })
            // labels holds the not-having labels, which are written first. Both lists are read for
            // every class to stay in step with the parcel, and they are applied only to a tours
            // builder.
            val labels = source.createStringArrayList().orEmpty()
            val havingLabels = source.createStringArrayList().orEmpty()
            if (builder is ToursRepositoryQuery.Builder) {
                labels.forEach { builder.notHavingLabel(Label.valueOf(it)) }
                havingLabels.forEach { builder.havingLabel(Label.valueOf(it)) }
            }
            return builder.build()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<RepositoryQueryOoiDataSource> = object : Parcelable.Creator<RepositoryQueryOoiDataSource> {
            override fun createFromParcel(source: Parcel): RepositoryQueryOoiDataSource {
                // Skips the kind ordinal; the constructor's super call then reads the max count.
                source.readInt()
                return RepositoryQueryOoiDataSource(source)
            }

            override fun newArray(size: Int): Array<RepositoryQueryOoiDataSource?> = arrayOfNulls(size)
        }
    }
}
