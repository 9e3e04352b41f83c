/*
 * Shows the start date and start place of a team activity on a detailed object screen. The
 * constructor inflates the layout and looks up the two text views. bind hands this view to the
 * detailed object's apply. The TeamActivity handle overload fills the texts, while every other
 * handle overload has an empty body, so other object kinds leave the view untouched. The
 * constructor must run before handle, since both text views are lateinit and are assigned only
 * there.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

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

import de.alpstein.alpregio.HochschwarzwaldAndroid.R

import app.comments.ui.ChallengeActionListener

import details.OoiDetailedView

import formatting.OoiFormatter

/**
 * View that displays the date and place of a [TeamActivity]
 */
class TeamActivityDateAndPlaceView : ConstraintLayout, OoiDetailedView, OoiDetailedAction {

    /**
     * Both views are assigned from the inflated layout in the constructor; reading either one
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var dateView: TextView
    private lateinit var placeView: TextView

    /**
     * Only the two-argument constructor exists, so the view is built with an AttributeSet, as when
     * inflated from XML. Inflating with this as the root attaches the layout's children to this
     * ConstraintLayout, which is why findViewById can find them on the next lines.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.teamactivity_date_place_view, this)
        dateView = findViewById(R.id.team_activity_date)
        placeView = findViewById(R.id.team_activity_place)
    }

    /**
     * Ignores oa, glideRequests and formatter, and passes this view as an OoiDetailedAction to
     * detailed.apply; what changes on screen depends on which handle overload that call reaches.
     */
    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, detailed: OoiDetailed) {
        detailed.apply(this)
    }

    /**
     * The date and place are filled, and the whole view made visible, only when
     * timeOfStartActivity is present.
     */
    override fun handle(teamActivity: TeamActivity) {
        if (teamActivity.timeOfStartActivity != null) {
            visibility = VISIBLE
            teamActivity.let { activity ->
                val formatter = OoiFormatter.create(context).dateFormatter()
                // A new date formatter is created from the context instead of using the formatter
                // given to bind; parse turns the raw start time into a value whose format calls
                // produce the two halves of the date text.
                val dateFormatted = formatter.parse(activity.timeOfStartActivity)
                // Joins two format results of the same parsed start time, separated by a comma and
                // a space, so changing either flag changes only its own half of the text.
                val formattedValue = "${dateFormatted.format(131076)}, ${
                    dateFormatted.format(
                        1
                    )
                }"
                dateView.text = formattedValue

                // The safe call sends a null texts down the hide branch just like a null place, so
                // the place line shows only when both are present; GONE lets the layout reclaim
                // the space the line took.
                if (activity.texts?.placeOfStartActivity != null) {
                    placeView.visibility = VISIBLE
                    placeView.text = activity.texts?.placeOfStartActivity
                } else {
                    placeView.visibility = GONE
                }
            }
        }
    }

    /**
     * This view raises no actions, so the listener is not kept.
     */
    override fun setActionListener(listener: ChallengeActionListener) {
        // Not needed
    }

    /**
     * This and all later overloads are empty, so a non-team-activity object that reaches this view
     * through apply changes nothing.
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
