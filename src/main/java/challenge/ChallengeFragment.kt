/*
 * Shows a challenge's participants as a paged list on top of BaseFragment2. The base class builds
 * the list and observes the view model, while this class supplies the participant adapter and view
 * model and forwards author taps to the listener. The Builder fills the arguments, which the base
 * class hands to the view model's data source.
 */
package challenge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.ChallengeParticipantViewModel
import app.viewmodel.ChallengeViewModel2
import base.BaseFragment2
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.ChallengeParticipant

/**
 * The leaderboard of a challenge: its participants by position, paged from the server. A tap on a
 * participant's author goes to the [ParticipantAuthorListener]. Embedded in a detail page the list
 * does not scroll on its own.
 */
class ChallengeFragment : BaseFragment2<ChallengeParticipant, ChallengeParticipantAdapter>(), ChallengeParticipantAdapter.AuthorClickListener {

    private var participantListener: ParticipantAuthorListener? = null

    class Builder internal constructor() {
        private val args = Bundle()

        fun challengeId(id: String) = apply { args.putString(ARG_OOI_ID, id) }

        fun embedded(embedded: Boolean) = apply { args.putBoolean(ARG_EMBEDDED, embedded) }

        /**
         * Copies args, so builder calls made after build leave this fragment's arguments
         * unchanged.
         */
        fun build() = ChallengeFragment().also { it.arguments = Bundle(args) }
    }

    fun newBuilder() = Builder()

    fun setParticipantListener(listener: ParticipantAuthorListener?) {
        participantListener = listener
    }

    override fun createAdapter() = ChallengeParticipantAdapter(this).also { it.setClickListener(this) }

    /**
     * The base class calls this in onCreate; ViewModelProvider(this) scopes the view model to this
     * fragment, so it outlives view recreation.
     */
    override fun createViewModel(): ChallengeViewModel2<ChallengeParticipant> =
        ViewModelProvider(this).get(ChallengeParticipantViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Runs after super so recyclerView exists; without the argument the list is not embedded
        // and keeps nested scrolling.
        recyclerView?.isNestedScrollingEnabled = arguments?.getBoolean(ARG_EMBEDDED, false) != true
        return view
    }

    /** Loads the leaderboard again. */
    fun refresh() {
        // Does nothing while viewModel is null, which is before onCreate.
        viewModel?.reloadData()
    }

    override fun onAuthorClicked(participant: ChallengeParticipant, author: Author) {
        participantListener?.onParticipantAuthorSelected(this, participant, author)
    }

    companion object {
        private const val ARG_OOI_ID = "ooi_id"
        private const val ARG_EMBEDDED = "embedded"
    }
}
