package utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Reports changes of [fragment]'s child back stack with the names of the previous and current top
 * entries, how many entries carry the watched name and how many there are in all.
 */
abstract class BackStackListener(private val fragment: Fragment) : FragmentManager.OnBackStackChangedListener {

    private var watchedName: String? = null
    private var previousTop: String? = null

    abstract fun onBackStackChanged(previousTag: String?, currentTag: String?, watchedCount: Int, stackCount: Int)

    /** Counts the entries named [name]; returns this listener for registration. */
    fun watch(name: String): BackStackListener = apply {
        watchedName = name
        previousTop = topName()
    }

    override fun onBackStackChanged() {
        val manager = fragment.childFragmentManager
        val names = (0 until manager.backStackEntryCount).map { manager.getBackStackEntryAt(it).name }
        val current = names.lastOrNull()
        val watchedCount = watchedName?.let { name -> names.count { it == name } } ?: names.size
        onBackStackChanged(previousTop, current, watchedCount, names.size)
        previousTop = current
    }

    private fun topName(): String? {
        if (!fragment.isAdded) return null
        val manager = fragment.childFragmentManager
        return if (manager.backStackEntryCount == 0) null else manager.getBackStackEntryAt(manager.backStackEntryCount - 1).name
    }
}
