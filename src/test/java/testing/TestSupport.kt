package testing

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
import androidx.lifecycle.ViewModelProvider
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.navigation.LoginSource
import com.zendelix.navigation.R
import com.zendelix.sdk.OA
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.stubs.apiserver.ApiServerStandIn
import deeplink.UserSession
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** The API server stand-in for one test, on a free port, signed out, with the SDK, the view model factory and the local broadcasts set up afresh. */
class ApiServerRule : ExternalResource() {
    val server = ApiServerStandIn()

    override fun before() {
        System.setProperty("sdk.api_server", server.start(0))
        OA.sharedConfiguration = null
        UserSession.user = null
        // The library's view model factory keeps the application of the first test that asked for
        // it; each test's screens are to get their own (and so their own repositories).
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Likewise the local broadcasts: an earlier test's receivers are not to hear this test's.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    override fun after() {
        server.close()
        System.clearProperty("sdk.api_server")
    }
}

/** Runs the main looper until [condition] holds or 30 s have passed (the SDK answers on its own threads). */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue(condition())
}

/** The texts of [view] and the views inside it, in their order. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Likewise, of the views that are shown only. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Runs [loader] as a LoaderManager would and waits for its result. */
fun <T> runLoader(loader: Loader<T>): T? {
    var result: T? = null
    var delivered = false
    loader.registerListener(0) { _, data -> result = data; delivered = true }
    loader.startLoading()
    idleUntil { delivered }
    return result
}

/** A themed host activity that records what the screens ask its navigation for. */
open class TestHost : AppCompatActivity(), BaseFragment.FragmentActionHandler {
    val opened = mutableListOf<AppFragment?>()
    val selected = mutableListOf<kotlin.Pair<LoginSource, String?>>()
    var wentBack = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }

    override fun openFragment(fragment: AppFragment?, sharedElements: List<Pair<View, String>>?) {
        opened += fragment
    }

    override fun openFragmentWithIntent(fragment: AppFragment?, intent: Intent?, sharedElements: List<Pair<View, String>>?) = openFragment(fragment, sharedElements)
    override fun openFragmentWithTag(fragment: AppFragment?, tag: String?, intent: Intent?, sharedElements: List<Pair<View, String>>?) = openFragment(fragment, sharedElements)
    override fun selectLoginSource(loginSource: LoginSource, intent: Intent?): Boolean {
        selected += loginSource to intent?.action
        return true
    }
    override fun navigateToLoginSource(loginSource: LoginSource) = selectLoginSource(loginSource, null)
    override fun navigateBack() {
        wentBack++
    }
    override fun hasLoginSource(source: LoginSource) = true
    override fun showDialog(dialog: DialogFragment, tag: String?) = dialog.show(supportFragmentManager, tag)
    override val currentFragment: AppFragment? get() = null
    override val loginSource: LoginSource? get() = null
    override fun popFragment(toTag: String?) = Unit
    override fun closeActivity() = Unit
    override fun openLoginSource(source: LoginSource) = false
    override fun openLoginSourceWithIntent(source: LoginSource, intent: Intent?) = false
    override fun openDrawer() = Unit
    override fun startActionMode(callback: ActionMode.Callback): ActionMode? = null
}
