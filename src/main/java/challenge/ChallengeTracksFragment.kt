/*
 * Shows a user's tracks in a challenge as two lists: the qualified ones, then the rejected ones.
 * The rejected list has a help icon. onCreate reads the challenge id from the arguments and
 * creates the view model. onCreateView inflates the layout and finds the divider.
 * onActivityCreated then observes the challenge LiveData with this fragment as the Observer. Each
 * emitted challenge goes through onChanged into showTracks. showTracks rebuilds both child list
 * fragments in a single transaction. newInstance packs the id under the key that onCreate
 * requires.
 */
package challenge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.content.verbose.views.DividerView
import com.zendelix.showcase.framework.AppFragment
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import app.comments.ui.DialogConfig
import app.extensions.isFragmentUsable
import formatting.OoiFormatter
import binding.LayoutBinding
import app.list.decor.ChallengeListBuilder
import app.list.decor.SnippetListFragment
import app.navigation.OoiNavigation
import app.viewmodel.ChallengeViewModel

/** Shows the qualified and the rejected tracks of the user's participation in a challenge.
 */
class ChallengeTracksFragment : AppFragment(), SnippetListFragment.ItemLongClickListener,
    ChallengeListBuilder.ListActionListener, Observer<Challenge?> {

    /**
     * Set in onCreate and read in onActivityCreated, so that lifecycle order is required, or the
     * lateinit access throws.
     */
    private lateinit var challengeId: String
    private lateinit var viewModel: ChallengeViewModel
    private lateinit var formatter: OoiFormatter
    private lateinit var adapter: ChallengeTextFormatter
    /**
     * Nullable because it only exists after onCreateView, and showTracks updates it with a safe
     * call.
     */
    private var divider: DividerView? = null

    override fun onDisqualifiedTracksClosed(listBuilder: ChallengeListBuilder?) {
        // Opens the help page about disqualified tracks with a close action.
        OoiNavigation.openPage(
            this, DialogConfig.ContentRightsArgs(
                OoiNavigation.HelpPage.CHALLENGES_DISQUALIFIED_TRACKS,
                DialogConfig.Action.CLOSE
            )
        )
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // The lifecycle owner ties the subscription to the fragment's lifecycle; each new value
        // triggers onChanged and so showTracks.
        viewModel.loadChallenge(challengeId).observe(lifecycleOwner(), this)
    }

    fun showTracks(challenge: Challenge?) {
        // show qualified tracks first
        val challengeListTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
        // This replaces the container's fragment with a new one on every emission rather than
        // updating the existing list. The tag lets the child fragment be found again in
        // childFragmentManager.
        challengeListTransaction.replace(
            R.id.challenge_qualified_tracks_container,
            ChallengeListBuilder.builder()
                .wrapContent(true)
                .hideIfEmpty(true)
                .list(buildTrackList(
                    CollectionUtils.asIdList(challenge?.challengeParticipant?.addedTracks?.let { it.toList() })
                ))
                .build(), "qualified_tracks_fragment"
        )

        // hide the divider in case no rejected tracks are available
        challenge?.challengeParticipant?.invalidTracks?.let {
            // For example, 2 invalid tracks make the divider visible and 0 hide it. If
            // invalidTracks is null, the divider keeps its previous visibility.
            divider?.visibility = if (it.size > 0) View.VISIBLE else View.GONE
        }

        // create list (builder) with enabled information icon
        // and move the tracks into it (when available)
        val otherRejectedTracksFragment = ChallengeListBuilder.builder()
            .title(getString(com.zendelix.navigation.R.string.challenges_otherRejectedTracks))
            .infoTitle(com.zendelix.navigation.R.string.help_title)
            .showInfoIcon(true)
            .wrapContent(true)
            .hideIfEmpty(true)
            .list(buildTrackList(
                CollectionUtils.asIdList(
                    challenge?.challengeParticipant?.invalidTracks?.let {
                        // The tracks are copied into a List so CollectionUtils.asIdList can turn
                        // them into ids for the snippet list.
                        it.toList()
                    }
                )
            ))
            .build()

        // show rejected tracks last
        challengeListTransaction.replace(
            R.id.my_challenges_disqualified_tracks_container,
            otherRejectedTracksFragment, "disqualified_tracks_fragment"
        )

        // Both replacements are applied together or not at all. Committing with state loss lets an
        // update that arrives after state has been saved still go through.
        if (isFragmentUsable()) {
            challengeListTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * Builds a plain vertical list config for the given snippet ids. It has no refresh, nested
     * scrolling or ads, so it can sit inside this fragment's layout.
     */
    fun buildTrackList(snippetIdList: List<String>): SnippetListFragment.Builder {
        return SnippetListFragment.newBuilder()
            .setSnippetIdList(snippetIdList)
            .setSwipeToRefresh(false)
            .setNestedScrolling(false)
            .setClickable(true, false)
            .setAdsEnabled(false)
            .setOrientation(RecyclerView.VERTICAL)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // newInstance always supplies this key, and a missing id stops the fragment from being
        // created at all.
        val ooi = arguments?.getString("ooi_id")
            ?: throw IllegalArgumentException("Must not be started without ooiId argument")
        this.challengeId = ooi

        viewModel = ViewModelProvider(this).get(ChallengeViewModel::class.java)
        formatter = OoiFormatter.create(requireContext())
        adapter = ChallengeTextFormatter(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        val binding = LayoutBinding.inflate(
            de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.fragment_challenge_related_tracks_module, inflater, container
        )
        // The toolbar, container and divider ids must exist in this layout, or the non-null
        // assertions throw.
        setupToolbar(binding.findView<Toolbar>(R.id.toolbar)!!)

        val container = binding.findView<LinearLayout>(R.id.challenge_track_content_container)!!
        divider = binding.findView<DividerView>(R.id.divider)!!

        val view = binding.root
        setupRootView(container)

        return view
    }

    override fun onItemLongClicked(fragment: SnippetListFragment, snippet: OoiSnippet) {
        OoiNavigation.openSnippetAndTrackAd(fragment, snippet)
    }

    override fun onChanged(challenge: Challenge?) {
        showTracks(challenge)
    }

    companion object {
        @JvmStatic
        fun newInstance(ooiId: String): ChallengeTracksFragment {
            val args = Bundle()
            // A title string resource id is stored with the challenge id; onCreate reads only
            // "ooi_id" from these arguments.
            args.putInt("module_title_id", com.zendelix.navigation.R.string.challenges_tracks)
            args.putString("ooi_id", ooiId)

            val fragment = ChallengeTracksFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
