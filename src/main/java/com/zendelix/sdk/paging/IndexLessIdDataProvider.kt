package com.zendelix.sdk.paging

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.IdDataListResponse
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.transform

/**
 * Gives blocks of objects with their ids, each continuing after the object with the id
 * startingId (null: from the start), for lists that are paged by id rather than by index.
 */
public fun interface IndexLessIdDataProvider<T : Identifiable> : Pager.DataProvider<T>, Pager.IdProvider<IdListResponse> {

    public fun provideRequest(limit: Int, startingId: String?): BaseRequest<IdDataListResponse<T>>

    /** The first block; later blocks are asked for by id ([Pager] does). */
    override fun provideRequest(maxCount: Int, position: Int): BaseRequest<IdListResponse> =
        provideRequest(maxCount, null).transform { it }

    /** The objects of these ids from the first block. */
    override fun provideRequest(ids: List<String>): BaseRequest<List<T>> =
        provideRequest(ids.size, null).transform { answer -> answer.items.filter { it.id in ids } }
}
