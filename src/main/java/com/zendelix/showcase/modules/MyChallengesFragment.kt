/*
 * Shows the user's own challenges as an embedded snippet list, plus a toolbar entry that leads to
 * all challenges. Creating the view leaves the loading indicator busy. The view model's challenge
 * list is then observed, and each emission is split into running, completed and finished groups.
 * The groups are sorted and their IDs are concatenated. The child list fragment is then replaced,
 * and the loading and refresh indicators are cleared once that replacement commits.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import binding.LayoutBinding
import challenge.ChallengeTextFormatter
import com.zendelix.navigation.R as NavR
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.AnalyticsFacade
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import dimensions.DimensionUtils
import emptystate.EmptyStateBuilder
import formatting.OoiFormatter
import app.extensions.isFragmentUsable
import app.navigation.OoiNavigation
import app.list.decor.SnippetListFragment
import snippetlist.SnippetListWrapperFragment
import app.viewmodel.ChallengesViewModel2

class MyChallengesFragment : AppFragment(), SnippetListFragment.ItemLongClickListener {

    private lateinit var viewModel: ChallengesViewModel2
    private lateinit var challengeRepository: OoiFormatter
    private lateinit var challengesUtils: ChallengeTextFormatter
    private var loadingView: LoadingStateView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[ChallengesViewModel2::class.java]
        challengeRepository = OoiFormatter.create(requireContext())
        challengesUtils = ChallengeTextFormatter(requireContext())
        // The impression is tracked only on a fresh creation, so restoring after a configuration
        // change or process death does not count it twice.
        if (!isRestoredState()) {
            AnalyticsFacade.trackFeatureImpression(AnalyticsFacade.FeatureImpression.MY_CHALLENGES)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = LayoutBinding.inflate(R.layout.fragment_my_challenges_module, inflater, container)

        val toolbar = binding.findView<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)

        toolbar?.inflateMenu(R.menu.challenges_menu)
        // The entry that leads to this screen is hidden, leaving only the one that opens the full
        // challenge list.
        toolbar?.menu?.findItem(R.id.my_challenge_menu)?.isVisible = false
        toolbar?.setOnMenuItemClickListener {
            if (it.itemId == R.id.all_challenge_menu) {
                AnalyticsFacade.trackDelete()
                navigator.openFragment(ModuleFactory.createChallenges(), null)
                return@setOnMenuItemClickListener true
            }
            false
        }

        swipeRefreshLayout = binding.findView<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // A pull must travel 180 dp, converted to pixels for the device, before a refresh starts.
        swipeRefreshLayout?.setDistanceToTriggerSync(
            DimensionUtils.dpToPx(requireContext(), 180f)
        )
        swipeRefreshLayout?.setOnRefreshListener { viewModel.refresh() }

        loadingView = binding.findView<LoadingStateView>(R.id.loading_state)
        // Retrying sets the indicator back to busy; it returns to idle only when a new list
        // commits in showChallenges.
        loadingView?.setOnReloadClickListener {
            viewModel.load()
            loadingView?.state = LoadingStateView.State.BUSY
        }
        // The indicator stays busy from view creation until the first list transaction commits.
        loadingView?.state = LoadingStateView.State.BUSY

        val rootView = binding.root
        setupRootView(rootView)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Every emission rebuilds the child list from scratch, whether it comes from the initial
        // load, a retry or a swipe refresh.
        viewModel.getChallenges2().observe(lifecycleOwner()) {
            showChallenges(it)
        }
    }

    private fun showChallenges(challenges: List<OoiDetailed>?) {
        if (!isFragmentUsable()) {
            return
        }
        // The value comes from the formatter, which reads the challenge together with its
        // participant record; null means no progress could be derived.
        fun progress(item: OoiDetailed): Int? {
            return challengesUtils.getProgress(item as Challenge, item.challengeParticipant)?.toInt()
        }

        val transaction = childFragmentManager.beginTransaction()
        // Running challenges below 100 come first, then completed ones, then finished ones
        val completedOpenIds = challenges?.filter { (it as Challenge).isRunning && progress(it) ?: Int.MAX_VALUE < 100 }
            ?.sortedByDescending { progress(it) }
            ?.mapNotNull { it.id }
        // Every item is cast to Challenge, so the observed list must hold only Challenge
        // instances. IDs are joined without removing duplicates, so a challenge that matches
        // several filters appears once per match.
        val completedIds = challenges?.filter { challengesUtils.isCompleted(it as Challenge) }
            ?.sortedWith(CompletedDateComparator())
            ?.mapNotNull { it.id }
        val finishedIdx = challenges?.filter { (it as Challenge).isFinished }
            ?.sortedWith(EndDateComparator())
            ?.mapNotNull { it.id }
        val filteredChallenges = (completedOpenIds.orEmpty() + completedIds.orEmpty() + finishedIdx.orEmpty())

        transaction.replace(
            R.id.my_challenges_container,
            SnippetListWrapperFragment.builder()
                .embedded(true)
                .listBuilder(createChallengeList(filteredChallenges))
                .build(),
            "my_challenges_fragment"
        )
        // The indicators are cleared only after the child fragment is actually in place, not when
        // the transaction is merely scheduled.
        transaction.runOnCommit {
            loadingView?.state = LoadingStateView.State.IDLE
            swipeRefreshLayout?.isRefreshing = false
        }
        if (isFragmentUsable()) {
            transaction.commit()
        }
    }

    private fun createChallengeList(ids: List<String>): SnippetListFragment.Builder {
        return SnippetListFragment.newBuilder()
            .setSnippetIdList(ids)
            .setMode(1)
            .setSwipeToRefresh(false)
            .setNestedScrolling(false)
            .setClickable(true, false)
            .setAdsEnabled(false)
            .setOrientation(1)
            .setEmptyViewConfiguration(
                EmptyStateBuilder.create()
                    .image(R.drawable.ic_challenges_empty)
                    .buttonText(null)
                    .title(requireContext().getString(NavR.string.challenges_empty_title))
                    .build()
            )
    }

    /**
     * A long press opens the pressed snippet through OoiNavigation, which also records the ad
     * tracking for it.
     */
    override fun onItemLongClicked(fragment: SnippetListFragment, snippet: OoiSnippet) {
        OoiNavigation.openSnippetAndTrackAd(fragment, snippet)
    }

    /**
     * The arguments are swapped, so the sort is descending: the newest completion comes first.
     * Because compareValues ranks null as smallest, challenges with no completion date go last.
     */
    class CompletedDateComparator : Comparator<OoiDetailed> {
        override fun compare(o1: OoiDetailed, o2: OoiDetailed): Int {
            return compareValues(
                (o2 as Challenge).challengeParticipant?.completedDateTime,
                (o1 as Challenge).challengeParticipant?.completedDateTime
            )
        }
    }

    /**
     * This sort is also descending and puts null end dates last, so the most recently ending
     * challenge leads the finished group.
     */
    class EndDateComparator : Comparator<OoiDetailed> {
        override fun compare(o1: OoiDetailed, o2: OoiDetailed): Int {
            return compareValues((o2 as Challenge).endDateTime, (o1 as Challenge).endDateTime)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): MyChallengesFragment {
            return MyChallengesFragment().apply {
                arguments = Bundle().apply {
                    // Only the title string resource ID is stored under "module_title_id"; the
                    // text itself is not put in the bundle.
                    putInt("module_title_id", NavR.string.challenges_title_mychallenges)
                }
            }
        }
    }
}
