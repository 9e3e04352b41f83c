package app.list

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemAdapter
import base.BaseFragment2
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.showcase.framework.BaseFragment
import formatting.OoiFormatter

/**
 * The rows of a list of identifiable items: at most [setMaxVisibleItems] item rows (each bound
 * by the subclass) and, when [addAction] was called, a button row after them. Replaced items are
 * compared by the [ItemAdapter.DiffCallback], so only changed rows are bound again.
 */
abstract class BaseItemAdapter<T : Identifiable>(
    private val fragment: BaseFragment,
    private var oax: OAX?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), BaseFragment2.ItemsAdapter<T>, ItemAdapter<T> {

    private class Action(val text: String, @DrawableRes val icon: Int, val onClick: () -> Unit)

    private class ActionHolder(val button: Button) : RecyclerView.ViewHolder(FrameLayout(button.context).apply { addView(button) })

    private var items: List<T> = emptyList()
    private var maxVisibleItems = -1
    private var action: Action? = null
    private var diffCallback: ItemAdapter.DiffCallback<T>? = null
    private var formatter: OoiFormatter? = null

    /** Whether the rows show the contents' ids (debug builds). */
    val isDebugShowIds: Boolean
        get() = fragment.resources.getBoolean(R.bool.app__debug_enabled)

    fun oax(): OAX = oax ?: OAX(fragment.requireContext()).also { oax = it }

    fun formatter(): OoiFormatter = formatter ?: OoiFormatter.create(fragment.requireContext()).also { formatter = it }

    fun setDiffCallback(callback: ItemAdapter.DiffCallback<T>) {
        diffCallback = callback
    }

    /** -1 shows every item. */
    fun setMaxVisibleItems(maxVisibleItems: Int) {
        this.maxVisibleItems = maxVisibleItems
        notifyDataSetChanged()
    }

    /** A button row after the items, with [text] and [icon]. */
    fun addAction(text: String, @DrawableRes icon: Int, onClick: () -> Unit) {
        action = Action(text, icon, onClick)
        notifyDataSetChanged()
    }

    abstract fun onBindViewHolder(item: T, viewHolder: RecyclerView.ViewHolder?)

    open fun getItemViewType(item: T): Int = 0

    override fun setItems(items: List<T>) {
        val old = this.items
        this.items = items
        val callback = diffCallback
        if (callback == null || action != null || maxVisibleItems >= 0) {
            notifyDataSetChanged()
            return
        }
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = items.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = callback.areItemsTheSame(old[oldPosition], items[newPosition])
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = callback.areContentsTheSame(old[oldPosition], items[newPosition])
        }).dispatchUpdatesTo(this)
    }

    override fun indexOfId(id: String): Int = indexOf(id)

    override fun indexOf(id: String?): Int = items.indexOfFirst { it.id == id }.takeIf { it < visibleItemCount() } ?: -1

    private fun visibleItemCount(): Int = if (maxVisibleItems >= 0) minOf(maxVisibleItems, items.size) else items.size

    override fun getItemCount(): Int = visibleItemCount() + if (action != null) 1 else 0

    override fun getItemViewType(position: Int): Int =
        if (position >= visibleItemCount()) VIEW_TYPE_ACTION else getItemViewType(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEW_TYPE_ACTION) ActionHolder(Button(parent.context)) else onCreateItemViewHolder(parent, viewType)

    /** Makes the holder of an item row of [viewType]. */
    open fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        throw IllegalArgumentException("No rows of view type $viewType")

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position >= visibleItemCount()) {
            val action = action ?: return
            // A subclass that makes its own holders gets a row of the action's view type, which is
            // used for the action only: the button takes the row's place.
            val button = (holder as? ActionHolder)?.button ?: (holder.itemView as? ViewGroup)?.let { row ->
                (row.getChildAt(0) as? Button)?.takeIf { row.childCount == 1 }
                    ?: Button(row.context).also { row.removeAllViews(); row.addView(it) }
            } ?: return
            button.text = action.text
            button.setCompoundDrawablesWithIntrinsicBounds(action.icon, 0, 0, 0)
            button.setOnClickListener { action.onClick() }
            holder.itemView.visibility = View.VISIBLE
            return
        }
        onBindViewHolder(items[position], holder)
    }

    companion object {
        private const val VIEW_TYPE_ACTION = Int.MAX_VALUE
    }
}
