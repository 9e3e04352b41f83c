package com.zendelix.sdk.paging

import com.zendelix.sdk.api.IdListResponse

/**
 * Gives both the blocks of ids and their objects.
 */
public interface IdDataProvider<T> : Pager.DataProvider<T>, Pager.IdProvider<IdListResponse>
