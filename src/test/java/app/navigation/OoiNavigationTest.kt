/*
 * Checks that OoiNavigation.openList, given a BaseFragment placed in the test activity, passes the
 * list fragment to the host activity, which records it in opened.
 */
package app.navigation

import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class OoiNavigationTest {

    @Test
    fun listOpensThroughTheHostsNavigation() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val widget = BaseFragment()
        activity.supportFragmentManager.beginTransaction().add(widget, "widget").commitNow()
        val list = AppFragment()

        OoiNavigation.openList(widget, list)

        // Exactly one fragment, the given list, must have been opened.
        assertEquals(listOf(list), activity.opened)
    }
}
