/*
 * Shows the participants of one challenge as a list of ChallengeParticipantView rows, each wrapped
 * in a ParticipantViewHolder. The adapter keeps one piece of mutable state between binds: the
 * leaderboard position of the most recently bound participant. It uses that state to decide
 * whether to highlight a row and hand it the action listener. Row clicks go to the registered
 * AuthorClickListener, but only for participants whose meta data carries an author.
 * setClickListener and setExtraFragment should be called before binding, since binds read both
 * fields as they are at that moment.
 */
package challenge

import app.list.BaseItemAdapter
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.ChallengeParticipant
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import details.OoiDetailedView
import app.comments.ui.ChallengeActionListener
import formatting.OoiFormatter
import views.ChallengeParticipantView

/**
 * RecyclerView.Adapter used in the [ChallengeFragment] to show details about the participants
 * in a specific challenge in a separate recycler view.
 */
class ChallengeParticipantAdapter(private val fragment: ChallengeFragment) : BaseItemAdapter<ChallengeParticipant>(fragment, null) {

    /**
     * Receives author clicks; if it is still null, clicks are silently dropped.
     */
    private var clickListener: ChallengeParticipantAdapter.AuthorClickListener? = null
    /**
     * Passed only to highlighted rows, so it must be set before those rows are bound.
     */
    private var extraFragment: ChallengeActionListener? = null
    /**
     * Holds the leaderboard position of whichever item was bound last, so results depend on the
     * order in which the RecyclerView binds rows. The value -1 means nothing has been bound yet,
     * which disables highlighting for the first bind.
     */
    private var lastPosition = -1

    public override fun onBindViewHolder(item: ChallengeParticipant, holder: RecyclerView.ViewHolder?) {
        if (holder is ChallengeParticipantAdapter.ParticipantViewHolder) {
            // highlight the participant if its leaderboard position skips ahead of the previously bound one
            val isSkipped = isSkippedPosition(item)
            holder.setHighlighted(isSkipped)
            if (isSkipped) {
                holder.setActionListener(extraFragment)
            }

            // This must run after isSkippedPosition, because the check compares against the
            // previous item's position.
            lastPosition = item.leaderboardPosition
            holder.bindParticipant(oax(), OAGlide.with(fragment), formatter(), item)

            if (item.meta?.author != null) {
                holder.setItemClickListener(View.OnClickListener { onAuthorClick(item, it) })
            } else {
                // Holders are recycled, so the listener is cleared here; otherwise a row without
                // an author would keep the click handler of an earlier item.
                holder.setItemClickListener(null)
            }
        }
    }

    private fun onAuthorClick(item: ChallengeParticipant, sender: View?) {
        clickListener?.onAuthorClicked(item, item.meta.author)
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = ChallengeParticipantView(parent.context, null)
        return ChallengeParticipantAdapter.ParticipantViewHolder(itemView)
    }

    /**
     * There is a single row type, so onCreateViewHolder ignores viewType.
     */
    public override fun getItemViewType(item: ChallengeParticipant): Int = 0

    fun setClickListener(itemClickListener: ChallengeParticipantAdapter.AuthorClickListener) {
        this.clickListener = itemClickListener
    }

    fun setExtraFragment(extraFragment: ChallengeActionListener?) {
        this.extraFragment = extraFragment
    }

    /**
     * Returns true if the leaderboard position skips at least one position after the last bound one.
     */
    fun isSkippedPosition(participant: ChallengeParticipant): Boolean {
        // For example, with lastPosition 3, position 5 gives 5 > 4 and returns true, while
        // position 4 returns false.
        return lastPosition > -1 && participant.leaderboardPosition > lastPosition + 1
    }

    interface AuthorClickListener {
        fun onAuthorClicked(participant: ChallengeParticipant, author: Author)
    }

    class ParticipantViewHolder(itemView: ChallengeParticipantView) : RecyclerView.ViewHolder(itemView),
        OoiDetailedView {

        fun setItemClickListener(listener: View.OnClickListener?) {
            (itemView as ChallengeParticipantView).setItemClickListener(listener)
        }

        fun setHighlighted(isHighlighted: Boolean) {
            (itemView as ChallengeParticipantView).setHighlighted(isHighlighted)
        }

        override fun setActionListener(fragment: ChallengeActionListener?) {
            (itemView as ChallengeParticipantView).setContent(fragment)
        }

        fun bindParticipant(oa: OAX, requests: GlideRequests, formatter: OoiFormatter, item: ChallengeParticipant) {
            (itemView as ChallengeParticipantView).bind(oa, requests, formatter, item)
        }

        override fun bind(oax: OAX?, requests: GlideRequests?, formatter: OoiFormatter?, detailed: OoiDetailed?) {}
    }
}
