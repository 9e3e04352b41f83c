/*
 * Shows a row of small colored text labels above an item's detail page, such as closed, deleted,
 * not published, premium, top, plan, stage or track. bind clears the old labels and adds a closed
 * label when the open state is CLOSED. It then passes this view to detailed.apply as an
 * OoiDetailedAction, whose handle overloads add the labels for each item type. Each label is a
 * TextView built by addLabel and appended in call order, so the closed label comes first, then the
 * workflow label, then the type labels. The row stays GONE unless at least one label was added.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.comments.ui.ChallengeActionListener
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.Meta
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
import details.OoiDetailedView
import androidx.core.content.ContextCompat
import utils.TextViewUtils
import text.LocalizedText
import formatting.OoiFormatter
import java.util.Locale

class OoiDetailedUpperLabelView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs),
    OoiDetailedView, OoiDetailedAction {

    /**
     * The row is hidden until bind finds at least one label, so an empty row takes no space.
     */
    init {
        visibility = View.GONE
    }

    /**
     * Builds one label and appends it after the existing children, so call order is display order.
     * When no border is given, as with the premium, top, plan, stage and track labels, borderColor
     * stays -1, and it is handed to TextViewUtils.applyLabel unchanged along with the text and
     * colors.
     */
    fun addLabel(text: String, textColor: Int, backgroundColor: Int, borderColor: Int = -1) {
        val label = TextView(context)
        label.gravity = Gravity.CENTER_VERTICAL

        // isForceDarkAllowed exists only from API 29. Turning it off keeps the system's forced
        // dark mode from recoloring the explicit label colors.
        if (Build.VERSION.SDK_INT >= 29) {
            label.isForceDarkAllowed = false
        }
        // Only start padding is set. The relative form puts it on the right side in right-to-left
        // layouts.
        label.setPaddingRelative(resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0, 0, 0)
        TextViewUtils.applyLabel(context, label, text, textColor, backgroundColor, borderColor)
        addView(label)
    }

    /**
     * Adds at most one label. DELETED shows the deleted label only when the dms__enabled flag is
     * true; otherwise a DELETED item falls through to the second check and shows not published.
     * Any other state except PUBLISHED shows not published, including null from a missing meta.
     * PUBLISHED adds nothing.
     */
    fun showWorkflowState(workflowState: Meta.WorkflowState?) {
        if (workflowState == Meta.WorkflowState.DELETED
            && context.resources.getBoolean(R.bool.dms__enabled)) {
            addLabel(
                context.getString(R.string.deleted),
                ContextCompat.getColor(context, R.color.oa_gray_f3),
                ContextCompat.getColor(context, R.color.oa_gray_27),
                ContextCompat.getColor(context, R.color.oa_red_delete)
            )
        } else if (workflowState != Meta.WorkflowState.PUBLISHED) {
            addLabel(
                context.getString(R.string.not_published),
                ContextCompat.getColor(context, R.color.oa_gray_f3),
                ContextCompat.getColor(context, R.color.oa_gray_27),
                ContextCompat.getColor(context, R.color.oa_orange)
            )
        }
    }

    // OoiDetailedAction implementation =======================================================

    override fun setActionListener(listener: ChallengeActionListener) {}

    /**
     * Types with empty handlers add no labels of their own, so for them only the closed label from
     * bind can appear.
     */
    override fun handle(accessibilityReport: AccessibilityReport) {
    }

    override fun handle(avalancheReport: AvalancheReport) {
    }

    override fun handle(basket: Basket) {
    }

    override fun handle(challenge: Challenge) {
    }

    /**
     * Comment, condition, event, facility, gastronomy, lodging, offer, poi, region and webcam get
     * only the workflow label. meta?.workflow is null when meta is missing, and null shows not
     * published.
     */
    override fun handle(comment: Comment) {
        showWorkflowState(comment.meta?.workflow)
    }

    override fun handle(condition: Condition) {
        showWorkflowState(condition.meta?.workflow)
    }

    override fun handle(crossCountrySkiRun: CrossCountrySkiRun) {
    }

    override fun handle(customPage: CustomPage) {
    }

    override fun handle(document: Document) {
    }

    override fun handle(event: Event) {
        showWorkflowState(event.meta?.workflow)
    }

    override fun handle(facility: Facility) {
        showWorkflowState(facility.meta?.workflow)
    }

    override fun handle(gastronomy: Gastronomy) {
        showWorkflowState(gastronomy.meta?.workflow)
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

    /**
     * Literature shows only a premium label and never a workflow label. The two-color call leaves
     * the border at its default.
     */
    override fun handle(literature: Literature) {
        if (literature.hasLabel(Label.PREMIUM)) {
            addLabel(
                context.getString(R.string.premium),
                ContextCompat.getColor(context, R.color.oa_premium_gold),
                ContextCompat.getColor(context, R.color.oa_black)
            )
        }
    }

    override fun handle(lodging: Lodging) {
        showWorkflowState(lodging.meta?.workflow)
    }

    override fun handle(mountainLift: MountainLift) {
    }

    override fun handle(offer: Offer) {
        showWorkflowState(offer.meta?.workflow)
    }

    override fun handle(organization: Organization) {
    }

    override fun handle(poi: Poi) {
        showWorkflowState(poi.meta?.workflow)
    }

    override fun handle(region: Region) {
        showWorkflowState(region.meta?.workflow)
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
        // The label text is uppercased with a fixed English locale, so the result does not depend
        // on the device locale's casing rules, such as Turkish dotted and dotless i.
        if (story.hasLabel(Label.TOP)) {
            addLabel(
                context.getString(R.string.label_top).uppercase(Locale.ENGLISH),
                ContextCompat.getColor(context, R.color.oa_black),
                ContextCompat.getColor(context, R.color.oa_white)
            )
        }
    }

    override fun handle(task: Task) {
    }

    override fun handle(teamActivity: TeamActivity) {
    }

    override fun handle(tour: Tour) {
        val workflowState = tour.meta?.workflow
        // The workflow label is added first. After it comes at most one of premium, top or plan,
        // checked in that order, so a tour labelled both PREMIUM and TOP shows only premium.
        showWorkflowState(workflowState)
        if (tour.hasLabel(Label.PREMIUM)) {
            addLabel(
                context.getString(R.string.premium),
                ContextCompat.getColor(context, R.color.oa_premium_gold),
                ContextCompat.getColor(context, R.color.oa_black)
            )
        } else if (tour.hasLabel(Label.TOP)) {
            addLabel(
                context.getString(R.string.label_top).uppercase(Locale.ENGLISH),
                ContextCompat.getColor(context, R.color.oa_black),
                ContextCompat.getColor(context, R.color.oa_white)
            )
            // Stage labels are added only inside the TOP branch, so premium and plan tours never
            // show them.
            if (tour.isStagesTour) {
                addLabel(
                    context.getString(R.string.stagesTour),
                    ContextCompat.getColor(context, R.color.oa_gray_divider),
                    ContextCompat.getColor(context, R.color.oa_black)
                )
            }
            val stageTourInfo = tour.stageTourInfo
            // Only the first stage entry is read. A stage of 3 gives the stageApps text with the
            // argument "3"; a stage of 0 or below gives the plain stage text. A null or empty list
            // adds no stage label.
            if (stageTourInfo?.isNotEmpty() == true) {
                val stageNumber = stageTourInfo.first().stage
                if (stageNumber > 0) {
                    addLabel(
                        LocalizedText.create(context, R.string.stageApps)
                            .arg(stageNumber.toString()).build(),
                        ContextCompat.getColor(context, R.color.oa_gray_divider),
                        ContextCompat.getColor(context, R.color.oa_black)
                    )
                } else {
                    addLabel(
                        context.getString(R.string.stage),
                        ContextCompat.getColor(context, R.color.oa_gray_divider),
                        ContextCompat.getColor(context, R.color.oa_black)
                    )
                }
            }
        } else if (tour.hasLabel(Label.PLAN)) {
            addLabel(
                context.getString(R.string.tour_plan).uppercase(Locale.ENGLISH),
                ContextCompat.getColor(context, R.color.oa_gray_57),
                ContextCompat.getColor(context, R.color.oa_white)
            )
        }
    }

    override fun handle(track: Track) {
        showWorkflowState(track.meta?.workflow)
        // Tracks always get the track label, placed after any workflow label.
        addLabel(
            context.getString(R.string.track).uppercase(Locale.ENGLISH),
            ContextCompat.getColor(context, R.color.oa_gray_57),
            ContextCompat.getColor(context, R.color.oa_white)
        )
    }

    override fun handle(user: User) {
    }

    override fun handle(webcam: Webcam) {
        showWorkflowState(webcam.meta?.workflow)
    }

    override fun handle(winterHikingTrack: WinterHikingTrack) {
    }

    // OoiDetailedView implementation =======================================================

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, detailed: OoiDetailed) {
        // Clearing first keeps labels from an earlier bind from piling up when the view is bound
        // to another item.
        removeAllViews() // unbind

        // This label is added before the type handlers run, so it always sits first in the row.
        if (detailed.getOpenState() == OpenState.CLOSED) {
            addLabel(
                context.getString(R.string.openedState_closed),
                ContextCompat.getColor(context, R.color.oa_gray_divider),
                ContextCompat.getColor(context, R.color.oa_black),
                ContextCompat.getColor(context, R.color.oa_open_state_closed)
            )
        }

        // this is passed as the OoiDetailedAction, and the handle overloads above add the
        // type-specific labels after the closed label.
        detailed.apply(this)

        // The row is visible only if the closed label or a handler added a child. An open,
        // published item of a type with an empty handler leaves the row GONE.
        visibility = if (childCount > 0) View.VISIBLE else View.GONE
    }
}
