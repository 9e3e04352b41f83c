/*
 * Shows a price row on a detail screen and hides itself for every kind of object except a bookable
 * lodging that has a price text. After inflation, the view holds two text views. bind passes the
 * view as an OoiDetailedAction to the OoiDetailed's apply method, and the handle overloads are
 * that action's callbacks. Each overload sets the view's visibility, so the last object bound
 * decides whether the row shows.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.comments.ui.ChallengeActionListener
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
import details.OoiDetailedView
import formatting.OoiFormatter

/**
 * A view that shows price related data.
 */
class PriceView : ConstraintLayout, OoiDetailedView, OoiDetailedAction {

    /**
     * Both are nullable because initViews assigns them after inflation, and findViewById gives
     * null when the layout has no view with that id.
     */
    var fromText: TextView? = null
    var priceText: TextView? = null
    /**
     * Set by setActionListener; no other member of this class reads it.
     */
    private var listener: ChallengeActionListener? = null

    /**
     * This is the only constructor and it takes an AttributeSet, which matches the signature the
     * layout inflater calls when it builds the view from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context, attrs)
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {

        // Inflating with this as root attaches the layout's children to this ConstraintLayout, so
        // the findViewById calls below search inside it.
        inflate(context, R.layout.view_price, this)

        fromText = findViewById(R.id.from_price)
        priceText = findViewById(R.id.price)
    }

    /**
     * This overload and every other non-Lodging handle only set GONE, so the price row stays
     * hidden for tours, POIs, events and all other types listed here.
     */
    override fun handle(tour: Tour) {
        visibility = View.GONE
    }

    override fun handle(track: Track) {
        visibility = View.GONE
    }

    override fun handle(poi: Poi) {
        visibility = View.GONE
    }

    override fun handle(gastronomy: Gastronomy) {
        visibility = View.GONE
    }

    override fun handle(webcam: Webcam) {
        visibility = View.GONE
    }

    override fun handle(region: Region) {
        visibility = View.GONE
    }

    override fun handle(avalancheReport: AvalancheReport) {
        visibility = View.GONE
    }

    override fun handle(accessibilityReport: AccessibilityReport) {
        visibility = View.GONE
    }

    override fun handle(comment: Comment) {
        visibility = View.GONE
    }

    override fun handle(condition: Condition) {
        visibility = View.GONE
    }

    override fun handle(event: Event) {
        visibility = View.GONE
    }

    /**
     * The lodging passes three gates in order (bookable, priceInfo present, priceText present)
     * before anything is shown. For example, a bookable lodging whose priceInfo.priceText is "80
     * per night" gets that text and becomes VISIBLE. A non-bookable lodging is hidden even when it
     * carries price info.
     */
    override fun handle(lodging: Lodging) {

        // Bookability is checked first, so priceInfo is never read for lodgings that cannot be
        // booked.
        if (!lodging.isBookable) {

            visibility = View.GONE
            return
        }

        // When priceInfo is null the method hides the view and returns.
        val priceInfo = lodging.priceInfo ?: run {
            visibility = View.GONE
            return
        }

        // A missing priceText also hides the view and returns early; only a bookable
        // lodging with a non-null price text reaches VISIBLE.
        if (priceInfo.priceText == null) {

            visibility = View.GONE
            return
        }

        // If the price view was not found, the safe call skips the text but the row still turns
        // VISIBLE below.
        priceText?.text = priceInfo.priceText

        // Visibility is set explicitly because an earlier bind of another object may have left
        // this view GONE.
        visibility = View.VISIBLE
    }

    override fun handle(offer: Offer) {
        visibility = View.GONE
    }

    override fun handle(story: Story) {
        visibility = View.GONE
    }

    override fun handle(skiResort: SkiResort) {
        visibility = View.GONE
    }

    override fun handle(literature: Literature) {
        visibility = View.GONE
    }

    override fun handle(basket: Basket) {
        visibility = View.GONE
    }

    override fun handle(hut: Hut) {
        visibility = View.GONE
    }

    override fun handle(user: User) {
        visibility = View.GONE
    }

    override fun handle(guide: Guide) {
        visibility = View.GONE
    }

    override fun handle(customPage: CustomPage) {
        visibility = View.GONE
    }

    override fun handle(landingPage: LandingPage) {
        visibility = View.GONE
    }

    override fun handle(knowledgePage: KnowledgePage) {
        visibility = View.GONE
    }

    override fun handle(organization: Organization) {
        visibility = View.GONE
    }

    override fun handle(facility: Facility) {
        visibility = View.GONE
    }

    override fun handle(task: Task) {
        visibility = View.GONE
    }

    override fun handle(image: Image) {
        visibility = View.GONE
    }

    override fun handle(document: Document) {
        visibility = View.GONE
    }

    override fun handle(challenge: Challenge) {
        visibility = View.GONE
    }

    override fun handle(socialGroup: SocialGroup) {
        visibility = View.GONE
    }

    override fun handle(teamActivity: TeamActivity) {
        visibility = View.GONE
    }

    override fun handle(mountainLift: MountainLift) {
        visibility = View.GONE
    }

    override fun handle(crossCountrySkiRun: CrossCountrySkiRun) {
        visibility = View.GONE
    }

    override fun handle(skiRun: SkiRun) {
        visibility = View.GONE
    }

    override fun handle(sledgingTrack: SledgingTrack) {
        visibility = View.GONE
    }

    override fun handle(snowShoeingTrack: SnowShoeingTrack) {
        visibility = View.GONE
    }

    override fun handle(winterHikingTrack: WinterHikingTrack) {
        visibility = View.GONE
    }

    /**
     * Only stores the listener; nothing else happens when it is set or replaced.
     */
    override fun setActionListener(listener: ChallengeActionListener?) {
        this.listener = listener
    }

    /**
     * Only detailed is used; oa, glideRequests and formatter are accepted to satisfy
     * OoiDetailedView.
     */
    override fun bind(
        oa: OAX?,
        glideRequests: GlideRequests?,
        formatter: OoiFormatter?,
        detailed: OoiDetailed?,
    ) {

        // When detailed is null, no handle runs and the view keeps whatever visibility it had
        // before.
        detailed?.apply(this)
    }
}
