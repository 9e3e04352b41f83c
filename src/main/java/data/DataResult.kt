package data

import com.zendelix.sdk.paging.Pager

/**
 * One state of a paged list: the pager that loads it, all items loaded so far, the latest page
 * and the error of the last load, if any.
 */
class DataResult<T>(
    val pager: Pager<*>?,
    val items: List<T>?,
    val latestItems: List<T>?,
    val error: Throwable? = null,
)
