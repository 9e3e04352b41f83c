package app.navigation

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.util.Pair
import androidx.fragment.app.DialogFragment
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OoiNavigationTest {

    /** A host that records what it is asked to open. */
    class HostActivity : AppCompatActivity(), BaseFragment.FragmentActionHandler {
        val opened = mutableListOf<AppFragment?>()

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        override fun openFragment(fragment: AppFragment?, sharedElements: List<Pair<View, String>>?) {
            opened += fragment
        }

        override val currentFragment: AppFragment? get() = null
        override val loginSource: LoginSource? get() = null
        override fun openFragmentWithIntent(fragment: AppFragment?, intent: Intent?, sharedElements: List<Pair<View, String>>?) = Unit
        override fun openFragmentWithTag(fragment: AppFragment?, tag: String?, intent: Intent?, sharedElements: List<Pair<View, String>>?) = Unit
        override fun popFragment(toTag: String?) = Unit
        override fun navigateBack() = Unit
        override fun closeActivity() = Unit
        override fun openLoginSource(source: LoginSource) = false
        override fun openLoginSourceWithIntent(source: LoginSource, intent: Intent?) = false
        override fun selectLoginSource(loginSource: LoginSource, intent: Intent?) = false
        override fun navigateToLoginSource(loginSource: LoginSource) = false
        override fun hasLoginSource(source: LoginSource) = false
        override fun openDrawer() = Unit
        override fun startActionMode(callback: ActionMode.Callback): ActionMode? = null
        override fun showDialog(dialog: DialogFragment, tag: String?) = Unit
    }

    @Test
    fun listOpensThroughTheHostsNavigation() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val widget = BaseFragment()
        activity.supportFragmentManager.beginTransaction().add(widget, "widget").commitNow()
        val list = AppFragment()

        OoiNavigation.openList(widget, list)

        assertEquals(listOf(list), activity.opened)
    }
}
