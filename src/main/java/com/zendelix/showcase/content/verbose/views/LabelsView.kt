/*
 * Builds a wrapping cloud of label chips for a detailed object. bind removes all children, passes
 * this view to the object's apply method so the matching handle overload can add open-state,
 * property, difficulty, registration or notice chips, and may then append an accessibility chip.
 * Each handle overload that adds chips clears first, adds them in a fixed order and ends with
 * updateVisibility, which hides the view when no chip was added. Chips are PropertyView instances
 * or views built by FeatureFactory, all added with wrap-content layout params.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import app.comments.ui.ChallengeActionListener
import app.comments.ui.OoiAction
import app.comments.ui.ProfileImageCollector
import extensions.difficultyLabelOf
import dimensions.DimensionUtils
import com.zendelix.framework.views.TagCloudView
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.OpenState
import com.zendelix.sdk.objects.ooi.RegistrationInfo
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
import com.zendelix.sdk.objects.ooi.verbose.WinterSportsTrackOoiDetailed
import feature.FeatureFactory
import details.OoiDetailedView
import formatting.OoiFormatter

/**
 * Implements both the bindable detail view and the per-type action interface, so bind can hand
 * itself to the bound object.
 */
class LabelsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : TagCloudView(context, attrs),
    OoiDetailedView,
    OoiDetailedAction {

    /**
     * Receives the actions triggered by this view
     */
    var listener: ChallengeActionListener? = null

    init {
        // Styling runs during construction; applyStyle does not read the passed attributes.
        applyStyle(context, attrs)
    }

    fun applyStyle(context: Context, attrs: AttributeSet?) {
        // Used for the left, top and bottom padding; the right padding is set to 0 below.
        val padding = DimensionUtils.dpToPx(context, 16.0f)

        // Caps the cloud at three rows, with 4 dp between rows and 5 dp between chips in a row.
        maxLines = 3
        rowPadding = DimensionUtils.dpToPxFloat(context, 4.0f)
        columnPadding = DimensionUtils.dpToPxFloat(context, 5.0f)
        setPadding(padding, padding, 0, padding)
    }

    override fun setActionListener(listener: ChallengeActionListener?) {
        this.listener = listener
    }

    /**
     * Chips for a tour come in this order: open state, tour feature, tour labels, property
     * features, then skiing technique features.
     */
    override fun handle(tour: Tour) {
        val factories = mutableListOf<FeatureFactory>()

        factories += FeatureFactory.tourFeature(tour)
        factories += FeatureFactory.tourLabels(tour)

        factories += FeatureFactory.propertyFeatures(tour.properties)

        // Skipped when either winterInfo or its crossCountrySkiingTechniques is null.
        tour.winterInfo?.crossCountrySkiingTechniques?.let {
            factories += FeatureFactory.skiingTechniqueFeatures(context, it)
        }

        // Clearing before adding keeps a rebind from stacking chips left over from a previous
        // object.
        clearViews()
        addOpenStateView(tour.openState)
        addProperties(factories)
        updateVisibility()
    }

    /**
     * Adds an accessibility chip drawn with the blue-gray and white colors; it clears nothing and
     * leaves visibility to the caller.
     */
    fun addAccessibilityView() {
        val propertyView = PropertyView(context)
        propertyView.showResourceText(
            R.string.accessibility,
            ContextCompat.getColor(
                propertyView.context,
                de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_blue_gray
            ),
            ContextCompat.getColor(propertyView.context, R.color.oa_white)
        )

        // The tap reaches the listener as OPEN_ACCESSIBILITY_REPORT; with no listener set, the tap
        // does nothing.
        propertyView.setOnClickListener {
            listener?.onVerboseAction(OoiAction.OPEN_ACCESSIBILITY_REPORT)
        }
        addView(
            propertyView, LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * The notice chip passes the orange color for both color arguments and has no click handler.
     */
    fun addNoticeView() {
        val propertyView = PropertyView(context)
        propertyView.showResourceText(R.string.notice_active, ContextCompat.getColor(
                context,
                de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_orange
            ), ContextCompat.getColor(
                context,
                de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_orange
            ))
        addView(
            propertyView, LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * Adds at most one chip. PARTLY_OPENED uses the partly-open text, and OPENED uses openedText,
     * which defaults to the opened-state string so callers can supply other wording. A null state
     * adds nothing.
     */
    fun addOpenStateView(openState: OpenState?, @StringRes openedText: Int = R.string.openedState_opened) {
        if (openState == null) {
            return
        }

        val propertyView = PropertyView(context)
        when (openState) {
            OpenState.PARTLY_OPENED -> {
                propertyView.showResourceText(R.string.partly_open, ContextCompat.getColor(
                        context,
                        de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_open_state_partly
                    ), ContextCompat.getColor(
                        context,
                        de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_open_state_partly
                    ))
            }
            OpenState.OPENED -> {
                propertyView.showResourceText(openedText, ContextCompat.getColor(
                        context,
                        de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_open_state_opened
                    ), ContextCompat.getColor(
                        context,
                        de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_open_state_opened
                    ))
            }
            // Returning here skips the addView below, so closed and unknown objects show no state
            // chip.
            OpenState.CLOSED, OpenState.UNKNOWN -> {
                return
            }

            else -> {
            }
        }

        addView(
            propertyView, LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * ooi may be null; then apply is not called and only the accessibility check runs.
     */
    override fun bind(
        oax: OAX?,
        glideRequests: GlideRequests?,
        formatter: OoiFormatter?,
        ooi: OoiDetailed?
    ) {
        clearViews()
        ooi?.apply(this)

        val accessibilityReports = ProfileImageCollector.getAccessibilityReports(ooi)
        // Without accessibility reports, only the labels added by the handle overload are shown.
        if (accessibilityReports.isEmpty()) {
            updateVisibility()
            return
        }

        // The accessibility chip always comes after the type-specific chips. For example, an
        // opened hut with two property chips and one report ends as: opened, property, property,
        // accessibility.
        addAccessibilityView()
        updateVisibility()
    }

    /**
     * Adds one view for each factory whose createView returns non-null and silently skips null
     * results. An empty list returns before updateVisibility, so visibility is then left to the
     * caller.
     */
    fun addProperties(properties: List<FeatureFactory>) {
        if (properties.isEmpty()) {
            return
        }

        for (feature in properties) {
            val propertyView = feature.createView(context)
            if (propertyView != null) {
                addView(
                    propertyView, LinearLayoutCompat.LayoutParams(
                        LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                    )
                )
            }
        }

        updateVisibility()
    }

    /**
     * Adds up to two chips, pre-sale first and then registration-required, each only when its
     * label is present. Both use the gray-divider and preregistration colors. This method neither
     * clears nor updates visibility; handle(event) does both.
     */
    fun addRegistrationLabels(registrationInfo: RegistrationInfo?) {
        if (registrationInfo == null) {
            return
        }

        if (registrationInfo.hasLabel(Label.PRE_SALE_AVAILABLE)) {
            val propertyView = PropertyView(context)
            propertyView.showResourceText(
                R.string.oaevent_preSaleAvailable,
                ContextCompat.getColor(
                    context,
                    de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_divider
                ),
                ContextCompat.getColor(
                    context,
                    de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_preregistration_required
                )
            )
            addView(
                propertyView, LinearLayoutCompat.LayoutParams(
                    LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                )
            )
        }

        if (registrationInfo.hasLabel(Label.REGISTRATION_REQUIRED)) {
            val propertyView = PropertyView(context)
            propertyView.showResourceText(
                R.string.oaevent_registrationRequired,
                ContextCompat.getColor(
                    context,
                    de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_divider
                ),
                ContextCompat.getColor(
                    context,
                    de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_preregistration_required
                )
            )
            addView(
                propertyView, LinearLayoutCompat.LayoutParams(
                    LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    fun addWinterSportsLabels(winterSportsTrack: WinterSportsTrackOoiDetailed) {
        // The list holds nullable entries so that a missing difficulty label becomes a null, which
        // filterNotNull drops, leaving addProperties an empty list.
        val factories = mutableListOf<FeatureFactory?>()

        // Used by the five winter track overloads: it clears, adds the open-state chip, then adds
        // a difficulty chip when difficultyLabelOf yields one.
        clearViews()
        addOpenStateView(winterSportsTrack.openState)
        factories += difficultyLabelOf(winterSportsTrack)?.let { FeatureFactory.difficultyFeature(it) }
        addProperties(factories.filterNotNull())
        updateVisibility()
    }

    fun clearViews() {
        removeAllViews()
    }

    /**
     * Overloads with empty bodies add nothing; because bind has already cleared the view, it then
     * holds at most the accessibility chip.
     */
    override fun handle(user: User) {
        // empty
    }

    override fun handle(basket: Basket) {
        // empty
    }

    override fun handle(region: Region) {
        // empty
    }

    override fun handle(landingPage: LandingPage) {
        // empty
    }

    override fun handle(image: Image) {
        // empty
    }

    override fun handle(offer: Offer) {
        // empty
    }

    override fun handle(organization: Organization) {
        // empty
    }

    override fun handle(task: Task) {
        // empty
    }

    override fun handle(challenge: Challenge) {
        // empty
    }

    override fun handle(literature: Literature) {
        // empty
    }

    override fun handle(accessibilityReport: AccessibilityReport) {
        // empty
    }

    override fun handle(avalancheReport: AvalancheReport) {
        // empty
    }

    override fun handle(track: Track) {
        // Hides the view without clearing it. When reached through bind, the later
        // updateVisibility shows the view again if an accessibility chip was added.
        visibility = View.GONE
    }

    override fun handle(poi: Poi) {
        clearViews()
        addOpenStateView(poi.openState)
        addProperties(FeatureFactory.propertyFeatures(poi.properties))
        updateVisibility()
    }

    override fun handle(gastronomy: Gastronomy) {
        clearViews()
        addOpenStateView(gastronomy.openState)
        addProperties(FeatureFactory.propertyFeatures(gastronomy.properties))
        updateVisibility()
    }

    override fun handle(webcam: Webcam) {
        clearViews()
        addOpenStateView(webcam.openState)
        addProperties(FeatureFactory.propertyFeatures(webcam.properties))
        updateVisibility()
    }

    override fun handle(condition: Condition) {
        // Only a condition valid today gets the notice chip; otherwise the children and visibility
        // are left as they were.
        if (condition.isValidToday) {
            clearViews()
            addNoticeView()
            updateVisibility()
        }
    }

    override fun handle(event: Event) {
        // Events show only registration chips, with no open-state chip.
        clearViews()
        addRegistrationLabels(event.registrationInfo)
        updateVisibility()
    }

    override fun handle(facility: Facility) {
        // empty
    }

    override fun handle(guide: Guide) {
        // empty
    }

    override fun handle(skiResort: SkiResort) {
        // empty
    }

    override fun handle(lodging: Lodging) {
        clearViews()
        addOpenStateView(lodging.openState)
        addProperties(FeatureFactory.propertyFeatures(lodging.properties))
        updateVisibility()
    }

    override fun handle(story: Story) {
        // Stories have no open-state chip, only property chips.
        clearViews()
        addProperties(FeatureFactory.propertyFeatures(story.properties))
        updateVisibility()
    }

    override fun handle(teamActivity: TeamActivity) {
        // empty
    }

    override fun handle(customPage: CustomPage) {
        // empty
    }

    override fun handle(hut: Hut) {
        clearViews()
        addOpenStateView(hut.openState)
        addProperties(FeatureFactory.propertyFeatures(hut.properties))
        updateVisibility()
    }

    override fun handle(knowledgePage: KnowledgePage) {
        // empty
    }

    override fun handle(mountainLift: MountainLift) {
        // Lifts show only their open-state chip.
        clearViews()
        addOpenStateView(mountainLift.openState)
        updateVisibility()
    }

    override fun handle(document: Document) {
        // empty
    }

    override fun handle(comment: Comment) {
        // empty
    }

    override fun handle(socialGroup: SocialGroup) {
        // empty
    }

    override fun handle(crossCountrySkiRun: CrossCountrySkiRun) {
        addWinterSportsLabels(crossCountrySkiRun)
    }

    override fun handle(skiRun: SkiRun) {
        addWinterSportsLabels(skiRun)
    }

    override fun handle(sledgingTrack: SledgingTrack) {
        addWinterSportsLabels(sledgingTrack)
    }

    override fun handle(snowShoeingTrack: SnowShoeingTrack) {
        addWinterSportsLabels(snowShoeingTrack)
    }

    override fun handle(winterHikingTrack: WinterHikingTrack) {
        addWinterSportsLabels(winterHikingTrack)
    }

    fun updateVisibility() {
        // Called last on each path that adds chips, so an empty cloud takes no space. For example,
        // a CLOSED lodging whose properties yield no views ends with childCount 0 and becomes
        // GONE.
        visibility = if (childCount == 0) View.GONE else View.VISIBLE
    }

}
