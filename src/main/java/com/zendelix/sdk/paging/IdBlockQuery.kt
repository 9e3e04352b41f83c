package com.zendelix.sdk.paging

/**
 * A query that can be asked for one block of its ids.
 */
public interface IdBlockQuery<Q> {
    /** The number of results over all blocks; -1 for all. */
    public val count: Int

    public fun newBlockQuery(count: Int, startIndex: Int): Q
}
