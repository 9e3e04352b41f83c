package app.list.decor

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.navigation.OoiNavigation
import base.BaseFragment2
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.showcase.content.snippet.views.OoiSnippetView
import formatting.OoiFormatter
import listviews.SnippetProvider
import selection.SelectionActionMode

/**
 * The rows of a [SnippetListFragment]: one snippet view per content in the list's mode, at most
 * [maxVisibleItems] of them, and a footer button. A tap opens the content (or goes to the list's
 * click listener); a long tap selects contents for the list's action menus.
 */
class SnippetAdapter(
    private val fragment: SnippetListFragment,
    private val mode: Int,
    private val itemBackgroundColor: Int,
    private val showSnippetCopyrights: Boolean,
    private val showSnippetTitles: Boolean,
    private val itemPadding: IntArray,
    private val actionMenus: IntArray?,
    private val showAudioGuide: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), BaseFragment2.ItemsAdapter<OoiSnippet> {

    /** Whether a row may be tapped or long-tapped. */
    interface ClickPermissions {
        fun canClick(snippet: OoiSnippet): Boolean
        fun canLongClick(snippet: OoiSnippet): Boolean
    }

    /** Follows the selection of rows for the action menus. */
    interface SelectionCallback {
        fun onSelectionStarted(mode: SelectionActionMode)
        fun onSelectionChanged(mode: SelectionActionMode)
        fun onActionItemClicked(mode: SelectionActionMode, item: MenuItem): Boolean
    }

    /** Receives the long taps on rows. */
    interface ActionCallback {
        fun onItemLongClick(snippet: OoiSnippet)
    }

    private var snippets: List<OoiSnippet> = emptyList()
    private var results: List<OoiSnippet>? = null
    private var ads: List<OoiSnippet> = emptyList()
    private val selectedIds = linkedSetOf<String>()
    private var selectionMode: SelectionActionMode? = null

    private var itemsClickable = true
    private var itemsLongClickable = true
    private var clickPermissions: ClickPermissions? = null
    private var selectionCallback: SelectionCallback? = null
    private var actionCallback: ActionCallback? = null
    private var snippetActionListener: SnippetActionListener? = null
    private var maxVisibleItems = -1
    private var adInterval = 0
    private var adStartPosition = 0
    private var footerMode = 0
    private var footerAction: View.OnClickListener? = null

    fun setItemsClickable(clickable: Boolean) { itemsClickable = clickable }
    fun setItemsLongClickable(clickable: Boolean) { itemsLongClickable = clickable }
    fun setClickPermissions(permissions: ClickPermissions?) { clickPermissions = permissions }
    fun setSelectionCallback(callback: SelectionCallback?) { selectionCallback = callback }
    fun setActionCallback(callback: ActionCallback?) { actionCallback = callback }
    fun setSnippetActionListener(listener: SnippetActionListener?) { snippetActionListener = listener }

    /** Ads ([setSnippets] once the pages are loaded) go every [interval] rows from [setAdStartPosition]. */
    fun setAdInterval(interval: Int) { adInterval = interval }
    fun setAdStartPosition(position: Int) { adStartPosition = position }

    fun setMaxVisibleItems(count: Int) {
        maxVisibleItems = count
        notifyDataSetChanged()
    }

    /** A footer row with a button for the [mode]'s action. */
    fun setFooterAction(mode: Int, action: View.OnClickListener) {
        footerMode = mode
        footerAction = action
        notifyDataSetChanged()
    }

    /** The list's own rows; a list with ad places that has loaded its pages gets its ads here. */
    fun setSnippets(snippets: List<OoiSnippet>?) {
        val pages = results
        if (adInterval > 0 && pages != null) {
            ads = snippets.orEmpty()
            show(withAds(pages))
        } else {
            show(snippets.orEmpty())
        }
    }

    fun setPagedSnippets(page: SnippetProvider.Page<OoiSnippet>?) = setSnippets(page?.items)

    /** The contents of the pages loaded so far. */
    override fun setItems(items: List<OoiSnippet>) {
        results = items
        show(if (adInterval > 0) withAds(items) else items)
    }

    /** Shows the newer state of a snippet the list holds. */
    fun replaceSnippet(snippet: OoiSnippet) {
        fun List<OoiSnippet>.swap() = map { if (it.id == snippet.id) snippet else it }
        results = results?.swap()
        ads = ads.swap()
        show(snippets.swap())
    }

    /** The ads go in at [adStartPosition], then every [adInterval] rows, as far as the contents reach. */
    private fun withAds(items: List<OoiSnippet>): List<OoiSnippet> {
        val rows = items.toMutableList()
        var at = adStartPosition
        for (ad in ads) {
            if (at > rows.size) break
            rows.add(at, ad)
            at += adInterval
        }
        return rows
    }

    private fun show(rows: List<OoiSnippet>) {
        snippets = rows
        selectedIds.retainAll(rows.map { it.id }.toSet())
        notifyDataSetChanged()
    }

    private val visibleCount: Int get() = if (maxVisibleItems >= 0) minOf(maxVisibleItems, snippets.size) else snippets.size

    override fun getItemCount(): Int = visibleCount + if (footerAction != null) 1 else 0

    /** Snippet rows have the content type's ordinal; the footer -1. */
    override fun getItemViewType(position: Int): Int =
        if (position >= visibleCount) VIEW_TYPE_FOOTER else snippets[position].type?.ordinal ?: 0

    fun getSnippet(position: Int): OoiSnippet? = snippets.getOrNull(position)?.takeIf { position < visibleCount }

    override fun indexOfId(id: String): Int = snippets.indexOfFirst { it.id == id }.takeIf { it < visibleCount } ?: -1

    /** The image of an image row, for the gallery. */
    fun getImage(position: Int): Image? = (getSnippet(position) as? ImageSnippet)?.let { Image.builder().id(it.id).title(it.title).build() }

    fun getAllSnippets(): List<OoiSnippet> = snippets.toList()

    fun getSelectedSnippets(): List<OoiSnippet> = snippets.filter { it.id in selectedIds }

    fun selectAll() {
        snippets.take(visibleCount).forEach { selectedIds.add(it.id) }
        onSelectionChanged()
    }

    fun clearSelection() {
        selectedIds.clear()
        selectionMode?.finish()
        selectionMode = null
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        if (viewType == VIEW_TYPE_FOOTER) {
            val button = Button(context).apply { setText(R.string.snippet_list_footer_action) }
            return object : RecyclerView.ViewHolder(button) {}
        }
        val type = com.zendelix.sdk.objects.ooi.snippet.OoiType.values().getOrNull(viewType)
        val snippetView = OoiSnippetView(context, type, mode, true, showSnippetTitles, showAudioGuide)
        val frame = FrameLayout(context).apply {
            // A vertical list's row, and a fullscreen gallery's card (mode 7, a page of its carousel), take the list's
            // full width (another carousel's card keeps its own).
            if (fragment.orientation == RecyclerView.VERTICAL || mode == 7) layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPaddingRelative(itemPadding.getOrElse(0) { 0 }, itemPadding.getOrElse(1) { 0 }, itemPadding.getOrElse(2) { 0 }, itemPadding.getOrElse(3) { 0 })
            if (itemBackgroundColor != 0) setBackgroundColor(ContextCompat.getColor(context, itemBackgroundColor))
            addView(snippetView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return SnippetHolder(frame, snippetView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is SnippetHolder) {
            holder.itemView.setOnClickListener(footerAction)
            return
        }
        val snippet = snippets[position]
        val context = holder.itemView.context
        holder.snippetView.bindSnippet(OAX(context), OAGlide.with(fragment), OoiFormatter.create(context), snippet)
        holder.snippetView.setListener(snippetActionListener)
        holder.itemView.isActivated = snippet.id in selectedIds
        holder.itemView.setOnClickListener { onItemClick(snippet, holder.bindingAdapterPosition) }
        holder.itemView.setOnLongClickListener { onItemLongClick(snippet) }
    }

    private fun onItemClick(snippet: OoiSnippet, position: Int) {
        if (selectionMode != null) {
            toggle(snippet)
            return
        }
        if (!itemsClickable || clickPermissions?.canClick(snippet) == false) return
        val listener = fragment.itemClickListener
        if (listener != null) listener.onItemClicked(fragment, snippet, position) else OoiNavigation.openSnippetDetail(fragment, snippet, null)
    }

    private fun onItemLongClick(snippet: OoiSnippet): Boolean {
        if (!itemsLongClickable || clickPermissions?.canLongClick(snippet) == false) return false
        actionCallback?.onItemLongClick(snippet)
        if (actionMenus == null || actionMenus.isEmpty()) return true
        if (selectionMode == null) {
            val mode = SelectionActionMode(actionMenus, object : SelectionActionMode.Callback {
                override fun onActionItemClicked(mode: SelectionActionMode, item: MenuItem) = selectionCallback?.onActionItemClicked(mode, item) ?: false
                override fun onDestroyed(mode: SelectionActionMode) {
                    selectionMode = null
                    selectedIds.clear()
                    notifyDataSetChanged()
                }
            })
            selectionMode = mode
            mode.start(fragment.navigator)
            selectionCallback?.onSelectionStarted(mode)
        }
        toggle(snippet)
        return true
    }

    private fun toggle(snippet: OoiSnippet) {
        if (!selectedIds.remove(snippet.id)) selectedIds.add(snippet.id)
        onSelectionChanged()
    }

    private fun onSelectionChanged() {
        notifyDataSetChanged()
        val mode = selectionMode ?: return
        mode.setSelectedCount(selectedIds.size)
        selectionCallback?.onSelectionChanged(mode)
    }

    private class SnippetHolder(itemView: View, val snippetView: OoiSnippetView) : RecyclerView.ViewHolder(itemView)

    companion object {
        const val VIEW_TYPE_FOOTER = -1
    }
}
