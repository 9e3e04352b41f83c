/*
 * Lets the user search for people to follow while a second list suggests social recommendations.
 * Typed or spoken text goes from the SearchToolbar to the view model's search. The view model's
 * userSuggestions feed a results list that stays hidden until its first delivery. The
 * recommendation list loads its own data from a cached, refreshable query. onCreateView must
 * create the toolbar and both child lists before onActivityCreated subscribes to userSuggestions
 * and loading, because the observers reach them only through these nullable fields.
 */
package com.zendelix.showcase.modules

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import emptystate.EmptyStateBuilder
import app.extensions.isFragmentUsable
import binding.LayoutBinding
import app.list.decor.ChallengeListBuilder
import app.list.decor.SnippetListFragment
import app.nearby.OoiDataSource
import app.nearby.RecommendationsQueryProvider
import app.navigation.OoiNavigation
import app.viewmodel.FollowingSuggestionViewModel
import com.zendelix.navigation.R as NavigationR
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.SearchToolbar
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

class SocialFollowingSearchFragment : AppFragment(),
    ChallengeListBuilder.ListActionListener,
    SnippetListFragment.ItemLongClickListener,
    SearchToolbar.Listener {

    /**
     * Stays null if isFragmentUsable() was false when the view was built; the observers then skip
     * result delivery silently.
     */
    private var resultsFragment: ChallengeListBuilder? = null
    private var recommendationsFragment: BaseFragment? = null
    private var searchToolbar: SearchToolbar? = null

    private val viewModel: FollowingSuggestionViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        state: Bundle?
    ): View {
        /*
            Inject views
        */

        val injector = LayoutBinding.inflate(
            R.layout.fragment_social_following_search_module, inflater, viewGroup
        )

        // Registering this fragment routes text changes, voice clicks and retry events back into
        // the listener region below.
        searchToolbar = (injector.findView<SearchToolbar>(R.id.search_view))?.also {
            it.setListener(this)
        }

        searchToolbar?.setArrowOnly(true)

        searchToolbar?.expand()

        /*
            Results
        */

        resultsFragment = childFragmentManager.findFragmentByTag(SEARCH_FRAGMENT_TAG)
                // Looking the child up by tag first means an already attached fragment is reused
                // rather than added a second time into the same container.
                as? ChallengeListBuilder
        if (resultsFragment == null && isFragmentUsable()) {
            // The list gets no data source; its items arrive only through setItems in the
            // userSuggestions observer, and the empty state appears when a search returns nothing.
            val snippetListFragment = SnippetListFragment.newBuilder()
                .setMode(1)
                .setNestedScrolling(false)
                .setOrientation(1)
                .clearActionMenus()
                .setClickable(true, false)
                .setSwipeToRefresh(false)
                .setEmptyViewConfiguration(
                    EmptyStateBuilder.create()
                        .text(getString(NavigationR.string.no_results))
                        .image(R.drawable.search_empty)
                        .build()
                )
                .setAdsEnabled(false)

            val fragment = ChallengeListBuilder.builder()
                .titleVisible(false)
                .list(snippetListFragment)
                .build()

            // Results stay hidden until the first search delivers items
            childFragmentManager.beginTransaction()
                .add(
                    R.id.fragment_container,
                    fragment,
                    SEARCH_FRAGMENT_TAG
                )
                .hide(fragment)
                .commit()

            resultsFragment = fragment
        }

        /*
            Suggested
        */

        recommendationsFragment = childFragmentManager.findFragmentByTag(RECORMMENDATIONS_FRAGMENT_TAG)
                // The found fragment is cast to ChallengeListBuilder although the field is a
                // BaseFragment; onShowMore compares against it by identity to pick the page title.
                as? ChallengeListBuilder
        if (recommendationsFragment == null && isFragmentUsable()) {
            val snippetListFragment = SnippetListFragment.newBuilder()
                .setBackgroundColor2(R.color.oa_gray_background)
                .setMode(1)
                .setMaxVisibleItems(10)
                .setNestedScrolling(false)
                .setOrientation(1)
                .clearActionMenus()
                .setClickable(true, false)
                .setSwipeToRefresh(false)
                .setAdsEnabled(false)

            // Unlike the search results, these suggestions do not pass through the view model; the
            // provider built from this SOCIAL query loads them for the list, with caching and
            // refresh enabled.
            val query = UserRecommendationsQuery.builder().type(UserRecommendationsQuery.Type.SOCIAL).build()
            val dataSource: OoiDataSource = RecommendationsQueryProvider(query).apply {
                isCacheEnabled = true
                isRefreshable = true
            }

            val fragment = ChallengeListBuilder.builder()
                .titleVisible(true)
                .title(getString(NavigationR.string.feedfollow_suggested_following_heading))
                .padded(false)
                .list(snippetListFragment.setDataSource(dataSource))
                .build()

            // Added without hide, so suggestions are visible from the start while the results
            // container stays empty.
            childFragmentManager.beginTransaction()
                .add(
                    R.id.fragment_container_recommendations,
                    fragment,
                    RECORMMENDATIONS_FRAGMENT_TAG
                )
                .commit()

            recommendationsFragment = fragment
        }

        /*
            Initialize
        */

        setupRootView(injector.findView(R.id.fragment_container))

        return injector.root
    }

    override fun onActivityCreated(state: Bundle?) {
        super.onActivityCreated(state)

        // On the first emission the hidden results fragment is shown in a separate transaction;
        // setItems runs on every emission whether or not the show was needed.
        viewModel.userSuggestions.observe(lifecycleOwner()) { result ->
            resultsFragment?.let { fragment ->
                if (fragment.isHidden) {
                    childFragmentManager.beginTransaction()
                        .show(fragment)
                        .commit()
                }

                fragment.setItems(result)
            }
        }

        // Each loading value maps straight onto the toolbar's progress indicator, true showing it
        // and false hiding it.
        viewModel.loading.observe(lifecycleOwner()) { loading ->
            searchToolbar?.setProgressVisible(loading)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only results for this fragment's own request code with RESULT_OK and data are handled;
        // cancelled or failed recognition is ignored.
        if (requestCode == VOICE_SEARCH_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val query = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            // Only the first recognized phrase is used, matching EXTRA_MAX_RESULTS of 1; a missing
            // list, empty list or blank phrase changes nothing.
            query?.firstOrNull()?.let { searchWord ->
                if (!searchWord.isBlank()) {
                    // Posting defers setQuery to a later main-looper message instead of running it
                    // inside onActivityResult.
                    Handler(Looper.getMainLooper()).post { applySearchWord(searchWord) }
                }
            }
        }
    }

    private fun startVoiceSearch() {
        // Asks the system recognizer for free-form speech with a spoken prompt and at most one
        // result.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(
                RecognizerIntent.EXTRA_PROMPT,
                requireContext().resources.getString(NavigationR.string.talk_now)
            )
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
        }

        startActivityForResult(
            intent,
            VOICE_SEARCH_REQUEST_CODE
        )
    }

    // region SearchToolbar.Listener

    override fun onSearchTextChanged(query: String?) {
        // A null query is dropped, while any non-null text, including an empty string, starts a
        // search.
        query?.let { search ->
            viewModel.search(search)
        }
    }

    /**
     * Returning false reports the menu item as not consumed here.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        return false
    }

    override fun onVoiceSearchClicked() {
        startVoiceSearch()
    }

    override fun onSearchSubmitted(query: String?) {}

    override fun onSearchCancelled() {}

    override fun onFocusChanged(hasFocus: Boolean) {}

    override fun onRetry() {
        // The isResumed check means a retry that arrives while the fragment is paused or stopped
        // is ignored.
        if (isResumed) {
            closeModule()
        }
    }

    // endregion

    // region ChallengeListBuilder.ListActionListener

    override fun onShowMore(fragment: ChallengeListBuilder) {
        // The page title depends on which list asked: the recommendations fragment gets the
        // userRecommendations string, and any other list, such as the search results, gets
        // results.
        OoiNavigation.openRepositoryQueryPage(
            this,
            fragment,
            arrayOf(ContentListFragmentFactory.ViewType.LIST),
            1,
            getString(
                if (fragment == recommendationsFragment) NavigationR.string.userRecommendations
                else NavigationR.string.results
            )
        )
    }

    // endregion

    override fun onRefresh() {
        // A refresh closes the module rather than reloading either list.
        closeModule()
    }

    // region SnippetListFragment.ItemLongClickListener

    override fun onItemLongClicked(listFragment: SnippetListFragment, item: OoiSnippet) {
        // A long click on either list opens that snippet through OoiNavigation.
        OoiNavigation.openSnippetAndTrackAd(listFragment, item)
    }

    // endregion

    private fun applySearchWord(word: String) {
        // Puts the recognized phrase into the toolbar's query field.
        searchToolbar?.setQuery(word, true)
    }

    companion object {

        private const val SEARCH_FRAGMENT_TAG = "search_results_fragment"

        private const val RECORMMENDATIONS_FRAGMENT_TAG = "recommendations_fragment"

        /**
         * Must equal the code checked in onActivityResult, otherwise voice results are ignored.
         */
        private const val VOICE_SEARCH_REQUEST_CODE = 22

        @JvmStatic
        fun newInstance(): SocialFollowingSearchFragment {
            // The module title is passed as a string resource id under module_title_id.
            val args = Bundle().apply {
                putInt(
                    "module_title_id",
                    NavigationR.string.buddybeacon_people_picker_empty_search
                )
            }
            return SocialFollowingSearchFragment().apply {
                setArguments(args)
            }
        }
    }
}
