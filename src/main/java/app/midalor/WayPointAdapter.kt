/*
 * Adapts an ordered list of way points to a RecyclerView and adds null placeholder rows that show
 * hint text. setSnippets replaces the rows and appends placeholders. onBindViewHolder shows a
 * title or a hint, and shows the drag handle and delete button only on real rows.
 * setReorderingEnabled attaches an ItemTouchHelper; a drag starts from a touch on the handle,
 * swaps the list entries live and reports the overall move once when the gesture ends. Clicks and
 * removals are passed to the callbacks along with the row's current adapter position.
 */
package app.midalor

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import java.util.Collections

internal class WayPointAdapter : RecyclerView.Adapter<WayPointsFragment.ViewHolder>() {

    /**
     * Null entries are placeholder rows. After setSnippets there are at least two rows, and the
     * last one is always null.
     */
    private val items = mutableListOf<OoiSnippet?>()
    /**
     * Non-null only while reordering is enabled; the drag handle's touch listener calls startDrag
     * through it.
     */
    private var touchHelper: ItemTouchHelper? = null

    private var itemClickCallback: ((Int, OoiSnippet?) -> Unit)? = null
    private var itemRemoveCallback: ((Int, OoiSnippet?) -> Unit)? = null

    fun setSnippets(list: List<OoiSnippet?>) {
        items.clear()
        for (item: OoiSnippet? in list) {
            items.add(item)
        }
        // Empty rows show the hint for the next way point
        items.add(null)

        // For example, an empty list becomes [null] and then [null, null], giving two hint rows.
        // One snippet gives [s, null], and three give [a, b, c, null].
        if (this.items.size < 2) {
            items.add(null)
        }

        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WayPointsFragment.ViewHolder {
        val layout = LayoutInflater.from(parent.context)
                .inflate(de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.list_item_tour_planner_way_point, parent, false)
        return WayPointsFragment.ViewHolder(layout)
    }

    override fun onBindViewHolder(holder: WayPointsFragment.ViewHolder, position: Int) {
        val snippet = items[position]

        // Placeholder rows keep their space but hide the handle, which lines the rows up and stops
        // drags from starting on them.
        holder.dragHandle?.visibility = if (this.itemCount > 1 && snippet != null) View.VISIBLE else View.INVISIBLE

        // Because long-press drag is off, this touch is the only way a drag starts, and it does so
        // only while touchHelper is set. Returning false lets the touch carry on to the view.
        holder.dragHandle?.setOnTouchListener { _, ev ->
            if (ev.action == MotionEvent.ACTION_DOWN) {
                touchHelper?.startDrag(holder)
            }
            false
        }

        holder.indexView?.text = MidaLorViewModel.indexLabel(position)
        // The snippet is captured at bind time, but the position is read when the click happens.
        holder.textView?.setOnClickListener { view -> selectItem(holder, snippet, view) }
        holder.indexView?.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

        if (snippet != null) {
            holder.textView?.text = snippet.title
        } else if (position == 0) {
            holder.textView?.setText(R.string.midalor_list_hint_a)
        } else {
            holder.textView?.setText(R.string.midalor_list_hint_b)
        }

        holder.deleteItem.visibility = if (this.itemCount > 1 && snippet != null) View.VISIBLE else
            View.INVISIBLE
        holder.deleteItem.setOnClickListener { view -> removeItem(holder, snippet, view) }
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    fun setReorderingEnabled(recyclerView: RecyclerView?, enable: Boolean, onRowsMoved: ((fromPos: Int, toPos: Int) -> Unit)?) {
        // A null recyclerView returns at once and leaves any helper already attached in place.
        if (recyclerView == null) {
            return
        }

        if (enable) {
            touchHelper = createItemTouchHelper(onRowsMoved)
            this.touchHelper?.attachToRecyclerView(recyclerView)
        } else {
            this.touchHelper?.attachToRecyclerView(null)
            this.touchHelper = null
        }
    }

    private fun createItemTouchHelper(onRowsMoved: ((fromPos: Int, toPos: Int) -> Unit)?): ItemTouchHelper {
        // Off, so the drag handle's startDrag is the only way a drag begins.
        val longPressDragEnabled = false
        val callback = object : ItemTouchHelper.SimpleCallback(DRAG_FLAGS, 0) {

            private var dragFrom: Int? = null
            private var dragTo: Int? = null

            override fun isLongPressDragEnabled(): Boolean {
                return longPressDragEnabled
            }

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val pos = viewHolder.bindingAdapterPosition
                // Placeholders and out-of-range positions such as NO_POSITION (-1) get no flags,
                // so they can never be dragged.
                if (pos in 0 until this@WayPointAdapter.items.size && this@WayPointAdapter.items[pos] != null) {
                    return super.getMovementFlags(recyclerView, viewHolder)
                } else {
                    return 0
                }
            }

            override fun onMove(recyclerView: RecyclerView,
                           viewHolderFrom: RecyclerView.ViewHolder,
                           viewHolderTo: RecyclerView.ViewHolder): Boolean {
                val from = viewHolderFrom.bindingAdapterPosition
                val to = viewHolderTo.bindingAdapterPosition

                // Refusing to drop onto a placeholder keeps the placeholders at the end of the
                // list.
                if (this@WayPointAdapter.items[to] == null) {
                    return false
                }

                // dragFrom is set only on the first step of a gesture, while dragTo follows every
                // step. Dragging row 0 down two rows calls onMove(0,1) and then onMove(1,2), which
                // leaves dragFrom 0 and dragTo 2.
                if (dragFrom == null) {
                    dragFrom = from
                }
                dragTo = to

                if (from < to) {
                    for (i in from until to) {
                        Collections.swap(items, i, i + 1)
                    }
                } else {
                    for (i in from downTo to + 1) {
                        Collections.swap(items, i, i - 1)
                    }
                }
                this@WayPointAdapter.notifyItemMoved(from, to)
                return true
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)

                // The overall move is reported only when the gesture ended somewhere other than
                // its start; either way the next gesture starts afresh.
                val from = dragFrom
                val to = dragTo
                // Both values are null if the gesture never moved a row, and then nothing is
                // reported.
                if (from != null && to != null) {
                    if (from != to) {
                        onRowsMoved?.invoke(from, to)
                    }
                    this.dragFrom = null
                    this.dragTo = null
                }
            }

            // The swipe flags are 0, so this is never reached.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
            }
        }
        return ItemTouchHelper(callback)
    }

    fun setItemClickCallback(callback: ((index: Int, way: OoiSnippet?) -> Unit)?) {
        this.itemClickCallback = callback
    }

    fun setItemRemoveCallback(callback: ((index: Int, way: OoiSnippet?) -> Unit)?) {
        this.itemRemoveCallback = callback
    }

    fun removeItem(viewHolder: RecyclerView.ViewHolder, way: OoiSnippet?, view: View) {
        // NO_POSITION means the row is being laid out or has already been removed, so the click is
        // dropped.
        val index = viewHolder.bindingAdapterPosition
        if (index == RecyclerView.NO_POSITION) {
            return
        }
        items.removeAt(index)
        notifyItemRemoved(index)
        // The callback gets the index the row had before it was removed, and the snippet captured
        // when the row was bound.
        itemRemoveCallback?.invoke(index, way)
    }

    fun selectItem(viewHolder: RecyclerView.ViewHolder, way: OoiSnippet?, view: View) {
        // The position is passed on unchecked and may be NO_POSITION.
        itemClickCallback?.invoke(viewHolder.bindingAdapterPosition, way)
    }

    companion object {
        /**
         * Only vertical drag is allowed; swipe is off because the swipe flags passed alongside are
         * 0.
         */
        private const val DRAG_FLAGS = ItemTouchHelper.DOWN or ItemTouchHelper.UP
    }
}
