/*
 * Checks that the launch count persists across LaunchCounter instances. It also checks that a
 * per-key shown flag hides a page until that key is reset, with each key independent of the
 * others.
 */
package com.zendelix.showcase.settings

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LaunchCounterTest {

    @Test
    fun pagesShowUntilMarkedAndAgainAfterReset() {
        val counter = LaunchCounter(RuntimeEnvironment.getApplication())
        counter.countLaunch()
        counter.countLaunch()
        // A fresh instance reads 2, so the count is kept in storage and not only in the counting
        // instance.
        assertEquals(2, LaunchCounter(RuntimeEnvironment.getApplication()).getLaunchCount())

        assertTrue(counter.shouldShow("memory_low_dialog"))
        counter.markShown("memory_low_dialog")
        assertFalse(counter.shouldShow("memory_low_dialog"))
        // Marking one key leaves other keys showable.
        assertTrue(counter.shouldShow("plans_first_open_dialog"))
        counter.reset("memory_low_dialog")
        assertTrue(counter.shouldShow("memory_low_dialog"))
        // No survey is configured in this app.
        assertFalse(counter.isSurveyDue(RuntimeEnvironment.getApplication()))
    }
}
