/*
 * Builds a two-part screen, a search bar on top and a suggestion list below, and relays between
 * them. Text typed in the bar goes to the list as its query, a picked content, location or
 * coordinate suggestion goes to the listener, and a picked search text is written back into both.
 * newInstance stores the query's types and location in the arguments, and onCreateView rebuilds a
 * SuggestQuery for the list from them. Both children are added only on first creation; after
 * recreation the child fragment manager restores them into containers whose ids come from the
 * saved state.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.EnterCoordinatesSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.sdk.objects.search.SearchSuggestion
import com.zendelix.showcase.framework.AppFragment
import search.SearchBarFragment
import search.SuggestFragment

/**
 * A screen to pick one place by searching: a search bar over the suggestions of the query. The
 * picked content object, location or coordinate goes to the listener (the parent or target
 * fragment), which closes the picker.
 */
class SuggestPickerFragment : AppFragment(), SearchBarFragment.Listener, SuggestFragment.Listener {

    /**
     * Each method passes this picker along with the suggestion.
     */
    interface Listener {
        fun onOoiSuggestionPicked(fragment: SuggestPickerFragment, suggestion: OoiSuggestion)
        fun onLocationSuggestionPicked(fragment: SuggestPickerFragment, suggestion: LocationSuggestion)
        fun onCoordinateSuggestionPicked(fragment: SuggestPickerFragment, suggestion: CoordinateSuggestion)
    }

    /**
     * Looked up again on every pick; when none is found, the picks below call nothing and the pick
     * is dropped.
     */
    private val listener: Listener? get() = findCallback(this, Listener::class.java)

    /**
     * Null until the child transaction has run, so a query change that arrives before then is not
     * passed on.
     */
    private val suggestFragment: SuggestFragment?
        get() = childFragmentManager.findFragmentByTag(TAG_SUGGEST) as? SuggestFragment

    // Kept in the saved state: the restored bar and list look for their containers by these ids.
    private var barId = View.generateViewId()
    private var listId = View.generateViewId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to the freshly generated ids when the keys are missing.
        savedInstanceState?.let { barId = it.getInt(STATE_BAR_ID, barId); listId = it.getInt(STATE_LIST_ID, listId) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_BAR_ID, barId)
        outState.putInt(STATE_LIST_ID, listId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val bar = FrameLayout(inflater.context).apply { id = barId }
        val list = FrameLayout(inflater.context).apply { id = listId }
        // Only on first creation: the child fragment manager re-creates saved children itself, and
        // adding them again would stack a second bar and list.
        if (savedInstanceState == null) {
            val args = requireArguments()
            val typeNames = args.getStringArray(ARG_TYPES)
            // The list gets a null query when the arguments carry neither types nor a latitude;
            // otherwise only the parts present are set. For example, type names without
            // coordinates give a query with those types and no location.
            val query = if (typeNames == null && !args.containsKey(ARG_LATITUDE)) null else
                SuggestQuery.builder().apply {
                    // Each stored name is turned back into its Suggestion.Type constant;
                    // enumValueOf throws for a name that matches none.
                    if (typeNames != null) types(typeNames.map { enumValueOf<com.zendelix.sdk.objects.search.Suggestion.Type>(it) })
                    if (args.containsKey(ARG_LATITUDE)) location(args.getDouble(ARG_LATITUDE), args.getDouble(ARG_LONGITUDE))
                }.build()
            childFragmentManager.beginTransaction()
                .add(bar.id, SearchBarFragment.newInstance(args.getString(ARG_TITLE), null, true, true, false), TAG_SEARCH)
                .add(list.id, SuggestFragment.newInstance(query, args.getBoolean(ARG_DIRECT), args.getBoolean(ARG_SKIP_RECENT), false), TAG_SUGGEST)
                .commit()
        }
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(android.graphics.Color.WHITE)
            addView(bar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            // Height 0 with weight 1 lets the list take all the height left over by the bar, which
            // is sized to its content.
            addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1F))
        }
    }

    override fun onSearchBarAction(fragment: SearchBarFragment, action: SearchBarFragment.Action) {
        // The bar's back arrow leaves the picker.
        if (action == SearchBarFragment.Action.MENU || action == SearchBarFragment.Action.CLOSE) {
            parentFragmentManager.popBackStack()
        }
    }

    override fun onSuggestQueryChanged(fragment: SearchBarFragment, query: String) {
        suggestFragment?.setQuery(query)
    }

    override fun onOoiSuggestionSelected(fragment: SuggestFragment, suggestion: OoiSuggestion) {
        listener?.onOoiSuggestionPicked(this, suggestion)
    }

    override fun onLocationSuggestionSelected(fragment: SuggestFragment, suggestion: LocationSuggestion) {
        listener?.onLocationSuggestionPicked(this, suggestion)
    }

    override fun onCoordinateSuggestionSelected(fragment: SuggestFragment, suggestion: CoordinateSuggestion) {
        listener?.onCoordinateSuggestionPicked(this, suggestion)
    }

    /** A search text is no place: it searches again with that text. */
    override fun onSearchSuggestionSelected(fragment: SuggestFragment, suggestion: SearchSuggestion) {
        (childFragmentManager.findFragmentByTag(TAG_SEARCH) as? SearchBarFragment)?.setQuery(suggestion.title)
        // Both children get the text: the bar shows it and the list searches with it. The list is
        // updated even when the bar is not found.
        fragment.setQuery(suggestion.title)
    }

    /**
     * Picking the enter-coordinates entry does nothing on this screen.
     */
    override fun onEnterCoordinatesSelected(fragment: SuggestFragment, suggestion: EnterCoordinatesSuggestion?) {}

    companion object {
        /**
         * The picker finds its two children in the child fragment manager by these tags, also
         * after recreation.
         */
        private const val TAG_SEARCH = "suggest_picker_search"
        private const val TAG_SUGGEST = "suggest_picker_suggest"
        private const val STATE_BAR_ID = "bar_id"
        private const val STATE_LIST_ID = "list_id"
        private const val ARG_TYPES = "types"
        private const val ARG_LATITUDE = "latitude"
        private const val ARG_LONGITUDE = "longitude"
        private const val ARG_DIRECT = "direct_mode"
        private const val ARG_SKIP_RECENT = "skip_recent"

        /** [title] is the search bar's hint; [directMode] and [skipRecent] as for [SuggestFragment]. */
        @JvmStatic
        fun newInstance(query: SuggestQuery, title: String, directMode: Boolean, skipRecent: Boolean) =
            SuggestPickerFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    // Only the type names are stored, or null when the query has none. Latitude
                    // and longitude are each stored only when set, so onCreateView can tell from
                    // the latitude key whether a location was given.
                    putStringArray(ARG_TYPES, query.types?.map { it.name }?.toTypedArray())
                    query.latitude?.let { putDouble(ARG_LATITUDE, it) }
                    query.longitude?.let { putDouble(ARG_LONGITUDE, it) }
                    putBoolean(ARG_DIRECT, directMode)
                    putBoolean(ARG_SKIP_RECENT, skipRecent)
                }
            }
    }
}
