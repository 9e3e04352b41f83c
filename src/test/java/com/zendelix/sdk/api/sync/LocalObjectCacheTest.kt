/*
 * Checks LocalObjectCache in two ways. An object cached under a timestamp is returned by load for
 * the same display option and replaced by a later cache call made under a newer timestamp. The
 * cache also holds no more than 1000 objects. Each test fills timestampMapping before calling
 * cache, so every cached id has an entry there.
 */
package com.zendelix.sdk.api.sync

import com.zendelix.sdk.api.contents.DisplayOption
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.TourSnippet
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalObjectCacheTest {
    private val cache = LocalObjectCache(RuntimeEnvironment.getApplication())
    private fun tour(id: String, title: String) = TourSnippet.builder().id(id).title(title).build()

    @Test
    fun returnsTheCachedObjectAndItsUpdateWhileTheTimestampHolds() {
        cache.timestampMapping["1"] = "2024-01-01T00:00:00.000Z"
        cache.cache(listOf(tour("1", "Hut")), DisplayOption.SNIPPET, null)
        assertEquals("Hut", cache.load<OoiSnippet>(mutableListOf("1"), DisplayOption.SNIPPET, null).single().title)

        // A newer timestamp is set before caching again, and the new title then replaces the old
        // one.
        cache.timestampMapping["1"] = "2024-02-01T00:00:00.000Z"
        cache.cache(listOf(tour("1", "New hut")), DisplayOption.SNIPPET, null)
        assertEquals("New hut", cache.load<OoiSnippet>(mutableListOf("1"), DisplayOption.SNIPPET, null).single().title)
        // Objects cached as SNIPPET are not returned for VERBOSE, so this load finds none.
        assertEquals(0, cache.load<OoiSnippet>(mutableListOf("1"), DisplayOption.VERBOSE, null).size)
    }

    @Test
    fun keepsAtMostAThousandObjects() {
        val ids = (1..1001).map { "$it" }
        ids.forEach { cache.timestampMapping[it] = "2024-01-01T00:00:00.000Z" }
        cache.cache(ids.map { tour(it, "Tour $it") }, DisplayOption.SNIPPET, null)
        // Of the 1001 tours cached, loading all their ids returns 1000.
        assertEquals(1000, cache.load<OoiSnippet>(ids.toMutableList(), DisplayOption.SNIPPET, null).size)
    }
}
