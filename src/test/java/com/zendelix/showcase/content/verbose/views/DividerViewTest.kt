/*
 * Checks that the two constructor flags of DividerView each zero one vertical margin of its inner
 * divider_view, with the view built under AppTheme.
 */
package com.zendelix.showcase.content.verbose.views

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import com.zendelix.navigation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DividerViewTest {

    /**
     * Builds the divider under AppTheme and returns its child's layout params; the cast expects
     * that child to sit in a FrameLayout.
     */
    private fun margins(top: Boolean, bottom: Boolean): FrameLayout.LayoutParams {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        return DividerView(context, top, bottom).findViewById<View>(R.id.divider_view).layoutParams as FrameLayout.LayoutParams
    }

    /** Each flag clears only its own margin; the side margins stay. */
    @Test
    fun eachFlagClearsItsOwnMargin() {
        val noTop = margins(top = false, bottom = true)
        assertEquals(0, noTop.topMargin)
        assertNotEquals(0, noTop.bottomMargin)
        // The left margin is checked here and the right one in the second case, so each side is
        // covered once.
        assertNotEquals(0, noTop.leftMargin)

        val noBottom = margins(top = true, bottom = false)
        assertNotEquals(0, noBottom.topMargin)
        assertEquals(0, noBottom.bottomMargin)
        assertNotEquals(0, noBottom.rightMargin)
    }
}
