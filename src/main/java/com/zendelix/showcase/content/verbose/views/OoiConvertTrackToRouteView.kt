/*
 * Provides a detail-screen module with a single button that asks a listener to convert a track
 * into a route. The view inflates its layout and starts hidden in the constructor. bind hands the
 * view to the detailed object's apply as an OoiDetailedAction. handle(Track) is the only overload
 * with a body: it checks ownership and action availability, wires the click and sets visibility.
 * setActionListener can come before or after handle, because the click lambda reads the listener
 * field only when the button is clicked.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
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

import details.OoiDetailedView

import formatting.OoiFormatter

/**
 * Simple module that provides the "Create route from track" button.
 * Will be shown only on the owned track objects.
 */
class OoiConvertTrackToRouteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs), OoiDetailedView, OoiDetailedAction {

    /**
     * Assigned in init, which runs from the constructor, so it is set before bind or handle can
     * use it.
     */
    private lateinit var button: StandardButton
    /**
     * Stays null until setActionListener is called; clicks made before then are ignored through
     * the safe call.
     */
    private var listener: ChallengeActionListener? = null

    /**
     * Running init here means the layout and button exist as soon as the view is constructed,
     * before any handle call.
     */
    init {
        init(context)
    }

    /**
     * Inflates the layout with this view as root, then looks up the button inside it. Starting at
     * GONE keeps the module from taking space until a qualifying Track turns it on.
     */
    fun init(context: Context) {
        inflate(context, R.layout.ooi_detailed_module_convert_track_to_route, this)

        button = findViewById(R.id.ooi_detailed_create_route_btn)

        visibility = GONE
    }

    /**
     * When the track is not owned content, the method returns without touching visibility or the
     * click listener, so both keep their previous state (GONE right after construction).
     */
    override fun handle(track: Track) {
        if (!RepositoryManager.instance(context).utils().isOwnedContent(track)) return

        // The lambda reads listener at click time, so a listener set after handle still receives
        // REQUEST_CONVERT_TRACK_TO_ROUTE.
        button.setOnClickListener { listener?.onVerboseAction(OoiAction.REQUEST_CONVERT_TRACK_TO_ROUTE) }

        // Ownership alone is not enough: CONVERT_TRACK_TO_ROUTE must also report itself available
        // for this context and track. If the check is true the view becomes VISIBLE; if it is
        // false the view is set back to GONE.
        val showCreateRouteButton = OoiAction.CONVERT_TRACK_TO_ROUTE.isAvailableFor(context, track)
        visibility = if (showCreateRouteButton) VISIBLE else GONE
    }

    /**
     * Passes this view to detailed.apply as an OoiDetailedAction; the other arguments are not read
     * here.
     */
    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, detailed: OoiDetailed) {
        detailed.apply(this)
    }

    /**
     * Replaces any earlier listener; only the most recent one receives clicks.
     */
    override fun setActionListener(listener: ChallengeActionListener) {
        this.listener = listener
    }

    //region Empty handle() methods
    override fun handle(accessibilityReport: AccessibilityReport) {
    }

    /**
     * These overloads do nothing, so for any object kind other than Track the module keeps its
     * current visibility, which is GONE after construction.
     */
    override fun handle(report: AvalancheReport?) {
    }

    override fun handle(basket: Basket) {
    }

    override fun handle(challenge: Challenge) {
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

    override fun handle(user: User) {
    }

    override fun handle(webcam: Webcam) {
    }

    /**
     * Like the other empty overloads, it only satisfies the interface and has no effect on this
     * module.
     */
    override fun handle(winterHikingTrack: WinterHikingTrack) {
    }
    //endregion
}
