/*
 * Shows a region's protected-area details on a detail screen: a formatted area size, the
 * restriction texts and the rule titles. bind passes the view itself to detailed.apply as an
 * OoiDetailedAction, and of all the handle overloads only the Region one has a body. The view
 * starts GONE after inflation, and only handle(region) makes it visible, and only when the region
 * carries protected-area info. Inside, the area line is toggled on its own, while the restrictions
 * label, the restrictions text and the rules text are shown or hidden together.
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
import utils.TextViewUtils
import text.LocalizedText
import formatting.OoiFormatter

class OoiRestrictionsView : ConstraintLayout, OoiDetailedView, OoiDetailedAction {
    /**
     * These child views are looked up in inflateLayout; they are lateinit, so nothing may read
     * them before the constructor has run that method.
     */
    private lateinit var textArea: TextView
    private lateinit var labelRestrictions: TextView
    private lateinit var textRestrictions: TextView
    private lateinit var textRules: TextView

    /**
     * The only constructor takes attributes, which matches inflation from an XML layout; the child
     * lookup happens here so the fields are ready before bind.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateLayout(context)
    }

    /**
     * Inflates the module layout with this view as parent, so findViewById finds the children
     * right away; the lookups must come after the inflate call.
     */
    private fun inflateLayout(context: Context) {
        inflate(context, R.layout.ooi_detailed_module_restrictions, this)
        textArea = findViewById(R.id.text_area)
        labelRestrictions = findViewById(R.id.label_restrictions)
        textRestrictions = findViewById(R.id.text_restrictions)
        textRules = findViewById(R.id.text_rules)
        // Hidden by default, so the module takes no space unless handle(region) finds
        // protected-area info.
        visibility = View.GONE
    }

    /**
     * The oa, glideRequests and formatter arguments go unused; all display work comes from the
     * handle overloads reached through detailed.apply(this).
     */
    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, detailed: OoiDetailed) {
        detailed.apply(this)
    }

    override fun handle(region: Region) {
        val protectedAreaInfo = region.protectedAreaInfo
        // Without protected-area info nothing changes, so the module keeps its earlier visibility,
        // which is GONE after inflation.
        if (protectedAreaInfo == null) return
        visibility = View.VISIBLE

        val area = protectedAreaInfo.area
        if (area != null) {
            textArea.visibility = View.VISIBLE
            // The area is formatted by a new OoiFormatter built from the context, not the one
            // given to bind, and is put into the localized placeholder string.
            val localizedText = LocalizedText.create(
                    context,
                    com.zendelix.navigation.R.string.area_with_placeholder
            )
            val formatter = OoiFormatter.create(context)
            textArea.text = localizedText.arg(
                    formatter.formatArea(protectedAreaInfo.area).text()
            ).build()
        } else {
            textArea.visibility = View.GONE
        }

        val restrictions = protectedAreaInfo.restrictions
        // The label and both text views are shown or hidden as one group: if either list has
        // entries, all three become visible. With restrictions [A, B] and null rules,
        // textRestrictions receives "A, B" and textRules receives an empty string.
        if (restrictions.isNullOrEmpty() && protectedAreaInfo.rules.isNullOrEmpty()) {
            labelRestrictions.visibility = View.GONE
            textRestrictions.visibility = View.GONE
            textRules.visibility = View.GONE
        } else {
            labelRestrictions.visibility = View.VISIBLE
            textRestrictions.visibility = View.VISIBLE
            textRules.visibility = View.VISIBLE
            // Restriction texts are joined with joinToString's default ", " separator.
            TextViewUtils.applyText(
                    textRestrictions,
                    protectedAreaInfo.restrictions.orEmpty().joinToString { it.text }, true
            )
            // Rule titles are joined with the HTML line-break tag, so titles X and Y become
            // "X<br>Y".
            TextViewUtils.applyText(
                    textRules,
                    protectedAreaInfo.rules.orEmpty().joinToString(
                            separator = "<br>") { rule -> rule.title }, true
            )
        }
    }

    /**
     * The listener is discarded; nothing in this view uses it.
     */
    override fun setActionListener(listener: ChallengeActionListener) {
    }

    /**
     * This and every following handle overload have empty bodies, so for these object types the
     * module stays GONE unless a region was handled earlier on the same view.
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
}
