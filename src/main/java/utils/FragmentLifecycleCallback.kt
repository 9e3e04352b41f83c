package utils

import androidx.fragment.app.FragmentManager
import com.zendelix.showcase.framework.AppFragment

/**
 * Follows the back stack of a fragment's child fragments: when the child under the tag is shown
 * or hidden through the back stack, the host refreshes the map and bars it shows.
 */
class FragmentLifecycleCallback(private val host: AppFragment) : FragmentManager.OnBackStackChangedListener {

    private var tag: String? = null
    private var wasShown: Boolean? = null

    fun forTag(tag: String): FragmentLifecycleCallback = apply { this.tag = tag }

    override fun onBackStackChanged() {
        val child = tag?.let { host.childFragmentManager.findFragmentByTag(it) }
        val shown = child != null && !child.isHidden
        if (shown != wasShown) {
            wasShown = shown
            host.updatable?.update()
        }
    }
}
