package base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.viewmodel.ChallengeViewModel2
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.showcase.framework.AppFragment
import data.DataResult
import emptystate.EmptyStateBuilder

/**
 * A screen or section with a paged list: a [RecyclerView] in a [container], the adapter and view
 * model that the subclass creates, and the empty state from the arguments
 * ("empty_view_configuration"). The view model's data source (from the arguments) delivers the
 * pages; the list asks for the next page when it is scrolled near its end.
 */
abstract class BaseFragment2<T : Identifiable, A : RecyclerView.Adapter<*>> : AppFragment() {

    /** An adapter that shows the items of the pages and finds an item's row by id. */
    interface ItemsAdapter<T> {
        fun setItems(items: List<T>)
        fun indexOfId(id: String): Int
    }

    var recyclerView: RecyclerView? = null
        private set
    var adapter: A? = null
        private set
    var viewModel: ChallengeViewModel2<T>? = null
        private set
    var container: ViewGroup? = null
        private set
    private var emptyView: View? = null

    abstract fun createAdapter(): A

    abstract fun createViewModel(): ChallengeViewModel2<T>

    open fun createLayoutManager(context: Context): RecyclerView.LayoutManager = LinearLayoutManager(context)

    /** Whether the next page is asked for at the end of the list. */
    open fun isPagingEnabled(): Boolean = true

    open fun isAdsEnabledForLayout(): Boolean = false

    /** Every result of the data source, before its items go to the adapter. */
    open fun onDataResult(result: DataResult<T>) {}

    /** The items of all pages so far. */
    open fun onList(items: List<T>) {
        @Suppress("UNCHECKED_CAST")
        (adapter as? ItemsAdapter<T>)?.setItems(items)
        restoreScrollState()
    }

    /** Brings back a saved scroll position once items are shown. */
    open fun restoreScrollState() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = requireContext()
        val root = FrameLayout(context)
        val recycler = RecyclerView(context).apply {
            id = View.generateViewId()
            layoutManager = createLayoutManager(context)
        }
        root.addView(recycler, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        this.container = root
        recyclerView = recycler
        val newAdapter = createAdapter()
        adapter = newAdapter
        recycler.adapter = newAdapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                val manager = view.layoutManager as? LinearLayoutManager ?: return
                if (isPagingEnabled() && (dx != 0 || dy != 0) && manager.findLastVisibleItemPosition() >= newAdapter.itemCount - 1) {
                    viewModel?.cancelLoading()
                }
            }
        })
        arguments?.getParcelable<EmptyStateBuilder>(ARG_EMPTY_VIEW)?.let { emptyState ->
            emptyView = createEmptyView(context, emptyState).also {
                it.visibility = View.GONE
                root.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeItems()
    }

    /** Drops the items of the former data source and loads the one the arguments now name. */
    fun reloadItems() {
        val shown = view != null
        viewModel?.detach(if (shown) viewLifecycleOwner else this)
        if (shown) observeItems()
    }

    private fun observeItems() {
        viewModel?.initDataSource(arguments)?.observe(viewLifecycleOwner) { result ->
            if (result == null) return@observe
            onDataResult(result)
            val items = result.items.orEmpty()
            emptyView?.visibility = if (items.isEmpty() && result.pager != null) View.VISIBLE else View.GONE
            onList(items)
        }
    }

    override fun onDestroyView() {
        recyclerView = null
        adapter = null
        container = null
        emptyView = null
        super.onDestroyView()
    }

    /** Turns the pull-to-refresh gesture of the list's refresh layout, if it has one, on or off. */
    fun setPullToRefreshEnabled(enabled: Boolean) {
        (recyclerView?.parent as? SwipeRefreshLayout)?.isEnabled = enabled
    }

    /** Redraws the row of the item with [id], e.g. after an action changed it. */
    fun refreshListItem(id: String) {
        val index = (adapter as? ItemsAdapter<*>)?.indexOfId(id) ?: return
        if (index >= 0) adapter?.notifyItemChanged(index)
    }

    private fun createEmptyView(context: Context, emptyState: EmptyStateBuilder): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        if (emptyState.imageRes != 0 && emptyState.isIconShown) {
            addView(ImageView(context).apply { setImageResource(emptyState.imageRes) })
        }
        emptyState.titleText?.let { addView(TextView(context).apply { text = it }) }
        emptyState.messageText?.let { addView(TextView(context).apply { text = it }) }
    }

    companion object {
        const val ARG_EMPTY_VIEW = "empty_view_configuration"
    }
}
