package views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.comments.ui.ChallengeActionListener
import app.comments.ui.OoiAction
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.ChallengeParticipant
import dimensions.DimensionUtils
import formatting.OoiFormatter

/**
 * One row of a challenge's leaderboard: the participant's position, author name and progress. A
 * highlighted row follows a gap in the positions: a "…" above it opens the whole leaderboard
 * through the action listener.
 */
class ChallengeParticipantView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val padding = DimensionUtils.dpToPx(context, 16f)
    private val gapView = TextView(context).apply {
        text = "…"
        gravity = Gravity.CENTER
        visibility = GONE
    }
    private val row = LinearLayout(context).apply {
        gravity = Gravity.CENTER_VERTICAL
        setPadding(padding, padding / 2, padding, padding / 2)
    }
    private val positionView = TextView(context).apply { minWidth = padding * 2 }
    private val nameView = TextView(context)
    private val progressView = TextView(context)
    private var actionListener: ChallengeActionListener? = null

    init {
        orientation = VERTICAL
        addView(gapView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        row.addView(positionView)
        row.addView(nameView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(progressView)
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        gapView.setOnClickListener { actionListener?.onVerboseAction(OoiAction.OPEN_CHALLENGES_LEADERBOARD) }
    }

    /** The click on the participant's row; null makes the row not clickable. */
    fun setItemClickListener(listener: View.OnClickListener?) {
        row.setOnClickListener(listener)
        row.isClickable = listener != null
    }

    /** Marks a row whose position skips ahead of the row before it. */
    fun setHighlighted(isHighlighted: Boolean) {
        gapView.visibility = if (isHighlighted) VISIBLE else GONE
        row.setBackgroundColor(if (isHighlighted) HIGHLIGHT_COLOR else Color.TRANSPARENT)
    }

    /** The listener that the gap marker hands its leaderboard action to. */
    fun setContent(listener: ChallengeActionListener?) {
        actionListener = listener
    }

    fun bind(oa: OAX, requests: GlideRequests, formatter: OoiFormatter, participant: ChallengeParticipant) {
        positionView.text = participant.leaderboardPosition.toString()
        nameView.text = participant.meta?.author?.name
        progressView.text = participant.progress?.percentageCompleted?.let { formatter.percentFormatter().format(it).text() }
    }

    companion object {
        private const val HIGHLIGHT_COLOR = 0xFFFFF3E0.toInt()
    }
}
