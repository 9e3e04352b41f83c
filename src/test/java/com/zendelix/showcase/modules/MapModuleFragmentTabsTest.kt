package com.zendelix.showcase.modules

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The detail page's tab switching: which tab is selected and when the page hears of a change. */
class MapModuleFragmentTabsTest {

    private val details = MapModuleFragment.TabItem(0, 0, "item_details")
    private val map = MapModuleFragment.TabItem(0, 0, "navigation_item_map")

    @Test
    fun selectingATabTellsTheListenerOnceWithThePreviousTab() {
        val controller = MapModuleFragment.TabLayoutController(null, listOf(details, map))
        val heard = mutableListOf<Triple<String, String?, Boolean>>()
        controller.select("item_details", false)
        controller.listener = MapModuleFragment.OnTabSelectedListener { new, old, user -> heard += Triple(new, old, user) }

        controller.select("navigation_item_map", true)
        controller.select("navigation_item_map", true) // already selected: no second call
        controller.select("unknown_tab", true) // not a tab of the page: selection stays

        assertEquals(listOf(Triple("navigation_item_map", "item_details", true)), heard)
        assertTrue(controller.isSelected("navigation_item_map"))
    }
}
