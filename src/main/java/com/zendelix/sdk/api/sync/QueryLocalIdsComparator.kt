package com.zendelix.sdk.api.sync

import com.zendelix.sdk.objects.filter.FilterSuggestion

/**
 * Compares the queryLeafs for active suggestions and by count
 */
internal object QueryLocalIdsComparator : Comparator<FilterSuggestion> {
    override fun compare(a: FilterSuggestion, b: FilterSuggestion): Int {
        return when {
            // Displays the active filter first
            a.isActive -> when {
                // Two active suggestions count as equal, so neither moves ahead of the other.
                b.isActive -> 0
                else -> -1
            }
            // An active suggestion always sorts before an inactive one.
            b.isActive -> 1
            // Otherwise, we compare each suggestion by count
            else -> -(a.count.toInt().compareTo(b.count.toInt()))
        }
    }
}
