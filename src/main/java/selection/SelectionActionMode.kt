package selection

import android.view.Menu
import android.view.MenuItem
import androidx.annotation.MenuRes
import androidx.appcompat.view.ActionMode
import com.zendelix.showcase.framework.BaseFragment

/**
 * The action bar of a list while rows are selected: the list's action menus and the number of
 * selected rows as its title. Menu taps go to the [Callback]; closing it ends the selection.
 */
class SelectionActionMode(@MenuRes private val menus: IntArray, private val callback: Callback) : ActionMode.Callback {

    interface Callback {
        fun onActionItemClicked(mode: SelectionActionMode, item: MenuItem): Boolean
        fun onDestroyed(mode: SelectionActionMode)
    }

    private var actionMode: ActionMode? = null

    /** Shows the action bar through the host's navigation. */
    fun start(navigator: BaseFragment.FragmentActionHandler) {
        actionMode = navigator.startActionMode(this)
    }

    fun setSelectedCount(count: Int) {
        actionMode?.title = count.toString()
    }

    fun finish() {
        actionMode?.finish()
        actionMode = null
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        menus.forEach { mode.menuInflater.inflate(it, menu) }
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = callback.onActionItemClicked(this, item)

    override fun onDestroyActionMode(mode: ActionMode) {
        actionMode = null
        callback.onDestroyed(this)
    }
}
