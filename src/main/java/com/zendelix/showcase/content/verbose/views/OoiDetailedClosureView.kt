/*
 * Shows a closure notice on an ooi detail page for tours that are closed but have community
 * conditions reported, and turns a tap on it into an action. bind passes the view to the detailed
 * object's apply as an OoiDetailedAction; only the Tour overload acts, setting visibility and the
 * click handler together, while every other overload is empty. The action goes to the listener set
 * through setActionListener, read when the tap happens.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.OpenState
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
import app.comments.ui.OoiAction
import app.comments.ui.ChallengeActionListener
import details.OoiDetailedView
import formatting.OoiFormatter

class OoiDetailedClosureView(
    context: Context, attrs: AttributeSet
) : LinearLayout(context, attrs), OoiDetailedView, OoiDetailedAction {
    private var listener: ChallengeActionListener? = null

    /**
     * Looked up once after inflation; the shown code toggles the whole view rather than this
     * child.
     */
    private lateinit var closureMessage: LinearLayout

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.ooi_details_module_closure_view, this)
        closureMessage = findViewById(R.id.closure_message)
        // Hidden from construction so a non-tour object, which never reaches handle(tour), shows
        // nothing.
        visibility = View.GONE
    }

    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        detailed: OoiDetailed
    ) {
        // Dispatch goes through the object's apply; only handle(tour) changes this view, so other
        // kinds keep the current visibility and click handler.
        detailed.apply(this)
    }

    override fun handle(tour: Tour) {

        // Shown only for closed tours that have community conditions to open
        if (tour.openState === OpenState.CLOSED && tour.communityInfo?.conditionCount ?: 0 > 0) {
            // Visibility and the click handler go together in this branch, and both are undone
            // together in the else branch.
            visibility = View.VISIBLE

            // The whole view is the tap target, not a child button; the lambda reads listener at
            // tap time, so one set later still gets the action.
            setOnClickListener {
                listener?.onVerboseAction(OoiAction.OPEN_CURRENT_INFORMATION)
            }
        } else {
            visibility = View.GONE
            // Drops the handler set for an earlier qualifying tour, so a rebound view carries no
            // stale tap action.
            setOnClickListener(null)
        }

    }

    /**
     * The remaining overloads, including Track, are empty, so those kinds never change the view.
     */
    override fun handle(accessibilityReport: AccessibilityReport) {

    }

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

    override fun handle(track: Track) {

    }

    override fun handle(user: User) {

    }

    override fun handle(webcam: Webcam) {

    }

    override fun handle(winterHikingTrack: WinterHikingTrack) {

    }

    /**
     * Only stores the listener; calling it again replaces the earlier one.
     */
    override fun setActionListener(listener: ChallengeActionListener) {
        this.listener = listener
    }

}
