package com.zendelix.showcase.modules

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.util.Pair
import androidx.fragment.app.DialogFragment
import app.navigation.LoginSource
import com.zendelix.navigation.R
import com.zendelix.sdk.OA
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The detail page of a seeded tour loads it from the server and shows its title. */
@RunWith(RobolectricTestRunner::class)
class OoiDetailFragmentTest {

    class HostActivity : AppCompatActivity(), BaseFragment.FragmentActionHandler {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
        override fun openFragment(fragment: AppFragment?, sharedElements: List<Pair<View, String>>?) = Unit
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

    private val server = ApiServerStandIn()

    @Before
    fun setUp() {
        System.setProperty("sdk.api_server", server.start(0))
        OA.sharedConfiguration = null
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("sdk.api_server")
    }

    @Test
    fun detailPageShowsTheSeededToursTitle() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val detail = OoiDetailFragment.fromType("t1", OoiType.TOUR)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()

        val end = System.currentTimeMillis() + 30_000
        while (!showsText(detail.requireView(), "Valley ridge loop") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(showsText(detail.requireView(), "Valley ridge loop"))
    }

    private fun showsText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { showsText(view.getChildAt(it), text) }
        else -> false
    }
}
