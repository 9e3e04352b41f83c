package app.community.login

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.util.Pair
import androidx.fragment.app.DialogFragment
import app.navigation.LoginSource
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.BaseFragment
import org.robolectric.Shadows.shadowOf

/** An activity that records what the sign-in screens ask its navigation for. */
class SignInTestHost : AppCompatActivity(), BaseFragment.FragmentActionHandler {
    val opened = mutableListOf<AppFragment?>()
    val selected = mutableListOf<LoginSource>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }

    override fun openFragment(fragment: AppFragment?, sharedElements: List<Pair<View, String>>?) {
        opened += fragment
    }

    override val currentFragment: AppFragment? get() = null
    override val loginSource: LoginSource? get() = null
    override fun openFragmentWithIntent(fragment: AppFragment?, intent: Intent?, sharedElements: List<Pair<View, String>>?) = openFragment(fragment, sharedElements)
    override fun openFragmentWithTag(fragment: AppFragment?, tag: String?, intent: Intent?, sharedElements: List<Pair<View, String>>?) = openFragment(fragment, sharedElements)
    override fun popFragment(toTag: String?) = Unit
    override fun navigateBack() = Unit
    override fun closeActivity() = Unit
    override fun openLoginSource(source: LoginSource) = false
    override fun openLoginSourceWithIntent(source: LoginSource, intent: Intent?) = false
    override fun selectLoginSource(loginSource: LoginSource, intent: Intent?) = navigateToLoginSource(loginSource)
    override fun navigateToLoginSource(loginSource: LoginSource): Boolean { selected += loginSource; return true }
    override fun hasLoginSource(source: LoginSource) = true
    override fun openDrawer() = Unit
    override fun startActionMode(callback: ActionMode.Callback): ActionMode? = null
    override fun showDialog(dialog: DialogFragment, tag: String?) = dialog.show(supportFragmentManager, tag)

    companion object {
        /** Runs the main looper until [done] or a minute has passed (the SDK answers on its own threads). */
        fun idleUntil(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 60_000
            while (!done() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
    }
}
