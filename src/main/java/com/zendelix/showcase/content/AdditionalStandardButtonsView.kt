/*
 * Renders extra action buttons beneath a detailed object; the only button it can add is a "leave
 * challenge" button for a Challenge. The view is the visitor: bind clears old buttons, hands
 * itself to the object, and the matching handle method may append buttons through addButton.
 * Visibility follows the number of children after that pass. A click reaches the outside only
 * through the ChallengeActionListener stored by setActionListener, so that must be set before the
 * user taps for anything to happen.
 */
package com.zendelix.showcase.content

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.LinearLayoutCompat

import app.comments.ui.ChallengeActionListener
import app.comments.ui.OoiAction

import challenge.ChallengeTextFormatter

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

import details.OoiDetailedView

import formatting.OoiFormatter

/**
 * Vertical, centred column whose children are created only during bind, so a layout file should
 * not declare child views for it.
 */
class AdditionalStandardButtonsView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), OoiDetailedView, OoiDetailedAction {

    /**
     * Null until setActionListener is called; while null, taps on the leave button are ignored.
     */
    private var actionListener: ChallengeActionListener? = null

    /**
     * Starts GONE so an unbound view takes no space; in the layout editor it stays visible so it
     * can be previewed.
     */
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        if (!isInEditMode) visibility = GONE
    }

    /**
     * Builds one StandardButton, themed by wrapping the context in the chosen style, and appends
     * it. The filled flag picks both the theme overlay and the third constructor argument: true
     * gives the link-text style with the borderless default, false gives the group style with the
     * coloured default.
     */
    private fun addButton(filled: Boolean): StandardButton {
        val styleRes = if (filled) R.style.AppTheme_Base_LinkTextButton else R.style.AppTheme_Base_GroupBButton
        val defaultStyleRes = if (filled) R.style.Widget_AppCompat_Button_Borderless else R.style.Widget_AppCompat_Button_Colored
        val buttonView = StandardButton(ContextThemeWrapper(context, styleRes), null, defaultStyleRes)
        buttonView.gravity = Gravity.CENTER
        buttonView.textAlignment = TEXT_ALIGNMENT_CENTER

        // Inserting at index childCount appends, so buttons keep the order the handlers add them
        // in, full width and wrapped to their text height.
        addView(buttonView, childCount, LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        return buttonView
    }

    /**
     * The formatter, OAX and Glide arguments are not read; only the object decides which buttons
     * appear.
     */
    override fun bind(oax: OAX?, glideRequests: GlideRequests?, ooiFormatter: OoiFormatter?, ooiDetailed: OoiDetailed?) {
        // Removes buttons from an earlier bind before the visitor runs, so rebinding never stacks
        // duplicates. Visibility is raised here and set back to GONE when the new object adds
        // nothing.
        removeAllViews()

        // A null object adds no buttons and hides the view.
        ooiDetailed?.apply(this)
        if (childCount > 0) {
            visibility = VISIBLE
        } else {
            visibility = GONE
        }
    }

    /**
     * Every handler except the Challenge one is empty, so binding any other type leaves childCount
     * at 0 and bind hides the view.
     */
    override fun handle(tour: Tour) {
    }

    override fun handle(track: Track) {
    }

    override fun handle(poi: Poi) {
    }

    override fun handle(user: User) {
    }

    override fun handle(loding: Lodging) {
    }

    override fun handle(gastronomy: Gastronomy) {
    }

    override fun handle(hut: Hut) {
    }

    override fun handle(offer: Offer) {
    }

    override fun handle(event: Event) {
    }

    override fun handle(facility: Facility) {
    }

    override fun handle(landingPage: LandingPage) {
    }

    override fun handle(knowledgePage: KnowledgePage) {
    }

    override fun handle(literature: Literature) {
    }

    override fun handle(customPage: CustomPage) {
    }

    override fun handle(skiRun: SkiRun) {
    }

    override fun handle(skiResort: SkiResort) {
    }

    override fun handle(mountainLift: MountainLift) {
    }

    override fun handle(webcam: Webcam) {
    }

    override fun handle(condition: Condition) {
    }

    override fun handle(region: Region) {
    }

    override fun handle(sledgingTrack: SledgingTrack) {
    }

    override fun handle(crossCountrySkiRun: CrossCountrySkiRun) {
    }

    override fun handle(winterHikingTrack: WinterHikingTrack) {
    }

    override fun handle(snowShoeingTrack: SnowShoeingTrack) {
    }

    override fun handle(image: Image) {
    }

    override fun handle(story: Story) {
    }

    override fun handle(accessibilityReport: AccessibilityReport) {
    }

    override fun handle(document: Document) {
    }

    override fun handle(comment: Comment) {
    }

    override fun handle(task: Task) {
    }

    override fun handle(basket: Basket) {
    }

    override fun handle(avalancheReport: AvalancheReport) {
    }

    override fun handle(organization: Organization) {
    }

    override fun handle(teamActivity: TeamActivity) {
    }

    override fun handle(guide: Guide) {
    }

    override fun handle(socialGroup: SocialGroup) {
    }

    /**
     * Three conditions must all hold: the user takes part, either through a participant record or
     * because the local challenge repository holds this id; the formatter does not report the
     * challenge as already left; and the challenges feature flag resource is true. For example, a
     * joined challenge with the flag false shows no button.
     */
    override fun handle(challenge: Challenge) {
        if ((challenge.challengeParticipant != null || RepositoryManager.instance(context).challenges.hasId(challenge.id))
            && !ChallengeTextFormatter(context).isChallengeLeft(challenge)
            && resources.getBoolean(R.bool.challenges__enabled)
        ) {
            // Filled style, so the leave action appears as a borderless link-text button.
            val button = addButton(true)
            button.text = button.resources.getString(R.string.challenges_leavechallenge)
            // The click passes this view and the button to the companion helper, which reads the
            // listener at tap time, so a listener set after bind is still used.
            button.setOnClickListener { onLeaveChallengeClicked(this, button, challenge, view = it) }
        }
    }

    /**
     * Passing null detaches the listener and turns later taps into no-ops.
     */
    override fun setActionListener(actionListener: ChallengeActionListener?) {
        this.actionListener = actionListener
    }

    companion object {
        /**
         * Forwards the leave request only when a listener exists and
         * OoiAction.REQUEST_CHALLENGE_LEAVE reports itself available for this challenge in the
         * button's context; otherwise the tap does nothing.
         */
        private fun onLeaveChallengeClicked(
            additionalStandardButtonsView: AdditionalStandardButtonsView,
            it: StandardButton,
            ooiDetailed: Challenge,
            view: View
        ) {
            if (additionalStandardButtonsView.actionListener != null) {
                val challengeAction = OoiAction.REQUEST_CHALLENGE_LEAVE
                if (challengeAction.isAvailableFor(it.context, ooiDetailed)) {
                    additionalStandardButtonsView.actionListener?.onVerboseAction(challengeAction)
                }
            }
        }
    }
}
