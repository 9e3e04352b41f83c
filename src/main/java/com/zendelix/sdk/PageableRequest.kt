package com.zendelix.sdk

import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.paging.Pager

/**
 * A request for a list that can also be loaded page by page.
 */
public interface PageableRequest<T : Identifiable> : BaseRequest<List<T>> {

    /** A new pager whose first page starts at [startOffset]. */
    public fun pager(startOffset: Int): Pager<T>
}
