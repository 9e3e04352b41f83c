/*
 * Shows a completion message and an optional prize claim button for a finished challenge on an ooi
 * detail page. bind hands the view to the detailed object's apply as an OoiDetailedAction, and of
 * all the handle overloads only the Challenge one does work: it decides visibility from the
 * completion state and a resource flag, fills the completion text, and shows the claim button when
 * both its text and url exist. Claim taps are checked again for availability and then forwarded to
 * the listener set through setActionListener.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.AccessibilityReport
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.CrossCountrySkiRun
import com.zendelix.sdk.objects.ooi.verbose.CustomPage
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.sdk.objects.ooi.verbose.Event
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy
import com.zendelix.sdk.objects.ooi.verbose.Guide
import com.zendelix.sdk.objects.ooi.verbose.Hut
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.KnowledgePage
import com.zendelix.sdk.objects.ooi.verbose.LandingPage
import com.zendelix.sdk.objects.ooi.verbose.Literature
import com.zendelix.sdk.objects.ooi.verbose.Lodging
import com.zendelix.sdk.objects.ooi.verbose.MountainLift
import com.zendelix.sdk.objects.ooi.verbose.Offer
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedAction
import com.zendelix.sdk.objects.ooi.verbose.Organization
import com.zendelix.sdk.objects.ooi.verbose.Poi
import com.zendelix.sdk.objects.ooi.verbose.Region
import com.zendelix.sdk.objects.ooi.verbose.SkiResort
import com.zendelix.sdk.objects.ooi.verbose.SkiRun
import com.zendelix.sdk.objects.ooi.verbose.SledgingTrack
import com.zendelix.sdk.objects.ooi.verbose.SnowShoeingTrack
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup
import com.zendelix.sdk.objects.ooi.verbose.Story
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.objects.ooi.verbose.Webcam
import com.zendelix.sdk.objects.ooi.verbose.WinterHikingTrack
import com.zendelix.showcase.framework.views.StandardButton
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import app.comments.ui.OoiAction
import app.comments.ui.ChallengeActionListener
import challenge.ChallengeTextFormatter
import details.OoiDetailedView
import utils.TextViewUtils
import formatting.OoiFormatter

class OoiDetailedChallengeCompletedView(
    context: Context, attrs: AttributeSet
) : LinearLayout(context, attrs), OoiDetailedView, OoiDetailedAction {
    /**
     * Set through setActionListener and read only inside click lambdas, so it may be set before or
     * after bind.
     */
    private var listener: ChallengeActionListener? = null

    private lateinit var challengeCompletedLayout: LinearLayout
    private lateinit var completionText: TextView
    private lateinit var btnClaim: StandardButton

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.ooi_details_module_challenge_completed, this)
        challengeCompletedLayout = findViewById(R.id.challenge_completed)
        completionText = findViewById(R.id.completion_text)
        btnClaim = findViewById(R.id.claim_btn)
        // Starts hidden; it becomes visible only through handle(challenge).
        visibility = View.GONE
    }

    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        detailed: OoiDetailed
    ) {
        // The object's apply receives this view as the action; since only handle(challenge)
        // changes anything here, binding any other kind leaves visibility as it was, GONE right
        // after inflation.
        detailed.apply(this)
    }

    /**
     * This and the other empty overloads make the view ignore every kind of object except
     * Challenge.
     */
    override fun handle(accessibilityReport: AccessibilityReport) {

    }

    override fun handle(report: AvalancheReport?) {

    }

    override fun handle(basket: Basket) {

    }

    override fun handle(challenge: Challenge) {

        // Both must hold: a completed challenge stays hidden when the challenges__enabled boolean
        // resource is false, and an enabled flag does not show an unfinished one.
        val shouldShow = ChallengeTextFormatter(context).isCompleted(challenge)
                && resources.getBoolean(com.zendelix.navigation.R.bool.challenges__enabled)

        if (shouldShow) {
            // A null texts or a null onCompletionText hides just the text row; the rest of the
            // block can still show.
            challenge.texts?.onCompletionText?.let {
                completionText.visibility = View.VISIBLE
                TextViewUtils.applyText(completionText, it)
            } ?: run {
                completionText.visibility = View.GONE
            }

            // Needs both values; a text without a url, or the reverse, hides the button.
            if (challenge.prizeButtonText != null && challenge.prizeButtonUrl != null) {
                btnClaim.visibility = View.VISIBLE
                // setText takes the challenge's own string here, not a resource id as in the
                // booking view.
                btnClaim.setText(challenge.prizeButtonText)

                btnClaim.setOnClickListener {
                    // Availability is checked again at tap time against the challenge; when
                    // OPEN_CHALLENGES_REWARDS is not available the tap is dropped and no action
                    // reaches the listener.
                    OoiAction.OPEN_CHALLENGES_REWARDS.takeIf { it.isAvailableFor(context, challenge) }
                            ?.let {
                                listener?.onVerboseAction(it)
                            }

                }
            } else {
                btnClaim.visibility = GONE
            }

            // Set after the children so the block appears with its text and button already
            // decided.
            visibility = View.VISIBLE
        } else {
            // Not completed or feature off: the whole block is hidden, whatever the child views
            // hold from a previous bind.
            visibility = View.GONE
        }
    }

    override fun handle(comment: Comment) {

    }

    override fun handle(condition: Condition) {

    }

    override fun handle(crossCountrySkiRun: CrossCountrySkiRun) {

    }

    override fun handle(customPage: CustomPage) {

    }

    override fun handle(document: Document) {

    }

    override fun handle(event: Event) {

    }

    override fun handle(facility: Facility) {

    }

    override fun handle(gastronomy: Gastronomy) {

    }

    override fun handle(guide: Guide) {

    }

    override fun handle(hut: Hut) {

    }

    override fun handle(image: Image) {

    }

    override fun handle(knowledgePage: KnowledgePage) {

    }

    override fun handle(landingPage: LandingPage) {

    }

    override fun handle(literature: Literature) {

    }

    override fun handle(lodging: Lodging) {

    }

    override fun handle(mountainLift: MountainLift) {

    }

    override fun handle(offer: Offer) {

    }

    override fun handle(organization: Organization) {

    }

    override fun handle(poi: Poi) {

    }

    override fun handle(region: Region) {

    }

    override fun handle(skiResort: SkiResort) {

    }

    override fun handle(skiRun: SkiRun) {

    }

    override fun handle(sledgingTrack: SledgingTrack) {

    }

    override fun handle(snowShoeingTrack: SnowShoeingTrack) {

    }

    override fun handle(socialGroup: SocialGroup) {

    }

    override fun handle(story: Story) {

    }

    override fun handle(task: Task) {

    }

    override fun handle(teamActivity: TeamActivity) {

    }

    override fun handle(tour: Tour) {

    }

    override fun handle(track: Track) {

    }

    override fun handle(user: User) {

    }

    override fun handle(webcam: Webcam) {

    }

    override fun handle(winterHikingTrack: WinterHikingTrack) {

    }

    /**
     * Only stores the listener; no view state is refreshed here.
     */
    override fun setActionListener(listener: ChallengeActionListener) {
        this.listener = listener
    }

}
