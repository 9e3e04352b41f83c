package com.zendelix.sdk.paging

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.chain
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.transform

/**
 * Loads a list page by page: each [next] asks [idProvider] for the next block of ids and
 * [dataProvider] for their objects (an [IndexLessIdDataProvider] gives both at once, continuing
 * after the last loaded object). Stops at [maxCount] (-1: no limit) or when the ids run out.
 */
public class Pager<T : Identifiable>(
    offset: Int,
    private val maxCount: Int,
    idRequestBlockSize: Int,
    dataRequestBlockSize: Int,
    private val dataProvider: DataProvider<T>,
    private val idProvider: IdProvider<*>,
) {
    /** Free room for the pager's users, e.g. flags of the load that made it. */
    public val contextData: MutableMap<String, Any?> = mutableMapOf()

    private val elements = mutableListOf<T>()
    private val blockSize = minOf(idRequestBlockSize, dataRequestBlockSize)
    private var position = offset
    private var exhausted = false

    /** The objects of all pages loaded so far. */
    public val allElements: List<T> get() = elements.toList()

    /** The number of results the server reports over all pages; -1 until a page was loaded. */
    public var totalCount: Int = -1
        private set

    public fun hasNext(): Boolean =
        !exhausted && (maxCount < 0 || position < maxCount) && (totalCount < 0 || position < totalCount)

    /** The request for the next page, or null after the last one. */
    public fun next(): BaseRequest<List<T>>? {
        if (!hasNext()) return null
        val count = if (maxCount < 0) blockSize else minOf(blockSize, maxCount - position)
        val page: BaseRequest<Pair<IdListResponse, List<T>>> = if (idProvider is IndexLessIdDataProvider<*>) {
            @Suppress("UNCHECKED_CAST")
            (idProvider as IndexLessIdDataProvider<T>).provideRequest(count, elements.lastOrNull()?.id)
                .transform { answer -> Pair<IdListResponse, List<T>>(answer, answer.items) }
        } else {
            @Suppress("UNCHECKED_CAST")
            (idProvider as IdProvider<IdListResponse>).provideRequest(count, position)
                .chain { ids ->
                    // An empty block has no objects to ask for.
                    if (ids.ids.isEmpty()) ResultRequest(Pair(ids, emptyList<T>()))
                    else dataProvider.provideRequest(ids.ids).transform { Pair(ids, it) }
                }
        }
        return page.transform { (ids, items) ->
            if (ids.totalCount >= 0) totalCount = ids.totalCount
            if (ids.ids.isEmpty()) exhausted = true
            position += ids.ids.size
            elements.addAll(items)
            items
        }
    }

    /** Gives the objects of a block of ids. */
    public fun interface DataProvider<T> {
        public fun provideRequest(ids: List<String>): BaseRequest<List<T>>
    }

    /** Gives a block of at most maxCount ids from position on. */
    public fun interface IdProvider<V : IdListResponse> {
        public fun provideRequest(maxCount: Int, position: Int): BaseRequest<V>
    }

    public companion object {
        /** Blocks of the ids that [idRequest] gives (it runs again for each block). */
        @JvmStatic
        public fun createIdProvider(idRequest: BaseRequest<List<String>>): IdProvider<IdListResponse> =
            IdProvider { maxCount, position -> idRequest.transform { ids -> block(ids, maxCount, position) } }

        @JvmStatic
        public fun createIdProvider(ids: List<String>): IdProvider<IdListResponse> =
            IdProvider { maxCount, position -> ResultRequest(block(ids, maxCount, position)) }

        private fun block(ids: List<String>, maxCount: Int, position: Int): IdListResponse {
            val block = ids.drop(position).take(maxCount)
            return IdListResponse.Simple(block, ids.size, position, ids.size - position - block.size)
        }
    }
}
