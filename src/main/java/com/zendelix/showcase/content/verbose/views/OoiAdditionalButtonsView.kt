/*
 * Fills a button container with action buttons for one detailed object. bind clears the container
 * and passes this view to detailed.apply as an OoiDetailedAction; its handle overloads, one per
 * object type, add that type's buttons through addButtonById and addButton. Each button appears
 * only when its OoiAction reports itself available for the object. A click sends the button's
 * action to the listener stored by setActionListener. After the handlers run, bind shows the
 * container only if at least one SelectionButton was added.
 */
package com.zendelix.showcase.content.verbose.views

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.annotation.StringRes

import com.zendelix.framework.views.SelectionButton
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.Label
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

import buttons.ButtonContainer

import app.comments.ui.OoiAction
import app.comments.ui.ChallengeActionListener

import details.OoiDetailedView

import app.detail.UserLiveData

import app.extensions.ViewHierarchy
import app.extensions.isPremium

import formatting.OoiFormatter

/**
 * Acts as the button container and also as the per-type handler that detailed.apply receives, so
 * the handlers add buttons straight into this view.
 */
class OoiAdditionalButtonsView : ButtonContainer, OoiDetailedView, OoiDetailedAction {

    /**
     * Read when a button is clicked, not when it is created, so buttons built before
     * setActionListener is called still reach the listener. While it is null, clicks do nothing.
     */
    private var actionListener: ChallengeActionListener? = null

    /**
     * Two-argument view constructor, the form used when the view is inflated from a layout.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun bind(oax: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, detailed: OoiDetailed) {
        // bind can run again on the same view. Clearing first stops a second bind from appending
        // its buttons after the first set, and it makes childCount 0 when a handler reaches
        // markSectionStart.
        removeAllViews() // Make sure everything is gone
        // Button creation happens here, inside the handle overload for the object's type. Every
        // visible decision below depends on what that handler added.
        detailed.apply(this)
        // Evaluated after the handler, so it overrides any visibility the handler set. Types whose
        // handler adds nothing, such as Basket or User, end up GONE, as does any object whose
        // actions are all unavailable.
        visibility = if (ViewHierarchy.childViews(this).any { it is SelectionButton }) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Adds nothing. The calls in the Facility, Gastronomy, Hut, Lodging and Poi handlers therefore
     * leave the button list unchanged.
     */
    fun addInfoSection(builder: OoiDetailed) {
        // Do nothing here
    }

    /**
     * Handlers that use this call it last, so the related-content button always ends their list.
     */
    fun addRelatedContent(builder: OoiDetailed) {
        addButtonById(R.string.related_content, OoiAction.OPEN_OOIS, builder)
    }

    fun addButtonById(@StringRes textResId: Int, action: OoiAction, builder: OoiDetailed) {
        // The label is resolved from the view's own context when the button is built, so it
        // follows that context's current resources.
        addButton(context.getString(textResId), action, builder)
    }

    fun addButton(
        label: String,
        action: OoiAction,
        builder: OoiDetailed
    ) {
        // This is the only gate for most handlers. The order of addButtonById calls fixes the
        // button order, and unavailable actions are simply skipped. For example, an Event whose
        // OPEN_ALL_DATES action is unavailable shows Details, Getting there and Related content,
        // in that order.
        if (action.isAvailableFor(context, builder)) {
            // The click handler ignores the clicked view and passes only the action. Buttons that
            // share an action, such as the several OPEN_DETAILS buttons in the Challenge handler,
            // send identical events, and only their labels differ.
            createButton(label)
                .setOnClickListener { view ->
                    actionListener?.onVerboseAction(action)
                }
        }
    }

    /**
     * Adds no buttons, so bind hides the container for this type.
     */
    override fun handle(accessibilityReport: AccessibilityReport) {
    }

    override fun handle(image: Image) {
        // Passes the index the next button will take, which is 0 after bind has cleared the
        // container.
        markSectionStart(childCount)

        addButtonById(R.string.contact, OoiAction.OPEN_CONTACT, image)
        addButtonById(R.string.details, OoiAction.OPEN_DETAILS, image)
        // This label comes from a different R class than the other labels. It still triggers the
        // same getting-there action used elsewhere.
        addButtonById(com.zendelix.skyline.R.string.coordinates, OoiAction.OPEN_GETTING_THERE_MODULE, image)
    }

    override fun handle(basket: Basket) {
    }

    override fun handle(challenge: Challenge) {
        markSectionStart(childCount)

        addButtonById(R.string.details, OoiAction.OPEN_DETAILS, challenge)

        // Each optional challenge text is checked only for null. An empty but non-null text still
        // produces its button, provided the action is available.
        if (challenge.texts?.rules != null) {
            addButtonById(R.string.rules, OoiAction.OPEN_DETAILS, challenge)
        }

        // Rules, prizes and terms all send OPEN_DETAILS. A challenge with rules and terms but no
        // prizes therefore shows Details, Rules, possibly Questions, then Terms, and all except
        // Questions send the same action.
        if (challenge.texts?.prizes != null) {
            addButtonById(R.string.challenges_prizes, OoiAction.OPEN_DETAILS, challenge)
        }

        // The questions button needs comments to be allowed and also needs OPEN_QUESTIONS to be
        // available.
        if (challenge.allowUserComments()) {
            addButtonById(R.string.contribution_questions, OoiAction.OPEN_QUESTIONS, challenge)
        }

        if (challenge.texts?.terms != null) {
            addButtonById(R.string.challenge_challengeTerms, OoiAction.OPEN_DETAILS, challenge)
        }
    }

    override fun handle(comment: Comment) {
    }

    override fun handle(condition: Condition) {
        markSectionStart(childCount)

        addButtonById(R.string.currentRisks, OoiAction.OPEN_CURRENT_RISKS, condition)
        addButtonById(R.string.current_weather, OoiAction.OPEN_CURRENT_WEATHER, condition)
        addButtonById(com.zendelix.skyline.R.string.coordinates, OoiAction.OPEN_GETTING_THERE_MODULE, condition)

        addRelatedContent(condition)
    }

    /**
     * Unlike most handlers, this one and the MountainLift, SkiRun, SledgingTrack, SnowShoeingTrack
     * and WinterHikingTrack handlers add their single button without calling markSectionStart.
     */
    override fun handle(crossCountrySkiRun: CrossCountrySkiRun) {
        addButtonById(com.zendelix.skyline.R.string.coordinates, OoiAction.OPEN_GETTING_THERE_MODULE, crossCountrySkiRun)
    }

    override fun handle(customPage: CustomPage) {
    }

    override fun handle(document: Document) {
    }

    override fun handle(event: Event) {
        markSectionStart(childCount)

        addButtonById(R.string.details, OoiAction.OPEN_DETAILS, event)
        addButtonById(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, event)
        addButtonById(R.string.allDates, OoiAction.OPEN_ALL_DATES, event)

        addRelatedContent(event)
    }

    override fun handle(facility: Facility) {
        markSectionStart(childCount)

        addInfoSection(facility)
        addButtonById(R.string.description, OoiAction.OPEN_CLASSIFIED_POI_DESCRIPTION, facility)
        // The features label is paired with the generic OPEN_DETAILS action, as it is for huts,
        // lodgings and POIs.
        addButtonById(R.string.poi_HotelFeatures, OoiAction.OPEN_DETAILS, facility)
        addButtonById(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, facility)
        addButtonById(R.string.document, OoiAction.OPEN_FACILITY_DOCUMENTS, facility)
        addButtonById(R.string.tasks_and_inspections, OoiAction.OPEN_TASKS, facility)
        addButtonById(R.string.signpost, OoiAction.OPEN_SIGNPOST_DETAILS, facility)
        addButtonById(R.string.poi_nearbySuggestions, OoiAction.OPEN_POI_RECOMMENDATIONS, facility)
    }

    override fun handle(gastronomy: Gastronomy) {
        markSectionStart(childCount)

        addInfoSection(gastronomy)
        addButtonById(R.string.businessHours, OoiAction.OPEN_OPENING_HOURS, gastronomy)
        addButtonById(R.string.description, OoiAction.OPEN_CLASSIFIED_POI_DESCRIPTION, gastronomy)
        addButtonById(R.string.poi_HotelFeatures, OoiAction.OPEN_DETAILS, gastronomy)
        addButtonById(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, gastronomy)
        addButtonById(R.string.poi_tourRecommendations, OoiAction.OPEN_TOUR_RECOMMENDATIONS, gastronomy)
        addButtonById(R.string.accessibility, OoiAction.OPEN_ACCESSIBILITY_REPORT, gastronomy)
        addButtonById(R.string.poi_nearbySuggestions, OoiAction.OPEN_POI_RECOMMENDATIONS, gastronomy)
    }

    override fun handle(guide: Guide) {
    }

    override fun handle(hut: Hut) {
        markSectionStart(childCount)

        addInfoSection(hut)
        addButtonById(R.string.businessHours, OoiAction.OPEN_OPENING_HOURS, hut)
        addButtonById(R.string.description, OoiAction.OPEN_CLASSIFIED_POI_DESCRIPTION, hut)
        addButtonById(R.string.poi_HotelFeatures, OoiAction.OPEN_DETAILS, hut)
        addButtonById(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, hut)
        addButtonById(R.string.nearbyTours, OoiAction.OPEN_TOUR_RECOMMENDATIONS, hut)
        addButtonById(R.string.transitionsToFurtherHuts, OoiAction.OPEN_TRANSIT_TOURS, hut)
        addButtonById(R.string.access_tours_section_title, OoiAction.OPEN_ACCESS_TOURS, hut)
        addButtonById(R.string.accessibility, OoiAction.OPEN_ACCESSIBILITY_REPORT, hut)
        addButtonById(R.string.poi_nearbySuggestions, OoiAction.OPEN_POI_RECOMMENDATIONS, hut)
    }

    override fun handle(knowledgePage: KnowledgePage) {
    }

    override fun handle(landingPage: LandingPage) {
    }

    override fun handle(literature: Literature) {
        markSectionStart(childCount)

        addRelatedContent(literature)
    }

    override fun handle(lodging: Lodging) {
        markSectionStart(childCount)

        addInfoSection(lodging)
        addButtonById(R.string.businessHours, OoiAction.OPEN_OPENING_HOURS, lodging)
        addButtonById(R.string.description, OoiAction.OPEN_CLASSIFIED_POI_DESCRIPTION, lodging)
        addButtonById(R.string.poi_HotelFeatures, OoiAction.OPEN_DETAILS, lodging)
        addButtonById(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, lodging)
        addButtonById(R.string.accessibility, OoiAction.OPEN_ACCESSIBILITY_REPORT, lodging)
        addButtonById(R.string.poi_nearbySuggestions, OoiAction.OPEN_POI_RECOMMENDATIONS, lodging)
    }

    override fun handle(mountainLift: MountainLift) {
        addButtonById(com.zendelix.skyline.R.string.coordinates, OoiAction.OPEN_GETTING_THERE_MODULE, mountainLift)
    }

    override fun handle(offer: Offer) {
        markSectionStart(childCount)

        addButtonById(R.string.details, OoiAction.OPEN_DETAILS, offer)
        addButtonById(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, offer)

        addRelatedContent(offer)
    }

    override fun handle(organization: Organization) {
        markSectionStart(childCount)

        // Each button requires its published or active count to be above zero, and then its action
        // must also be available. Stats with 3 tours, 0 lists and 2 huts give Tours then Huts. A
        // zero or negative count drops that button.
        val stats = organization.stats

        if (stats.publishedToursCount > 0) {
            addButtonById(R.string.tours, OoiAction.OPEN_ORGANIZATION_TOURS, organization)
        }

        if (stats.publishedListsCount > 0) {
            addButtonById(R.string.lists, OoiAction.OPEN_ORGANIZATION_LISTS, organization)
        }

        if (stats.activeAuthorsCount > 0) {
            addButtonById(R.string.authors, OoiAction.OPEN_AUTHORS, organization)
        }

        if (stats.publishedConditionsCount > 0) {
            addButtonById(R.string.currentConditions, OoiAction.OPEN_ORGANIZATION_CONDITIONS, organization)
        }

        if (stats.publishedLodgingsCount > 0) {
            addButtonById(R.string.lodgings, OoiAction.OPEN_LODGINGS, organization)
        }

        if (stats.publishedHutsCount > 0) {
            addButtonById(R.string.huts, OoiAction.OPEN_HUTS, organization)
        }

        if (stats.publishedPoisCount > 0) {
            addButtonById(R.string.sights, OoiAction.OPEN_POIS, organization)
        }
    }

    override fun handle(poi: Poi) {
        markSectionStart(childCount)

        addInfoSection(poi)
        addButtonById(R.string.businessHours, OoiAction.OPEN_OPENING_HOURS, poi)
        addButtonById(R.string.description, OoiAction.OPEN_CLASSIFIED_POI_DESCRIPTION, poi)
        addButtonById(R.string.poi_HotelFeatures, OoiAction.OPEN_DETAILS, poi)
        addButtonById(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, poi)
        addButtonById(R.string.poi_tourRecommendations, OoiAction.OPEN_TOUR_RECOMMENDATIONS, poi)
        addButtonById(R.string.accessibility, OoiAction.OPEN_ACCESSIBILITY_REPORT, poi)
        addButtonById(R.string.poi_nearbySuggestions, OoiAction.OPEN_POI_RECOMMENDATIONS, poi)
    }

    override fun handle(region: Region) {
        markSectionStart(childCount)

        addButtonById(R.string.literature, OoiAction.OPEN_LITERATURE, region)
    }

    override fun handle(skiResort: SkiResort) {
        markSectionStart(childCount)

        addButtonById(R.string.currentInfos, OoiAction.OPEN_SKI_RESORT_CURRENT_INFORMATION, skiResort)
        addButtonById(R.string.theSkiresort, OoiAction.OPEN_DETAILS, skiResort)
        addButtonById(R.string.skipasses, OoiAction.OPEN_SKIPASSES, skiResort)
        addButtonById(R.string.skiresort_reststops, OoiAction.OPEN_SKI_RESORT_REST_STOPS, skiResort)
        addButtonById(R.string.lodgings, OoiAction.OPEN_SKI_LODGINGS, skiResort)
        addButtonById(R.string.accessibility, OoiAction.OPEN_ACCESSIBILITY_REPORT, skiResort)
        addButtonById(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, skiResort)
        addButtonById(R.string.contact, OoiAction.OPEN_CONTACT, skiResort)

        addRelatedContent(skiResort)
    }

    override fun handle(skiRun: SkiRun) {
        addButtonById(com.zendelix.skyline.R.string.coordinates, OoiAction.OPEN_GETTING_THERE_MODULE, skiRun)
    }

    override fun handle(sledgingTrack: SledgingTrack) {
        addButtonById(com.zendelix.skyline.R.string.coordinates, OoiAction.OPEN_GETTING_THERE_MODULE, sledgingTrack)
    }

    override fun handle(snowShoeingTrack: SnowShoeingTrack) {
        addButtonById(com.zendelix.skyline.R.string.coordinates, OoiAction.OPEN_GETTING_THERE_MODULE, snowShoeingTrack)
    }

    override fun handle(socialGroup: SocialGroup) {
    }

    override fun handle(story: Story) {
        markSectionStart(childCount)

        addRelatedContent(story)
    }

    override fun handle(task: Task) {
    }

    override fun handle(teamActivity: TeamActivity) {
    }

    override fun handle(tour: Tour) {
        // Plan tours add no buttons. Because nothing is added, the visibility check in bind also
        // yields GONE, so this assignment and bind agree.
        if (tour.hasLabel(Label.PLAN)) {
            // Tour plans get no additional buttons
            visibility = GONE
        } else {
            markSectionStart(childCount)

            // The elevation button is shown if any one of three conditions holds: the current
            // user's membership is premium, the tour lacks the PREMIUM label, or the tour's meta
            // grants user access. A missing user or membership makes the first condition false
            // rather than failing. For example, a non-premium user on a PREMIUM tour with null
            // meta gets no button. The application context is cast to Application to obtain
            // UserLiveData.
            if (UserLiveData.getInstance(context.applicationContext as Application).value?.membership
                    ?.isPremium() == true || !tour.hasLabel(Label.PREMIUM) || tour.meta?.premium?.isUserAccess == true
            ) {
                // Placed before the common tour buttons, so when present it is always first.
                addButtonById(R.string.elevation_profile_and_way_types, OoiAction.EXTENDED_ELEVATION_PROFILE, tour)
            }

            addButtonById(R.string.description, OoiAction.OPEN_DESCRIPTION, tour)
            addButtonById(R.string.details, OoiAction.OPEN_DETAILS, tour)
            addButtonById(R.string.directions, OoiAction.OPEN_ROADBOOK, tour)
            addButtonById(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, tour)
            addButtonById(R.string.restStop, OoiAction.OPEN_REST_STOPS, tour)
            addButtonById(R.string.literature, OoiAction.OPEN_LITERATURE, tour)
            addButtonById(R.string.currentInfos, OoiAction.OPEN_CURRENT_INFORMATION, tour)
            // Both stage actions use the same label. Their availability decides whether one, both
            // or neither appear, and if both appear, two buttons read the same.
            addButtonById(R.string.stages, OoiAction.OPEN_STAGES, tour)
            addButtonById(R.string.stages, OoiAction.OPEN_PART_OF_STAGES, tour)
            addButtonById(R.string.statistics, OoiAction.OPEN_STATISTICS, tour)
            addButtonById(R.string.accessibility, OoiAction.OPEN_ACCESSIBILITY_REPORT, tour)
        }
    }

    override fun handle(track: Track) {
        markSectionStart(childCount)

        // Tracks get only the current-information button, and only when that action is available.
        addButtonById(R.string.currentInfos, OoiAction.OPEN_CURRENT_INFORMATION, track)
    }

    override fun handle(user: User) {
    }

    override fun handle(webcam: Webcam) {
        markSectionStart(childCount)

        // Webcams and images use the same contact and details actions. Webcams label the third
        // button "getting there" where images use the coordinates label.
        addButtonById(R.string.contact, OoiAction.OPEN_CONTACT, webcam)
        addButtonById(R.string.details, OoiAction.OPEN_DETAILS, webcam)
        addButtonById(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, webcam)
    }

    override fun handle(winterHikingTrack: WinterHikingTrack) {
        addButtonById(com.zendelix.skyline.R.string.coordinates, OoiAction.OPEN_GETTING_THERE_MODULE, winterHikingTrack)
    }

    override fun handle(avalancheReport: AvalancheReport) {
    }

    override fun setActionListener(actionListener: ChallengeActionListener) {
        // Replaces any earlier listener. Buttons already on screen use the new one on their next
        // click because the field is read at click time.
        this.actionListener = actionListener
    }
}
