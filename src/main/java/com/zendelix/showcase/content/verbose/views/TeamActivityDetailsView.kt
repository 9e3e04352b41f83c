/*
 * Shows the action area of a team activity: a button to open its related content and a button to
 * add participants, each paired with a divider. The constructor inflates the layout and looks up
 * the buttons and dividers. bind passes this view to the detailed object's apply, and the
 * TeamActivity handle overload decides which button and divider pairs show and wires their clicks.
 * Clicks are forwarded as OoiAction values to the ChallengeActionListener stored by
 * setActionListener, so a click with no listener set does nothing. All other handle overloads are
 * empty.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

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

import app.comments.ui.ChallengeActionListener
import app.comments.ui.OoiAction

import details.OoiDetailedView

import app.extensions.TeamActivityPermissions

import formatting.OoiFormatter

class TeamActivityDetailsView : ConstraintLayout, OoiDetailedView, OoiDetailedAction {

    private lateinit var showRouteButton: StandardButton
    private lateinit var addParticipantsButton: StandardButton
    private lateinit var bottomDivider: View
    private lateinit var topDivider: View
    /**
     * Stays null until setActionListener is called; the click handlers read it at click time, so a
     * listener set after handle still receives later clicks.
     */
    private var listener: ChallengeActionListener? = null

    /**
     * The layout is inflated with this as the root before the lookups, so the buttons and dividers
     * already exist when findViewById runs and the lateinit fields are ready before handle uses
     * them.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.teamactivity_details_view, this)
        showRouteButton = findViewById(R.id.team_activity_button_show_route)
        addParticipantsButton = findViewById(R.id.team_activity_button_add_participants)
        bottomDivider = findViewById(R.id.team_activity_divider_bottom)
        topDivider = findViewById(R.id.team_activity_divider_top)
    }

    /**
     * Only passes this view to detailed.apply; the other arguments are not used here.
     */
    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, detailed: OoiDetailed) {
        detailed.apply(this)
    }

    /**
     * Always makes the whole view visible, then sets each button together with its divider in
     * every branch, so a button and its divider always share the same visibility.
     */
    override fun handle(teamActivity: TeamActivity) {
        visibility = VISIBLE
        // let only renames the parameter to activity. The route button and bottom divider are
        // hidden when targetContent is null or reports not valid; because the null check comes
        // first, isValid is read only on a target that is present.
        teamActivity.let { activity ->
            if (activity.targetContent == null || !activity.targetContent.isValid) {
                showRouteButton.visibility = GONE
                bottomDivider.visibility = GONE
            } else {
                showRouteButton.visibility = VISIBLE
                // setOnClickListener replaces any earlier listener, so running handle again for a
                // rebind does not make one click send the action twice.
                showRouteButton.setOnClickListener { onShowRouteClick(this, it) }
                bottomDivider.visibility = VISIBLE

            }

            // The permission result comes from TeamActivityPermissions.canAddParticipants using
            // the activity and the context; the add button and top divider follow that result each
            // time handle runs.
            if (TeamActivityPermissions.canAddParticipants(activity, context)) {
                addParticipantsButton.visibility = VISIBLE
                addParticipantsButton.setOnClickListener { onAddParticipantsClick(this, it) }
                topDivider.visibility = VISIBLE
            } else {
                addParticipantsButton.visibility = GONE
                topDivider.visibility = GONE
            }
        }
    }

    /**
     * The view argument is unused. detailsView is this same view, passed from the click lambda,
     * and the safe call skips the action when no listener has been set yet.
     */
    private fun onShowRouteClick(detailsView: TeamActivityDetailsView, view: View) {
        detailsView.listener?.onVerboseAction(OoiAction.OPEN_TEAM_ACTIVITY_RELATED_OOI)
    }

    /**
     * Follows the same pattern as onShowRouteClick but sends the add-participants action.
     */
    private fun onAddParticipantsClick(detailsView: TeamActivityDetailsView, view: View) {
        detailsView.listener?.onVerboseAction(OoiAction.ADD_TEAM_ACTIVITY_PARTICIPANTS)
    }

    /**
     * Keeps the listener for later clicks; a second call replaces the first.
     */
    override fun setActionListener(listener: ChallengeActionListener) {
        this.listener = listener
    }

    /**
     * This and the remaining overloads are empty, so only a TeamActivity passed through apply
     * changes this view.
     */
    override fun handle(challenge: Challenge) {
    }

    override fun handle(accessibilityReport: AccessibilityReport) {
    }

    override fun handle(avalancheReport: AvalancheReport) {
    }

    override fun handle(comment: Comment) {
    }

    override fun handle(event: Event) {
    }

    override fun handle(document: Document) {
    }

    override fun handle(guide: Guide) {
    }

    override fun handle(gastronomy: Gastronomy) {
    }

    override fun handle(lodging: Lodging) {
    }

    override fun handle(hut: Hut) {
    }

    override fun handle(facility: Facility) {
    }

    override fun handle(condition: Condition) {
    }

    override fun handle(customPage: CustomPage) {
    }

    override fun handle(crossCountrySkiRun: CrossCountrySkiRun) {
    }

    override fun handle(image: Image) {
    }

    override fun handle(landingPage: LandingPage) {
    }

    override fun handle(literature: Literature) {
    }

    override fun handle(offer: Offer) {
    }

    override fun handle(user: User) {
    }

    override fun handle(organization: Organization) {
    }

    override fun handle(socialGroup: SocialGroup) {
    }

    override fun handle(mountainLift: MountainLift) {
    }

    override fun handle(poi: Poi) {
    }

    override fun handle(region: Region) {
    }

    override fun handle(knowledgePage: KnowledgePage) {
    }

    override fun handle(skiRun: SkiRun) {
    }

    override fun handle(skiResort: SkiResort) {
    }

    override fun handle(sledgingTrack: SledgingTrack) {
    }

    override fun handle(snowShoeingTrack: SnowShoeingTrack) {
    }

    override fun handle(story: Story) {
    }

    override fun handle(task: Task) {
    }

    override fun handle(tour: Tour) {
    }

    override fun handle(track: Track) {
    }

    override fun handle(webcam: Webcam) {
    }

    override fun handle(winterHikingTrack: WinterHikingTrack) {
    }

    override fun handle(basket: Basket) {
    }
}
