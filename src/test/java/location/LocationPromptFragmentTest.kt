package location

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.util.Pair
import androidx.fragment.app.DialogFragment
import app.navigation.LoginSource
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationPromptFragmentTest {

    /** A host that records which screen it is asked to select with which intent. */
    class Host : AppCompatActivity(), BaseFragment.FragmentActionHandler {
        val selected = mutableListOf<kotlin.Pair<LoginSource, String?>>()

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        override fun selectLoginSource(loginSource: LoginSource, intent: Intent?): Boolean {
            selected += loginSource to intent?.action
            return true
        }

        override val currentFragment: AppFragment? get() = null
        override val loginSource: LoginSource? get() = null
        override fun openFragment(fragment: AppFragment?, sharedElements: List<Pair<View, String>>?) = Unit
        override fun openFragmentWithIntent(fragment: AppFragment?, intent: Intent?, sharedElements: List<Pair<View, String>>?) = Unit
        override fun openFragmentWithTag(fragment: AppFragment?, tag: String?, intent: Intent?, sharedElements: List<Pair<View, String>>?) = Unit
        override fun popFragment(toTag: String?) = Unit
        override fun navigateBack() = Unit
        override fun closeActivity() = Unit
        override fun openLoginSource(source: LoginSource) = false
        override fun openLoginSourceWithIntent(source: LoginSource, intent: Intent?) = false
        override fun navigateToLoginSource(loginSource: LoginSource) = false
        override fun hasLoginSource(source: LoginSource) = true
        override fun openDrawer() = Unit
        override fun startActionMode(callback: ActionMode.Callback): ActionMode? = null
        override fun showDialog(dialog: DialogFragment, tag: String?) = Unit
    }

    @Test
    fun declinedPromptStillStartsTheSearchOfTheVisibleAreaOnTheTargetScreen() {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        LocationPromptFragment.newInstance(LoginSource.SEARCH).show(activity.supportFragmentManager, "prompt")
        shadowOf(Looper.getMainLooper()).idle()
        val prompt = activity.supportFragmentManager.findFragmentByTag("prompt") as LocationPromptFragment

        (prompt.dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(LoginSource.SEARCH to "com.zendelix.showcase.ACTION_TRIGGER_BBOX_SEARCH"), activity.selected)
        assertNull(activity.supportFragmentManager.findFragmentByTag("prompt"))
    }
}
