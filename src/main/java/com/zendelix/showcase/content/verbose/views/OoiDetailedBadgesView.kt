/*
 * Shows a card of badges for a detailed object: award rows for an Organization, and for a
 * Challenge either its progress or a row of icons. bind empties the container, hides the view and
 * clears its click handling, then passes this view to detailed.apply as an OoiDetailedAction. Only
 * the Organization and Challenge handle overloads add content; every other overload is empty, so
 * for those types the view stays GONE. Each added block is followed by a divider line. Clicks
 * reach the caller only after setActionListener has supplied a ChallengeActionListener.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

import dimensions.DimensionUtils

import com.bumptech.glide.Priority
import com.google.android.flexbox.FlexboxLayout
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAGlide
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
import com.zendelix.showcase.framework.views.PercentageView
import com.zendelix.showcase.framework.views.ThreeColumnQuickFactsView

import de.alpstein.alpregio.HochschwarzwaldAndroid.R

import app.comments.ui.ChallengeActionListener
import app.comments.ui.OoiAction

import challenge.ChallengeTextFormatter

import details.OoiDetailedView

import androidx.core.content.ContextCompat

import utils.AppSettings


import formatting.OoiFormatter


/**
 * Badges like "Explorers choice" or awards, and the progress of a challenge
 */
class OoiDetailedBadgesView(
        context: Context,
        attrs: AttributeSet
) : LinearLayout(context, attrs), OoiDetailedView, OoiDetailedAction {

    /**
     * Assigned in initView during construction, so it is set before bind can run; every row, icon
     * strip and divider is appended here.
     */
    private lateinit var badgeContainer: LinearLayout

    /**
     * Badge icon edge for addBadge rows, 48dp converted to pixels once per view; addIconRow uses
     * its own 36dp size.
     */
    private val iconSize = DimensionUtils.dpToPx(context, 48f)

    // Listener

    private var listener: ChallengeActionListener? = null

    /**
     * Replaces any earlier listener. Until this is called, listener is null and badge info taps
     * and progress taps do nothing.
     */
    override fun setActionListener(listener: ChallengeActionListener) {
        this.listener = listener
    }

    /**
     * Runs after the property initializers, so iconSize is already computed when the layout is
     * inflated.
     */
    init {
        initView(context)
    }

    /**
     * Inflating with this as root attaches the layout's children directly to this LinearLayout,
     * which is why findViewById on this finds the container.
     */
    private fun initView(context: Context) {
        View.inflate(context, R.layout.ooi_details_module_badges_view, this)

        badgeContainer = findViewById(R.id.badges_view_container)

        // view is only visible when there is a badge to be displayed
        visibility = View.GONE
    }

    /**
     * Resets all state left by a previous bind before dispatching, so rebinding a recycled view
     * does not stack old rows or keep an old click target.
     */
    override fun bind(
            oa: OAX,
            glideRequests: GlideRequests,
            formatter: OoiFormatter,
            detailed: OoiDetailed
    ) {
        badgeContainer.removeAllViews()
        visibility = View.GONE
        badgeContainer.setOnClickListener(null)
        // setOnClickListener sets the view clickable even when given null, so clickability has to
        // be cleared afterwards or the empty container would still take touches.
        badgeContainer.isClickable = false
        detailed.apply(this)
    }

    /**
     * The two labels are checked independently, so an organization carrying both gets two rows.
     * Only the explorers choice row gets an info icon that sends an action. Visibility is set here
     * because addBadge does not change it.
     */
    override fun handle(organization: Organization) {
        if (organization.hasLabel(Label.BADGE_EXPLORERS_CHOICE)) {
            addBadge(
                    resources.getString(com.zendelix.navigation.R.string.group_bagde_explorersChoice),
                    R.drawable.ic_badge_explorers_choice,
                    OoiAction.SHOW_KNOWLEDGE_PAGE_EXPLORERS_CHOICE
            )
            visibility = View.VISIBLE
        }

        if (organization.hasLabel(Label.BADGE_ZENDELIX_AWARD)) {
            addBadge(
                    resources.getString(com.zendelix.navigation.R.string.group_bagde_zendelixAward),
                    R.drawable.ic_badge_oa_award
            )
            visibility = View.VISIBLE
        }
    }

    /**
     * A challenge with a participant shows facts and a progress bar; without one it shows only the
     * icons of what it asks for.
     */
    override fun handle(challenge: Challenge) {
        val progress = challenge.challengeParticipant
        if (progress != null) {
            addChallengeProgress(challenge)
        } else {
            addChallengeIcons(challenge)
        }
    }

    /**
     * Collecting POIs take priority over activities. If POIs exist but none of their categories
     * has an icon URL, addIconRow gets an empty list and returns, and activities are not tried.
     */
    private fun addChallengeIcons(challenge: Challenge) {
        val goal = challenge.goal

        if (!goal?.getCollectingPois().isNullOrEmpty()) {
            addIconRow(
                    challenge.goal?.getCollectingPois()
                            ?.mapNotNull { it.category?.getIcon()?.getUrl() }
                            ?.toList()
            )
        } else if (challenge.activities != null) {
            addIconRow(challenge.activities?.mapNotNull { it.getIcon()?.getUrl() })
        }
    }

    /**
     * Null or empty lists add nothing and leave visibility unchanged, so a challenge without icons
     * keeps the view hidden.
     */
    private fun addIconRow(urls: List<String>?) {
        if (urls.isNullOrEmpty()) return

        visibility = View.VISIBLE

        val wrapper = FlexboxLayout(context)

        val horizontalPadding = DimensionUtils.dpToPx(context, 16f)
        val verticalPadding = DimensionUtils.dpToPx(context, 6f)

        wrapper.apply {
            // Raw int values for the Flexbox wrap, direction, justify and align settings, applied
            // before any icon is added.
            flexWrap = 1
            flexDirection = 0
            justifyContent = 2
            alignItems = 3
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        }

        for (url in urls) {
            // Shadows the 48dp field; strip icons are 36dp and are recomputed on each pass.
            val iconSize = DimensionUtils.dpToPx(context, 36f)
            val iconView = ImageView(context).apply {
                layoutParams = FlexboxLayout.LayoutParams(iconSize, iconSize).apply {
                    // The 6dp value doubles as the gap to the right of and below each icon,
                    // spacing icons across wrapped lines.
                    rightMargin = verticalPadding
                    bottomMargin = verticalPadding
                }
                // MULTIPLY against white leaves the icon's pixels unchanged, so in dark mode the
                // icon keeps its own colours, while in light mode it is darkened by gray.
                if (AppSettings.isDarkMode(context))
                    setColorFilter(ContextCompat.getColor(context, com.zendelix.navigation.R.color.oa_white), PorterDuff.Mode.MULTIPLY)
                else
                    setColorFilter(ContextCompat.getColor(context, R.color.oa_gray), PorterDuff.Mode.MULTIPLY)
            }

            // The ImageView is added before Glide starts. The image arrives asynchronously, with
            // low priority against other loads.
            wrapper.addView(iconView)

            OAGlide.with(context)
                    .load(url)
                    .priority(Priority.LOW)
                    .into(iconView)
        }

        badgeContainer.addView(
                wrapper,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        )

        // Inflating with badgeContainer as root appends the divider as its last child, so it
        // follows the icon strip.
        View.inflate(context, R.layout.view_divider_line, badgeContainer)
    }

    /**
     * Called only when challengeParticipant is non-null. An invalid participant adds nothing.
     * Blocks are added in this order: facts, divider, gray panel with progress bar and optional
     * message, divider line.
     */
    private fun addChallengeProgress(challenge: Challenge) {
        if (!challenge.getChallengeParticipant().isValid) {
            return
        }
        visibility = View.VISIBLE

        val horizontalPadding = DimensionUtils.dpToPx(context, 16f)
        // Also used for the quarter-size top margins below. At a density of 2, 16dp is 32px, so
        // verticalPadding / 4 gives 8px, which is 4dp.
        val verticalPadding = DimensionUtils.dpToPx(context, 16f)

        addChallengeFacts(challenge)

        badgeContainer.addView(
                DividerView(context, false, false),
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        )

        val wrapper = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
            setBackgroundColor(ContextCompat.getColor(context, R.color.oa_gray_f3))
            setPadding(0, verticalPadding, 0, verticalPadding)
        }

        val progressBar = PercentageView(context)
        val percent = ChallengeTextFormatter(progressBar.context).getProgress(
                challenge,
                challenge.getChallengeParticipant()
        )
        // A null percentage from the formatter is shown as an empty bar, 0.
        progressBar.percentage = percent ?: 0

        // Finished challenges draw the bar in the disabled colour pair, so a full bar reads as
        // completed rather than active.
        if (challenge.isFinished) {
            progressBar.colorOne = R.color.progress_button_disabled_color_one
            progressBar.colorTwo = R.color.progress_button_disabled_color_two
        } else {
            progressBar.colorOne = R.color.progress_button_color_one
            progressBar.colorTwo = R.color.progress_button_color_two
        }
        progressBar.visibility = View.VISIBLE
        // The bar is 5dp tall and fills the panel width minus 16dp of margin on each side.
        val progressBarHeight = DimensionUtils.dpToPx(progressBar.context, 5f)
        wrapper.addView(progressBar, LayoutParams(
                LayoutParams.MATCH_PARENT,
                progressBarHeight
        ).apply {
            topMargin = verticalPadding / 4
            leftMargin = horizontalPadding
            rightMargin = horizontalPadding
        })

        // The text line is added only when participant, progress and leaderboard message are all
        // non-null; otherwise the panel holds just the bar.
        challenge
                .challengeParticipant
                ?.progress
                ?.leaderboardMessage
                ?.let {
                    wrapper.addView(
                            TextView(context).apply {
                                text = it
                                textSize = 16f
                                gravity = Gravity.CENTER_HORIZONTAL
                            },
                            LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT
                            ).apply {
                                topMargin = verticalPadding / 4
                                leftMargin = horizontalPadding
                                rightMargin = horizontalPadding
                            }
                    )
                }

        badgeContainer.addView(
                wrapper,
                LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                )
        )

        // "Save" separator - no need to save this view in a field variable
        View.inflate(context, R.layout.view_divider_line, badgeContainer)

        // The whole container becomes the tap target, not only the progress panel; bind removes
        // this again on the next object.
        badgeContainer.setOnClickListener { v ->
            notifyTracksClicked()
        }
    }

    /**
     * Does nothing while no listener is set.
     */
    private fun notifyTracksClicked() {
        listener?.onVerboseAction(OoiAction.OPEN_RELATED_TRACKS)
    }

    /**
     * The facts view is added before the progress check, so a participant without progress leaves
     * an empty three-column row in place.
     */
    private fun addChallengeFacts(challenge: Challenge) {
        val factsView = ThreeColumnQuickFactsView(context)

        badgeContainer.addView(
                factsView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        )

        // Each formatter call receives the participant again rather than the local variable.
        val participant = challenge.getChallengeParticipant()
        val progress = participant?.progress
        if (progress == null) return

        val formatter = ChallengeTextFormatter(context)
        val achievedValue = formatter.formatAchieved(progress)
        val remaining = formatter.formatRemaining(challenge.getChallengeParticipant())
        val progressValue = formatter.formatProgress(
                challenge, challenge.getChallengeParticipant()
        )

        factsView.setFact(
                ThreeColumnQuickFactsView.Position.FIRST, achievedValue,
                context.getString(com.zendelix.navigation.R.string.challenges_achieved), false, null
        )

        factsView.setFact(
                ThreeColumnQuickFactsView.Position.SECOND, remaining,
                context.getString(com.zendelix.navigation.R.string.challenges_remaining), false, null
        )

        // Achieved and remaining are always set once progress exists; the third column stays empty
        // when the formatter returns null.
        if (progressValue != null) {
            factsView.setFact(
                    ThreeColumnQuickFactsView.Position.THIRD, progressValue,
                    context.getString(com.zendelix.navigation.R.string.challenge_progress), false, null
            )
        }
    }

    /**
     * Public, so callers may add rows directly, but it does not make the view visible. Empty text
     * or a resource id of 0 adds nothing. Each row is followed by its own divider.
     */
    fun addBadge(
            text: String,
            @DrawableRes icon: Int,
            action: OoiAction? = null
    ) {
        if (text.isNullOrEmpty() || icon == 0) return

        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setVerticalGravity(Gravity.CENTER_VERTICAL)
        }

        DimensionUtils.dpToPx(context, 16f).let { horizontalPadding ->
            DimensionUtils.dpToPx(context, 6f).let { verticalPadding ->
                row.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            }
        }

        val imageView = ImageView(context).apply {
            setImageResource(icon)
        }
        // Square icon at the 48dp field size; the text after it is padded 20dp from the icon.
        row.addView(imageView, iconSize, iconSize)

        val textView = TextView(context).apply {
            this.text = text

            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            setPadding(DimensionUtils.dpToPx(context, 20f), 0, 0, 0)
        }
        row.addView(textView)

        // Only rows given an action get the info icon, which passes that same action to
        // notifyAction when tapped.
        if (action != null) {
            val infoIcon = ImageView(context).apply {
                setImageResource(R.drawable.ic_info_blue_gray_24dp)
                setOnClickListener { v -> notifyAction(action) }
                scaleType = ImageView.ScaleType.FIT_END
            }
            row.addView(infoIcon)
            // Set after addView, replacing the defaults. Weight 1 lets the icon take all remaining
            // row width, and FIT_END draws it at the right edge of that space.
            infoIcon.layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_VERTICAL or Gravity.END
                weight = 1f
            }
        }

        badgeContainer.addView(
                row,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        )

        // "Save" separator - no need to save this view in a field variable
        View.inflate(context, R.layout.view_divider_line, badgeContainer)
    }

    // Notify listener

    private fun notifyAction(action: OoiAction) {
        // Same no-listener behaviour as notifyTracksClicked; the action is passed on as received.
        listener?.onVerboseAction(action)
    }

    /**
     * This and the overloads below add nothing, so objects of these types leave the view hidden
     * after bind.
     */
    override fun handle(accessibilityReport: AccessibilityReport) {}

    override fun handle(report: AvalancheReport?) {}

    override fun handle(basket: Basket) {}

    override fun handle(comment: Comment) {}

    override fun handle(condition: Condition) {}

    override fun handle(crossCountrySkiRun: CrossCountrySkiRun) {}

    override fun handle(customPage: CustomPage) {}

    override fun handle(document: Document) {}

    override fun handle(event: Event) {}

    override fun handle(facility: Facility) {}

    override fun handle(gastronomy: Gastronomy) {}

    override fun handle(guide: Guide) {}

    override fun handle(hut: Hut) {}

    override fun handle(image: Image) {}

    override fun handle(knowledgePage: KnowledgePage) {}

    override fun handle(landingPage: LandingPage) {}

    override fun handle(literature: Literature) {}

    override fun handle(lodging: Lodging) {}

    override fun handle(mountainLift: MountainLift) {}

    override fun handle(offer: Offer) {}

    override fun handle(poi: Poi) {}

    override fun handle(region: Region) {}

    override fun handle(skiResort: SkiResort) {}

    override fun handle(skiRun: SkiRun) {}

    override fun handle(sledgingTrack: SledgingTrack) {}

    override fun handle(snowShoeingTrack: SnowShoeingTrack) {}

    override fun handle(socialGroup: SocialGroup) {}

    override fun handle(story: Story) {}

    override fun handle(task: Task) {}

    override fun handle(teamActivity: TeamActivity) {}

    override fun handle(tour: Tour) {}

    override fun handle(track: Track) {}

    override fun handle(user: User) {}

    override fun handle(webcam: Webcam) {}

    override fun handle(winterHikingTrack: WinterHikingTrack) {}
}
