/*
 * Fills a challenge list item: region and title, the challenge period, a teaser with participants
 * and time left, and the sign-up, signed-up, progress and completed buttons. handle passes each
 * snippet to bindSnippet. bindSnippet calls the companion helpers bindTitle and bindButtons, which
 * take their views as parameters so other holders can call them with their own views. Most views
 * are looked up as nullable, so one class serves layouts that lack some of them. Each bind sets
 * visibility again on the views it touches, so state from an earlier snippet does not stay
 * visible. Button clicks go to the listener set by onBoundData.
 */
package app.ui.snippet

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.list.decor.SnippetAction
import app.list.decor.SnippetActionListener
import challenge.ChallengeTextFormatter
import com.zendelix.sdk.objects.ooi.snippet.ChallengeSnippet
import com.zendelix.showcase.framework.views.ProgressIndicatorButton
import com.zendelix.showcase.framework.views.StandardButton
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

/** Challenge */
class ChallengeViewHolder(
    contentView: ConstraintLayout,
    private val activityType: Int,
) : SnippetViewHolder(contentView) {

    /**
     * Region, category and separator are searched from the root of the view hierarchy, not only
     * inside the content view, and any of them may be absent.
     */
    private val regionView: TextView? = contentView.rootView.findViewById(R.id.text_region)
    private val categoryView: TextView? = contentView.rootView.findViewById(R.id.text_category)
    private val separatorView: TextView? = contentView.rootView.findViewById(R.id.text_separator)
    private val titleView: TextView = contentView.findViewById(R.id.snippet_title)
    private val teaserFirstView: TextView = contentView.findViewById(R.id.text_teaser_first)
    private val teaserSecondView: TextView? = contentView.findViewById(R.id.text_teaser_second)
    private val periodView: TextView? = contentView.findViewById(R.id.text_challenge_period)

    /**
     * Progress and completed buttons must exist in this layout, while the sign-up and signed-up
     * buttons may be missing; bindButtons itself accepts all four as nullable.
     */
    private val progressButton: ProgressIndicatorButton = contentView.findViewById(R.id.progress_indicator_button)
    private val signUpButton: StandardButton? = contentView.findViewById(R.id.signup_button)
    private val signedUpButton: StandardButton? = contentView.findViewById(R.id.signed_up_button)
    private val completedButton: StandardButton = contentView.findViewById(R.id.completed_button)

    /**
     * Set by onBoundData and read only when a button is clicked, so it may arrive after the
     * snippet was bound.
     */
    private var listener: SnippetActionListener? = null

    private fun bindSnippet(snippet: ChallengeSnippet) {
        // bindCategoryAndRegion fills all three views; the two lines below then override the
        // visibility of category and separator.
        bindCategoryAndRegion(categoryView, separatorView, regionView, snippet)
        // Category and separator are not shown
        categoryView?.visibility = View.GONE
        separatorView?.visibility = View.GONE

        bindTitle(context, snippet, titleView)

        val textFormatter = ChallengeTextFormatter(context)

        // Made visible on each bind so a view hidden for an earlier snippet without a period
        // reappears; it is hidden again below if the formatted period is blank.
        periodView?.visibility = View.VISIBLE
        periodView?.text = textFormatter.formatPeriod(snippet)

        if (periodView?.text == null || periodView.text.isBlank()) {
            periodView?.visibility = View.GONE
        }

        var participantsText: CharSequence? = null
        // No participants text is built for a count of zero or less, so the teaser then shows only
        // the time left.
        if (snippet.participantsCount > 0) {
            // 14: team activity
            if (activityType == 14) {
                // Team layout: the label plus the count, drawn 1.2 times larger, bold and gray,
                // joined into one spannable.
                val participantsLabel =
                    context.getString(R.string.teamActivity_participants) + " "
                val labelText = SpannableString(participantsLabel)
                val countText = SpannableString(snippet.participantsCount.toString())
                countText.setSpan(RelativeSizeSpan(1.2f), 0, countText.length, 0)
                countText.setSpan(StyleSpan(Typeface.BOLD), 0, countText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                countText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.oa_gray_57)), 0, countText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                participantsText = SpannableStringBuilder().append(labelText).append(countText)
            } else {
                // Other activities fill the {participantsCount} placeholder in the localized
                // template; a count of 12 puts "12" in its place.
                val participantsTemplate = context.getString(R.string.challenges_participants)
                val participantsFinalText = participantsTemplate.replace("{participantsCount}", snippet.participantsCount.toString())
                participantsText = SpannableString(participantsFinalText)
            }
        }

        val durationLeft: String? = textFormatter.formatDurationLeft(snippet)

        // A layout with one teaser line merges both texts; with two lines each text goes to its
        // own view, and a null value clears that view.
        if (teaserSecondView == null) {
            if (participantsText != null && durationLeft != null) {
                // When both texts exist, the combined template gets its {participants} and
                // {durationLeft} placeholders filled as plain strings.
                val format: String = context.getString(R.string.challenges_participantsanddurationleft)
                val text = format.replace("{participants}", participantsText.toString())
                teaserFirstView.text = text.replace("{durationLeft}", durationLeft)
            } else if (participantsText != null) {
                teaserFirstView.text = participantsText
            } else {
                // Reached when there is no participants text; durationLeft may also be null, which
                // clears the line.
                teaserFirstView.text = durationLeft
            }
        } else {
            teaserFirstView.text = participantsText
            teaserSecondView.text = durationLeft
        }

        // The wrapper reads listener when a click happens instead of capturing its current value,
        // so a listener set later by onBoundData still receives the actions.
        bindButtons(
            context,
            snippet,
            signUpButton,
            signedUpButton,
            completedButton,
            progressButton,
            activityType,
            SnippetActionListener { snippet, action -> listener?.onSnippetAction(snippet, action) })
    }

    override fun handle(snippet: ChallengeSnippet) {
        bindSnippet(snippet)
    }

    override fun onBoundData(listener: SnippetActionListener?) {
        this.listener = listener
    }

    companion object {

        /**
         * Picks at most one visible button from the participant's progress, the finish state and
         * the activity type, then wires the sign-up and leave clicks. Example: progress 40 on an
         * unfinished team challenge shows only the signed-up button; progress 100 shows only the
         * completed button.
         */
        fun bindButtons(
            context: Context,
            challengeSnippet: ChallengeSnippet,
            signUpButton: StandardButton?,
            signedUpButton: StandardButton?,
            completedButton: StandardButton?,
            progressButton: ProgressIndicatorButton?,
            activityType: Int,
            listener: SnippetActionListener?
        ) {
            //Set buttons
            val textFormatter = ChallengeTextFormatter(context)
            // Null when getProgress yields no progress, which sends control to the sign-up branch
            // or the all-hidden branch.
            val participantProgress =
                textFormatter.getProgress(challengeSnippet, challengeSnippet.challengeParticipant)

            if (participantProgress != null) {
                // A progress of 100 or more counts as completed and hides every other button.
                if (participantProgress >= 100) {
                    completedButton?.visibility = View.VISIBLE
                    progressButton?.visibility = View.GONE
                    signedUpButton?.visibility = View.GONE
                    signUpButton?.visibility = View.GONE
                } else {
                    progressButton?.setPercentage(participantProgress)
                    progressButton?.visibility = View.VISIBLE

                    // A finished challenge keeps its progress button, drawn with the disabled
                    // color pair.
                    if (challengeSnippet.isFinished) {
                        progressButton?.setColors(
                            R.color.progress_button_disabled_color_one,
                            R.color.progress_button_disabled_color_two
                        )
                    } else {
                        progressButton?.setColors(
                            R.color.progress_button_color_one,
                            R.color.progress_button_color_two
                        )
                    }

                    completedButton?.visibility = View.GONE
                    signUpButton?.visibility = View.GONE
                    signedUpButton?.visibility = View.GONE

                    // 14: team activity
                    if (activityType == 14) {
                        // For a team activity the signed-up button replaces the progress button,
                        // and its click sends CHALLENGE_LEAVE.
                        progressButton?.visibility = View.GONE
                        signedUpButton?.visibility = View.VISIBLE
                    }
                }
            } else if (challengeSnippet.challengeParticipant == null && !challengeSnippet.isFinished) {
                // Sign-up appears only when there is no participant and the challenge is not
                // finished.
                signUpButton?.visibility = View.VISIBLE
                progressButton?.visibility = View.GONE
                completedButton?.visibility = View.GONE
                signedUpButton?.visibility = View.GONE
            } else {
                // Any other case, such as a finished challenge with no progress, shows no button.
                signedUpButton?.visibility = View.GONE
                signUpButton?.visibility = View.GONE
                progressButton?.visibility = View.GONE
                completedButton?.visibility = View.GONE
            }

            // Click handlers are set whatever the visibility; a button that is GONE cannot receive
            // the tap.
            signUpButton?.setOnClickListener { listener?.onSnippetAction(challengeSnippet, SnippetAction.CHALLENGE_SIGNUP) }
            signedUpButton?.setOnClickListener { listener?.onSnippetAction(challengeSnippet, SnippetAction.CHALLENGE_LEAVE) }
        }

        /**
         * Uses the template title formatted with the goal when a template exists, else the plain
         * title. The sponsored decoration is applied only after that, so it works on the final
         * title text.
         */
        fun bindTitle(
            context: Context,
            challengeSnippet: ChallengeSnippet,
            textTitle: TextView
        ) {
            // set title
            if (challengeSnippet.templateTitle != null) {
                val textFormatter =
                    ChallengeTextFormatter(context)
                val challengeTitle =
                    textFormatter.formatTemplateTitle(
                        challengeSnippet.templateTitle,
                        challengeSnippet.goal
                    )
                textTitle.text = challengeTitle
            } else {
                textTitle.text = challengeSnippet.title
            }

            // sponsoring section
            if (challengeSnippet.sponsoredBy != null && challengeSnippet.sponsoredBy
                    .isNotEmpty()
            ) {
                // Runs only for a non-empty sponsor and passes the sponsored label and the gold
                // and gray colors to the shared ellipsize helper.
                SnippetViewHolder.ellipsizeText(
                    context,
                    textTitle,
                    context.getString(R.string.sponsored),
                    ContextCompat.getColor(context, R.color.oa_premium_gold),
                    ContextCompat.getColor(context, R.color.oa_gray_27)
                )
            }
        }
    }
}
