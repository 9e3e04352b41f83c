package comments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import app.detail.OoiDataPager
import app.navigation.OoiNavigation
import app.nearby.IdListSource
import app.nearby.OoiDataSource
import app.nearby.RelatedQueryProvider
import com.zendelix.navigation.R
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.BaseFragment
import data.DataResult
import emptystate.EmptyStateBuilder

/**
 * A list of comments (posts, reviews, questions, answers, tasks) from a data source: each row
 * shows the author, title and text and, in its footer, buttons for the images, the answers and a
 * new answer. Taps go to the [ItemActionListener] and each loaded page to the
 * [CommentsLoadListener], both found among the parent fragments; an empty list shows the empty
 * state. A loaded list asks the server again when a sync has handed the user's comments or tasks to
 * it, so that a contribution just published is listed.
 */
class CommentsFragment : BaseFragment() {

    /** What a tap on a row or one of its buttons asks for; a listener takes the taps it handles. */
    interface ItemActionListener {
        fun onAuthorClick(commentsFragment: CommentsFragment, item: OoiDetailed, author: Author) {}

        /** The row's answers button: the item's thread. */
        fun onItemClick(fragment: CommentsFragment, item: OoiDetailed) {}

        /** The row's answer button: a new answer to the item, in its editor unless the listener takes it. */
        fun onItemLike(fragment: CommentsFragment, item: OoiDetailed) = OoiNavigation.openCreateAnswer(fragment, item)

        /** The row itself: the item's own page. */
        fun onItemShare(fragment: CommentsFragment, item: OoiDetailed) {}

        /** The row's images button: the item's images from [position]. */
        fun onItemAction(commentsFragment: CommentsFragment, item: OoiDetailed, position: Int) {}

        /** A long tap on a row that the user wrote: its editor. */
        fun onItemEdit(fragment: CommentsFragment, item: OoiDetailed) {}

        /** A long tap on another user's row: reporting it. */
        fun onItemReport(fragment: CommentsFragment, item: OoiDetailed) {}
    }

    interface CommentsLoadListener {
        fun onCommentsLoaded(fragment: CommentsFragment, result: DataResult<OoiDetailed>?)
    }

    /** Collects the list's settings; [build] gives the fragment with them as arguments. */
    class Builder internal constructor() {
        private val args = Bundle()

        fun dataSource(dataSource: OoiDataSource) = apply { args.putParcelable(ARG_DATA_SOURCE, dataSource) }

        /** The contents with these ids, in this order. */
        fun ooiIds(ids: List<String>) = dataSource(IdListSource(ids))

        /** The comments on the object [ooiId], at most [maxCount] of them. */
        fun relatedTo(ooiId: String, maxCount: Int) = dataSource(
            RelatedQueryProvider(RelatedQuery.builder().id(ooiId).type(RelatedQuery.Type.COMMENTS).sortBy(RelatedQuery.SortBy.CREATED_AT).build())
                .also { it.maxCount = maxCount })

        fun emptyState(emptyState: EmptyStateBuilder) = apply {
            args.putInt(ARG_EMPTY_IMAGE, emptyState.imageRes)
            args.putString(ARG_EMPTY_TITLE, emptyState.titleText)
            args.putString(ARG_EMPTY_TEXT, emptyState.messageText)
            args.putBoolean(ARG_EMPTY_ICON, emptyState.isIconShown)
        }

        /** Each row's button for a new answer. */
        fun showCreateButton(show: Boolean) = apply { args.putBoolean(ARG_SHOW_CREATE, show) }

        /** Each row's button for its answers. */
        fun showFurtherButton(show: Boolean) = apply { args.putBoolean(ARG_SHOW_FURTHER, show) }

        /** The count line above the list. */
        fun showHeader(show: Boolean) = apply { args.putBoolean(ARG_SHOW_HEADER, show) }

        /** Each row's button footer. */
        fun showFooter(show: Boolean) = apply { args.putBoolean(ARG_SHOW_FOOTER, show) }

        /** At most this many rows (one page). */
        fun maxItems(count: Int) = apply { args.putInt(ARG_MAX_ITEMS, count) }

        /** Without auto-load the list loads on the first [reload] only. */
        fun autoLoad(autoLoad: Boolean) = apply { args.putBoolean(ARG_AUTO_LOAD, autoLoad) }

        fun build() = CommentsFragment().also { it.arguments = Bundle(args) }
    }

    @BaseFragment.InjectField
    var itemActionListener: ItemActionListener? = null

    @BaseFragment.InjectField
    var loadListener: CommentsLoadListener? = null

    private var pager: OoiDataPager? = null
    private var listView: LinearLayout? = null
    private var headerView: TextView? = null
    private var emptyView: View? = null
    private val rowViews = mutableMapOf<String, View>()
    private var items: List<OoiDetailed> = emptyList()

    private val maxItems: Int get() = arguments?.getInt(ARG_MAX_ITEMS, -1) ?: -1

    private val syncListener = RepositoryManager.SyncStatusListener { _, status ->
        if (!status.isRunning && pager?.isStarted == true && pager?.value != null
            && status.doneRepositories.any { it == Repository.Type.COMMENTS || it == Repository.Type.TASKS }) {
            pager?.refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dataSource = arguments?.getParcelable<OoiDataSource>(ARG_DATA_SOURCE)
            ?: throw IllegalArgumentException("Must not be started without a data source")
        if (maxItems > 0) dataSource.maxCount = maxItems
        pager = OoiDataPager(requireActivity().application, if (maxItems > 0) maxItems else PAGE_SIZE, dataSource)
        RepositoryManager.instance(requireContext()).registerSyncStatusListener(syncListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_comments, container, false)
        listView = view.findViewById(R.id.comments_list)
        headerView = view.findViewById<TextView>(R.id.comments_header).apply {
            visibility = if (arguments?.getBoolean(ARG_SHOW_HEADER, true) != false) View.VISIBLE else View.GONE
        }
        emptyView = view.findViewById(R.id.comments_empty_view)
        val args = arguments ?: Bundle()
        view.findViewById<ImageView>(R.id.comments_empty_image).apply {
            val image = args.getInt(ARG_EMPTY_IMAGE)
            if (image != 0 && args.getBoolean(ARG_EMPTY_ICON, true)) setImageResource(image) else visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.comments_empty_title).text = args.getString(ARG_EMPTY_TITLE)
        view.findViewById<TextView>(R.id.comments_empty_text).text = args.getString(ARG_EMPTY_TEXT)
        if (args.getBoolean(ARG_AUTO_LOAD, true)) observe()
        return view
    }

    private fun observe() {
        val pager = pager ?: return
        if (pager.hasObservers()) return
        pager.observe(viewLifecycleOwner) { onResult(it) }
        pager.start()
    }

    private fun onResult(result: DataResult<OoiDetailed>?) {
        items = result?.items.orEmpty()
        bindItems()
        loadListener?.onCommentsLoaded(this, result)
    }

    private fun bindItems() {
        val list = listView ?: return
        list.removeAllViews()
        rowViews.clear()
        val shown = if (maxItems > 0) items.take(maxItems) else items
        shown.forEach { item -> list.addView(createRow(list, item).also { rowViews[item.id] = it }) }
        headerView?.text = (pager?.value?.pager?.totalCount?.takeIf { it >= 0 } ?: items.size).toString()
        emptyView?.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun createRow(parent: ViewGroup, item: OoiDetailed): View {
        val args = arguments ?: Bundle()
        val row = LayoutInflater.from(parent.context).inflate(R.layout.list_item_comment, parent, false)
        val author = item.meta?.author
        row.findViewById<TextView>(R.id.comment_author).apply {
            text = author?.name
            author?.let { setOnClickListener { itemActionListener?.onAuthorClick(this@CommentsFragment, item, author) } }
        }
        row.findViewById<TextView>(R.id.comment_title).text = item.title
        row.findViewById<TextView>(R.id.comment_text).text = item.texts?.short ?: item.texts?.long
        row.findViewById<View>(R.id.comment_footer).visibility = if (args.getBoolean(ARG_SHOW_FOOTER, true)) View.VISIBLE else View.GONE
        row.findViewById<Button>(R.id.comment_show_images).apply {
            val images = getImages(item)
            visibility = if (images.isEmpty()) View.GONE else View.VISIBLE
            text = getString(R.string.comment_images, images.size)
            setOnClickListener { itemActionListener?.onItemAction(this@CommentsFragment, item, 0) }
        }
        row.findViewById<Button>(R.id.comment_show_answers).apply {
            visibility = if (args.getBoolean(ARG_SHOW_FURTHER, true)) View.VISIBLE else View.GONE
            setOnClickListener { itemActionListener?.onItemClick(this@CommentsFragment, item) }
        }
        row.findViewById<Button>(R.id.comment_create_answer).apply {
            visibility = if (args.getBoolean(ARG_SHOW_CREATE, true)) View.VISIBLE else View.GONE
            setOnClickListener { itemActionListener?.onItemLike(this@CommentsFragment, item) }
        }
        row.setOnClickListener { itemActionListener?.onItemShare(this, item) }
        row.setOnLongClickListener {
            val own = author?.id != null && author.id == ownUserId()
            if (own) itemActionListener?.onItemEdit(this, item) else itemActionListener?.onItemReport(this, item)
            itemActionListener != null
        }
        ViewCompat.setTransitionName(row, "comment_" + item.id)
        return row
    }

    private fun ownUserId(): String? = app.detail.UserLiveData.getInstance(requireActivity().application).value?.id

    /** Loads the list again from the first page, asking the server; starts a list without auto-load. */
    fun reload() {
        val loading = pager?.hasObservers() == true
        if (view != null) observe()
        if (loading) pager?.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        RepositoryManager.instance(requireContext()).unregisterSyncStatusListener(syncListener)
        pager?.stop()
    }

    /** The images of [item]: those of the content itself. */
    fun getImages(item: OoiDetailed): List<Image> = item.images.orEmpty()

    /** The row of [item] for a shared-element transition; empty when it is not shown. */
    fun sharedElements(item: OoiDetailed): List<Pair<View, String>> =
        rowViews[item.id]?.let { row -> listOf(Pair.create(row, ViewCompat.getTransitionName(row) ?: "")) }.orEmpty()

    companion object {
        private const val PAGE_SIZE = 20
        private const val ARG_DATA_SOURCE = "ooi_data_source"
        private const val ARG_EMPTY_IMAGE = "empty_state_image"
        private const val ARG_EMPTY_TITLE = "empty_state_title"
        private const val ARG_EMPTY_TEXT = "empty_state_text"
        private const val ARG_EMPTY_ICON = "empty_state_show_icon"
        private const val ARG_SHOW_CREATE = "show_create_button"
        private const val ARG_SHOW_FURTHER = "show_further_button"
        private const val ARG_SHOW_HEADER = "show_header"
        private const val ARG_SHOW_FOOTER = "show_footer"
        private const val ARG_MAX_ITEMS = "max_items"
        private const val ARG_AUTO_LOAD = "auto_load"

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
