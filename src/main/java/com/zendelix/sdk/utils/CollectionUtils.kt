package com.zendelix.sdk.utils

/**
 * Small list helpers of the SDK.
 */
public object CollectionUtils {

    /** A mutable list holding just [item]. */
    @JvmStatic
    public fun <T> wrap(item: T): MutableList<T> = mutableListOf(item)

    /** The list in consecutive parts of at most [size] items, e.g. 25 ids by 10 give 10, 10 and 5. */
    @JvmStatic
    public fun <T> splitBy(list: List<T>, size: Int): List<List<T>> = list.chunked(size)
}
