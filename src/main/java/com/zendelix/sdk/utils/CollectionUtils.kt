package com.zendelix.sdk.utils

import com.zendelix.sdk.objects.Identifiable

/**
 * Small collection helpers of the SDK. The set operations keep the order of their first argument.
 */
public object CollectionUtils {

    /** A mutable list holding just [item]. */
    @JvmStatic
    public fun <T> wrap(item: T): MutableList<T> = mutableListOf(item)

    /** A mutable set holding just [item]. */
    @JvmStatic
    public fun <T> wrapInSet(item: T): MutableSet<T> = linkedSetOf(item)

    /** An unmodifiable copy of the list; null gives an empty list. */
    @JvmStatic
    public fun <T> safeCopy(list: List<T>?): List<T> = list?.toList() ?: emptyList()

    /** The set, or an empty one for null. */
    @JvmStatic
    public fun <T> safe(set: Set<T>?): Set<T> = set ?: emptySet()

    /** Removes the null entries of [list] in place. */
    @JvmStatic
    public fun <T> removeNulls(list: MutableList<T?>) {
        list.removeAll { it == null }
    }

    /** The ids of the objects, in their order; null gives an empty list. */
    @JvmStatic
    public fun asIdList(items: Collection<Identifiable>?): List<String> = items.orEmpty().map { it.id }

    @JvmStatic
    public fun asIdSet(items: Collection<Identifiable>?): Set<String> = items.orEmpty().mapTo(LinkedHashSet()) { it.id }

    /** The items of [a] that are not in [b]. */
    @JvmStatic
    public fun <T> subtraction(a: Collection<T>, b: Collection<T>): MutableSet<T> = LinkedHashSet(a).apply { removeAll(b.toSet()) }

    /** The items of [a] that are also in [b]. */
    @JvmStatic
    public fun <T> intersection(a: Collection<T>, b: Collection<T>): MutableSet<T> = LinkedHashSet(a).apply { retainAll(b.toSet()) }

    @JvmStatic
    public fun <T> union(a: Collection<T>, b: Collection<T>): MutableSet<T> = LinkedHashSet(a).apply { addAll(b) }

    /** The list in consecutive parts of at most [size] items, e.g. 25 ids by 10 give 10, 10 and 5. */
    @JvmStatic
    public fun <T> splitBy(list: List<T>, size: Int): List<List<T>> = list.chunked(size)
}
