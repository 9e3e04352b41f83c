/*
 * Shows the type-ahead suggestions for the search bar and passes a tapped one to the parent by its
 * kind. newInstance packs the query and flags into the fragment's arguments, and onCreate unpacks
 * them into a SearchViewModel scoped to this fragment. From onViewCreated on, the view model's
 * suggestions and loading state feed the adapter and the listener. setQuery and clear change the
 * query. The adapter's click handler calls select, which remembers the suggestion and then calls
 * back.
 */
package search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.viewmodel.SearchViewModel
import com.zendelix.navigation.R
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.EnterCoordinatesSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.sdk.objects.search.SearchSuggestion
import com.zendelix.sdk.objects.search.Suggestion
import com.zendelix.showcase.framework.BaseFragment

/**
 * The suggestions for the search bar's text ([SearchViewModel]: type-ahead answers of the
 * server, recent searches and recommendations, under section headers). A tapped suggestion is
 * remembered and handed to the listener (the parent fragment) by its kind.
 */
class SuggestFragment : BaseFragment() {

    /**
     * The listener gets one callback per suggestion kind, so the parent never has to check the
     * type.
     */
    interface Listener {
        fun onOoiSuggestionSelected(fragment: SuggestFragment, suggestion: OoiSuggestion)
        fun onSearchSuggestionSelected(fragment: SuggestFragment, suggestion: SearchSuggestion)
        fun onLocationSuggestionSelected(fragment: SuggestFragment, suggestion: LocationSuggestion)
        fun onCoordinateSuggestionSelected(fragment: SuggestFragment, suggestion: CoordinateSuggestion)
        fun onEnterCoordinatesSelected(fragment: SuggestFragment, suggestion: EnterCoordinatesSuggestion?)

        /** Suggestions are being loaded, or not any more. */
        fun onLoadingChanged(fragment: SuggestFragment, loading: Boolean) {}
    }

    /**
     * This is set in onCreate, so setQuery and clear work only after that.
     */
    private lateinit var viewModel: SearchViewModel
    private val adapter = Adapter()

    /**
     * The lookup runs again on each access, so a listener that is attached later or gone away is
     * found or missed at that moment.
     */
    private val listener: Listener? get() = findCallback(this, Listener::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        viewModel = ViewModelProvider(this)[SearchViewModel::class.java].apply {
            // ARG_HAS_QUERY tells a null query apart from a query with no types. Without it, both
            // would read back the same way.
            setSuggestQuery(if (!args.getBoolean(ARG_HAS_QUERY)) null else {
                // Types travel as enum names and are turned back with valueOf. A missing array
                // maps to null, so types receives null.
                SuggestQuery.builder().types(args.getStringArray(ARG_TYPES)?.map { Suggestion.Type.valueOf(it) }).apply {
                    // The location is set only when newInstance stored a latitude.
                    if (args.containsKey(ARG_LATITUDE)) location(args.getDouble(ARG_LATITUDE), args.getDouble(ARG_LONGITUDE))
                }.build()
            })
            setDirectMode(args.getBoolean(ARG_DIRECT))
            setSkipRecent(args.getBoolean(ARG_SKIP_RECENT))
            setOffline(args.getBoolean(ARG_OFFLINE))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = inflater.inflate(R.layout.fragment_suggest, container, false) as RecyclerView
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = adapter
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observing with viewLifecycleOwner drops both observers when the view is destroyed, while
        // the view model lives on across view re-creation.
        viewModel.getSuggestions().observe(viewLifecycleOwner) { adapter.submit(it) }
        // A null loading value counts as not loading.
        viewModel.getLoadingState().observe(viewLifecycleOwner) { listener?.onLoadingChanged(this, it == true) }
    }

    /** Asks for the suggestions of [query]. */
    fun setQuery(query: String?) {
        // A null query is sent as "", which gives the same result as clear.
        viewModel.updateQuery(query.orEmpty())
    }

    /** Forgets the query: the list shows recent searches and recommendations again. */
    fun clear() {
        viewModel.updateQuery("")
    }

    private fun select(suggestion: Suggestion) {
        // With no listener, a tap is neither remembered nor handed on.
        val listener = listener ?: return
        // "enter coordinates" is an action, not a search to offer again
        if (suggestion !is EnterCoordinatesSuggestion) viewModel.rememberSuggestion(suggestion)
        // The when has one branch per Listener callback except onLoadingChanged. Any other
        // Suggestion subtype falls through silently.
        when (suggestion) {
            is OoiSuggestion -> listener.onOoiSuggestionSelected(this, suggestion)
            is SearchSuggestion -> listener.onSearchSuggestionSelected(this, suggestion)
            is LocationSuggestion -> listener.onLocationSuggestionSelected(this, suggestion)
            is CoordinateSuggestion -> listener.onCoordinateSuggestionSelected(this, suggestion)
            is EnterCoordinatesSuggestion -> listener.onEnterCoordinatesSelected(this, suggestion)
        }
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var result: SearchViewModel.SuggestionResult? = null

        fun submit(result: SearchViewModel.SuggestionResult?) {
            this.result = result
            // The whole list is redrawn, because a new result can change every row and every
            // header.
            notifyDataSetChanged()
        }

        /**
         * With no result yet the list is empty, so onBindViewHolder is never called while result
         * is null.
         */
        override fun getItemCount() = result?.suggestions?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_suggestion, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val suggestion = result!!.suggestions[position]
            // preparedHeaders is read at the same index as suggestions, so the two lists must have
            // the same length.
            val header = result!!.preparedHeaders[position]
            holder.itemView.findViewById<TextView>(R.id.text_title).text = suggestion.title
            // the header of the section this suggestion starts, above it
            holder.itemView.findViewById<TextView>(R.id.text_header).apply {
                text = header
                // GONE keeps rows with no header at title height. Only the first row of a section
                // shows its header.
                visibility = if (header.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            // The listener is rebound on every bind, so a recycled row selects its current
            // suggestion.
            holder.itemView.setOnClickListener { select(suggestion) }
        }
    }

    companion object {
        private const val ARG_HAS_QUERY = "suggest_query"
        private const val ARG_TYPES = "suggest_types"
        private const val ARG_LATITUDE = "suggest_latitude"
        private const val ARG_LONGITUDE = "suggest_longitude"
        private const val ARG_DIRECT = "direct_mode"
        private const val ARG_SKIP_RECENT = "skip_recent"
        private const val ARG_OFFLINE = "offline"

        /**
         * [query] sets the kinds and the place of the suggestions; [directMode] suggests the typed
         * text alone, [skipRecent] leaves out recent searches, [offline] suggests what is on the
         * device.
         */
        @JvmStatic
        fun newInstance(query: SuggestQuery?, directMode: Boolean, skipRecent: Boolean, offline: Boolean) =
            SuggestFragment().apply {
                arguments = Bundle().apply {
                    // The kinds (all without any) and the place of the query travel in the arguments.
                    putBoolean(ARG_HAS_QUERY, query != null)
                    // Each type is stored by its name. For example, a query with two types becomes
                    // a two-string array. A null query or null types stores null.
                    putStringArray(ARG_TYPES, query?.types?.map { it.name }?.toTypedArray())
                    // Latitude and longitude are put only when non-null, and onCreate checks for
                    // the latitude key alone.
                    query?.latitude?.let { putDouble(ARG_LATITUDE, it) }
                    query?.longitude?.let { putDouble(ARG_LONGITUDE, it) }
                    putBoolean(ARG_DIRECT, directMode)
                    putBoolean(ARG_SKIP_RECENT, skipRecent)
                    putBoolean(ARG_OFFLINE, offline)
                }
            }
    }
}
