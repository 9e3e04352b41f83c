/*
 * Describes one block of a paged id list and where it sits in the whole list; Simple stores its
 * four values as given, without checks.
 */
package com.zendelix.sdk.api

/**
 * One block of ids with the paging counts.
 */
public interface IdListResponse {
    public val ids: List<String>
    public val totalCount: Int
    public val startIndex: Int
    public val remaining: Int

    public class Simple(
        override val ids: List<String>,
        override val totalCount: Int,
        override val startIndex: Int,
        override val remaining: Int,
    ) : IdListResponse
}
