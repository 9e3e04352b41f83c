/*
 * Pages what the device keeps offline, steered by two flags. loadOois uses only offlineContents.
 * loadSnippets prefers offlineMaps and otherwise falls back to the saved contents. Every path
 * builds an id request and cuts it to the count with limited. A chained pager then loads each page
 * of ids, either by id from the contents module or from an in-memory map of offline-map snippets.
 */
package datasource

import android.os.Parcel
import android.os.Parcelable
import app.nearby.OoiDataSource
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.offlinemap.OfflineMap
import com.zendelix.sdk.objects.ooi.snippet.OfflineMapSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.paging.Pager
import com.zendelix.sdk.transform

/**
 * What the user keeps on the device: with [offlineContents] the contents saved with their offline
 * maps, with [offlineMaps] the offline maps themselves (as offline-map snippets).
 */
class UserOoiDataSource : OoiDataSource {

    private val offlineContents: Boolean
    private val offlineMaps: Boolean

    constructor(offlineContents: Boolean, offlineMaps: Boolean) : super() {
        this.offlineContents = offlineContents
        this.offlineMaps = offlineMaps
    }

    private constructor(inParcel: Parcel) : super(inParcel) {
        // Reads both flags in the same order that writeToParcel writes them, with 1 meaning true.
        offlineContents = inParcel.readInt() == 1
        offlineMaps = inParcel.readInt() == 1
    }

    /**
     * The same kind is returned for every combination of flags.
     */
    override val kind: DataSourceKind get() = DataSourceKind.OFFLINE_MAPS

    private fun heldMaps(oa: OAX): BaseRequest<List<OfflineMap>> = RepositoryManager.instance(oa.context).offlineMaps.loadOfflineMaps()

    override fun loadOois(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiDetailed>>) {
        // Without offlineContents the id list is empty, so the pager yields no contents.
        val ids = if (offlineContents) contentIds(oa) else oa.util().block<List<String>> { emptyList() }
        listener.onResult(RequestFactory.createChainedPagerRequest(limited(ids, count)) { oa.contents().loadOois(it, options) }.pager(0))
    }

    override fun loadSnippets(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiSnippet>>) {
        // offlineMaps wins here: with both flags set, the snippets show only the maps, while
        // loadOois still lists the saved contents.
        if (offlineMaps) {
            val maps = heldMaps(oa).transform { held -> held.map { mapSnippet(it) } }
            // Filled as a side effect when the id request runs, and read by the page loader below,
            // so a page only finds snippets once the ids have been fetched. Trimming by limited
            // happens afterwards, so this map holds every held map, not just the first count.
            val byId = mutableMapOf<String, OoiSnippet>()
            val ids = maps.transform { snippets -> snippets.onEach { byId[it.id] = it }.map { it.id } }
            listener.onResult(RequestFactory.createChainedPagerRequest(limited(ids, count)) { wanted ->
                oa.util().block<List<OoiSnippet>> { wanted.mapNotNull { byId[it] } }
            }.pager(0))
        } else {
            val ids = if (offlineContents) contentIds(oa) else oa.util().block<List<String>> { emptyList() }
            listener.onResult(RequestFactory.createChainedPagerRequest(limited(ids, count)) { oa.contents().loadOoiSnippets(it, options) }.pager(0))
        }
    }

    private fun contentIds(oa: OAX): BaseRequest<List<String>> = oa.util().block<List<String>> {
        val repository = RepositoryManager.instance(oa.context).offlineMaps
        // Runs synchronously inside the block. It loads the held maps, then the id collection of
        // those maps. A null at either step gives an empty id list.
        repository.loadOfflineIdCollection(repository.loadOfflineMaps().sync().orEmpty()).sync()?.ooiIds?.toList().orEmpty()
    }

    /**
     * The map's id serves as both the snippet id and the local map id, so lookups in byId match
     * the map data.
     */
    private fun mapSnippet(map: OfflineMap): OoiSnippet = OtherSnippet.builder(OtherSnippetData.Type.OFFLINE_MAP)
        .id(map.id)
        .title(map.title)
        .data(OfflineMapSnippetData.builder().offlineMap(map).localOfflineMapId(map.id).build())
        .build()

    private fun limited(ids: BaseRequest<List<String>>, count: Int): BaseRequest<List<String>> {
        // Example: count 5 over 12 ids keeps the first 5, and count 0 keeps none. Count -1 falls
        // back to maxCount, and a negative limit keeps every id.
        val limit = if (count != -1) count else maxCount
        return if (limit < 0) ids else ids.transform { it.take(limit) }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The write order must match the parcel constructor's read order.
        dest.writeInt(if (offlineContents) 1 else 0)
        dest.writeInt(if (offlineMaps) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserOoiDataSource> = object : Parcelable.Creator<UserOoiDataSource> {
            override fun createFromParcel(source: Parcel): UserOoiDataSource {
                source.readInt()
                return UserOoiDataSource(source)
            }

            override fun newArray(size: Int): Array<UserOoiDataSource?> = arrayOfNulls(size)
        }
    }
}
