/*
 * Shows a check-in button with a short explanation below it for a challenge whose goal has
 * collecting POIs, and passes a tap on to the registered ChallengeActionListener as a
 * CHALLENGE_POI_CHECK_IN action. bind is the entry point. It accepts only challenge objects and
 * clears earlier children. It stops when there is no participant or when ChallengeTextFormatter
 * reports the challenge as completed, and otherwise calls populateGoal to build the views. The
 * listener from setActionListener is read only at click time in the companion's onCheckInClick, so
 * it can be set before or after binding.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView

import dimensions.DimensionUtils

import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.views.StandardButton

import de.alpstein.alpregio.HochschwarzwaldAndroid.R

import app.comments.ui.ChallengeActionListener
import app.comments.ui.OoiAction

import challenge.ChallengeTextFormatter

import details.OoiDetailedView

import androidx.core.content.ContextCompat

import formatting.OoiFormatter

class ChallengesGoalCheckInView(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs), OoiDetailedView {

    /**
     * Null until setActionListener runs; while it is null, a check-in tap does nothing.
     */
    private var actionListener: ChallengeActionListener? = null
    /**
     * Set by bind only after the challenge has passed the participant and completion checks.
     */
    private var glideRequests: GlideRequests? = null

    override fun setActionListener(actionListener: ChallengeActionListener) {
        this.actionListener = actionListener
    }

    /**
     * Builds the views only when the goal exists and has at least one collecting POI; otherwise it
     * returns and adds nothing. It never clears children itself, so calling it twice without
     * removeAllViews in between would add a second button and explanation.
     */
    fun populateGoal(challenge: Challenge) {

        if (challenge.goal == null) {
            return
        }

        val collectingPois = challenge.goal?.collectingPois
        if (collectingPois.isNullOrEmpty()) {
            // Only shown for goals with collecting POIs
            return
        }

        // Vertical orientation stacks the button above the explanation, and both are centred
        // horizontally.
        this.orientation = VERTICAL
        this.visibility = VISIBLE
        this.gravity = Gravity.CENTER_HORIZONTAL

        val cta = StandardButton(ContextThemeWrapper(context, R.style.AppTheme_Base_GroupBButton), null)
        cta.setWidth(MATCH_PARENT)
        cta.gravity = Gravity.CENTER
        cta.textAlignment = View.TEXT_ALIGNMENT_CENTER
        cta.text = cta.resources.getString(com.zendelix.navigation.R.string.challenges_checkin_button_text)
        cta.isAllCaps = false
        // The lambda captures this challenge instance; a rebind removes and rebuilds the button,
        // so taps always act on the challenge from the latest successful bind.
        cta.setOnClickListener { onCheckInClick(this, cta, challenge, it) }
        addView(cta, LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        val explanationTextView = TextView(context)
        explanationTextView.text = explanationTextView.resources.getString(com.zendelix.navigation.R.string.challenges_checkin_explanation_text)
        explanationTextView.textSize = 12f
        explanationTextView.ellipsize = TextUtils.TruncateAt.END
        explanationTextView.gravity = Gravity.CENTER_HORIZONTAL
        explanationTextView.setTextColor(ContextCompat.getColor(explanationTextView.context, R.color.oa_gray_6f))
        // Horizontal padding is the full 16dp value and vertical padding is half of it; for
        // example, if dpToPx returns 32, the text gets 32 on the left and right and 16 on the top
        // and bottom.
        val padding = DimensionUtils.dpToPx(explanationTextView.context, 16f)
        explanationTextView.setPadding(padding, padding / 2, padding, padding / 2)
        addView(explanationTextView, LayoutParams(MATCH_PARENT, WRAP_CONTENT))

    }

    override fun bind(
        openAdventure: OAX,
        glideRequests: GlideRequests,
        ooiFormatter: OoiFormatter,
        ooiDetailed: OoiDetailed
    ) {
        // Both checks must pass: the type must be CHALLENGE and the object must be a Challenge so
        // it can be smart-cast below. Anything else returns before removeAllViews, so children
        // from an earlier bind stay in place.
        if (ooiDetailed.type != OoiType.CHALLENGE || ooiDetailed !is Challenge) {
            return
        }

        // Clearing first stops the button and explanation from being added again on every rebind,
        // and removes them once the user no longer takes part or the challenge is completed.
        removeAllViews()

        // With no participant, nothing is built and the view stays empty after the clear above.
        if (ooiDetailed.challengeParticipant == null) {
            return
        }

        // A new formatter is created on each bind only to test whether the challenge is completed;
        // a completed challenge leaves the view empty.
        if (ChallengeTextFormatter(context).isCompleted(ooiDetailed)) {
            return
        }

        this.glideRequests = glideRequests

        populateGoal(ooiDetailed)

    }

    companion object {

        /**
         * A static handler that takes its container explicitly. The action is forwarded only when
         * a listener exists and OoiAction reports the check-in as available for this challenge in
         * the button's context.
         */
        fun onCheckInClick(
            container: ChallengesGoalCheckInView,
            button: StandardButton,
            challenge: Challenge,
            view: View
        ) {
            if (container.actionListener == null) {
                return
            }
            val action = OoiAction.CHALLENGE_POI_CHECK_IN

            if (action.isAvailableFor(button.context, challenge)) {
                container.actionListener?.onVerboseAction(action)
            }
        }

    }
}
