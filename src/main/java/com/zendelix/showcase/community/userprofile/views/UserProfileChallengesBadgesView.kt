/*
 * Shows up to five of a user's achievement badges, newest first, as round 36 dp images in a
 * centered, wrapping flex row. A tap on the row becomes a request to open the completed
 * challenges. bindHeader and bind both delegate to bindBadges, and bindForYou does nothing. A tap
 * goes to both the CardSectionListener from attachListener and the UserProfileActionListener from
 * setActionListener, whichever of them is set at the time of the tap.
 */
package com.zendelix.showcase.community.userprofile.views

import app.userprofile.actions.UserProfileAction
import app.userprofile.actions.UserProfileActionHost
import app.userprofile.actions.UserProfileActionListener
import app.userprofile.actions.UserProfileHeaderBinder
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Priority
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.verbose.User
import dimensions.DimensionUtils
import formatting.OoiFormatter
import kotlin.math.min
import app.menu.CardSection
import app.menu.CardSectionListener
import app.menu.MenuAction

/**
 * Displays in a [FlexboxLayout] the most 5 recent badges a user has achieved.
 */
class UserProfileChallengesBadgesView(context: Context, attrs: AttributeSet) :
    FlexboxLayout(context, attrs), UserProfileHeaderBinder, CardSection, UserProfileActionHost {

    /**
     * Badges that do not fit on one line wrap onto further rows, and each row is centered
     * horizontally.
     */
    init {
        flexWrap = FlexWrap.WRAP
        flexDirection = FlexDirection.ROW
        justifyContent = JustifyContent.CENTER
        alignItems = AlignItems.BASELINE
    }

    /**
     * Hides the view if a block applies in either direction, if the user has no achievements, or
     * if the challenges__enabled flag is false. Otherwise it replaces all badge images.
     */
    fun bindBadges(requests: GlideRequests, user: User?) {
        val isBlocking = if (user == null) {
            false
        } else {
            RepositoryManager.instance(context).socialBlocking.isBlocking(user)
        }

        val isBlocker = if (user == null) {
            false
        } else {
            RepositoryManager.instance(context).socialBlockers.isBlocker(user)
        }

        // This return also skips the click listener set at the end of the method, and it leaves
        // any existing badge views in place but hidden.
        if (isBlocking || isBlocker) {
            visibility = View.GONE
            return
        }

        // This list is not sorted yet; the sort happens further down.
        val sortedAchievements = user?.achievements
        val hasAchievements = sortedAchievements != null && sortedAchievements.isNotEmpty()

        if (sortedAchievements == null || !hasAchievements || !resources.getBoolean(R.bool.challenges__enabled)) {
            visibility = View.GONE
        } else {
            removeAllViews()
            visibility = View.VISIBLE
            // Sorting ascending by achievedAt and then reversing gives newest first, and take(5)
            // keeps at most five. For example, eight achievements yield the five most recent ones.
            sortedAchievements.sortedWith(AchievementDateComparator())
                .reversed()
                .take(5)
                .forEachIndexed { index, achievementLink ->
                    val imageId = achievementLink.achievement.images.firstOrNull()?.id
                    // An achievement whose first image has no id, or that has no image at all,
                    // adds no view, so fewer than five badges can appear.
                    if (imageId != null) {
                        val view = ImageView(context)
                        val lp = LayoutParams(
                            DimensionUtils.dpToPx(view.context, 36f),
                            DimensionUtils.dpToPx(view.context, 36f)
                        )
                        // The bound is one less than the smaller of 5 and the user's achievement
                        // count, compared with the index in the taken list. With three
                        // achievements, indexes 0 and 1 get the 12 dp right margin and index 2
                        // does not.
                        if (index < min(5, user.achievements.size) - 1) {
                            lp.rightMargin = DimensionUtils.dpToPx(view.context, 12f)
                        }

                        view.layoutParams = lp
                        addView(view)

                        // The default badge drawable shows while the image loads and if it fails,
                        // and circleCrop makes each badge round. The low priority tells Glide to
                        // rank this load below higher-priority requests.
                        requests.load(OAImage.builder(imageId).build())
                            .priority(Priority.LOW)
                            .placeholder(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_badge_default)
                            .error(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_badge_default)
                            .circleCrop()
                            .into(view)
                    }
                }
        }

        // This listener is set after the hide-for-no-achievements branch as well, but not after
        // the block return above. Both callbacks are read when the tap happens, so either one may
        // be null or attached later.
        setOnClickListener {
            presenter?.performAction(MenuAction.OPEN_COMPLETED_CHALLENGES)
            listener?.onActionSelected(UserProfileAction.OPEN_COMPLETED_CHALLENGES)
        }
    }

    override fun bindHeader(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        user: User?,
    ) {
        bindBadges(glideRequests, user)
    }

    /**
     * The presenter of the view.
     */
    private var presenter: CardSectionListener? = null

    /**
     * Callback to be invoked when a [UserProfileAction] was selected.
     */
    private var listener: UserProfileActionListener? = null

    /**
     * Sets the [CardSectionListener] for this view.
     */
    override fun attachListener(presenter: CardSectionListener?) {
        this.presenter = presenter
    }

    /**
     * syncStatus is ignored, so this section looks the same in every sync state.
     */
    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        user: User?,
        syncStatus: SyncStatus,
    ) {
        bindBadges(glideRequests, user)
    }

    override fun bindForYou(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        answer: ForYouAnswer?,
    ) {
        // Nothing to do
    }

    override fun setActionListener(listener: UserProfileActionListener?) {
        this.listener = listener
    }
}
