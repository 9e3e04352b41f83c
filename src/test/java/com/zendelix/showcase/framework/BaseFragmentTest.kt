/*
 * Checks how BaseFragment fills a field marked with InjectField. A ChildFragment is attached under
 * a parent, and its listener field is compared by identity with the expected supplier: the parent
 * when it implements Listener, otherwise the host activity.
 */
package com.zendelix.showcase.framework

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {

    interface Listener

    /**
     * The host implements Listener, so it is the fallback when the parent does not.
     */
    class HostActivity : TestHost(), Listener

    class ListeningParent : BaseFragment(), Listener

    class ChildFragment : BaseFragment() {
        @BaseFragment.InjectField
        var listener: Listener? = null
    }

    /**
     * The parent is committed to the activity first and the child into the parent's child manager
     * second, both with commitNow, so the child is attached and filled before it is returned.
     */
    private fun childOf(parent: Fragment, activity: AppCompatActivity): ChildFragment {
        activity.supportFragmentManager.beginTransaction().add(parent, "parent").commitNow()
        val child = ChildFragment()
        parent.childFragmentManager.beginTransaction().add(child, "child").commitNow()
        return child
    }

    @Test
    fun injectedListenerIsTheParentsElseTheActivitys() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

        val parent = ListeningParent()
        assertSame(parent, childOf(parent, activity).listener)

        // A plain BaseFragment does not implement Listener, so the activity is expected.
        assertSame(activity, childOf(BaseFragment(), activity).listener)
    }
}
