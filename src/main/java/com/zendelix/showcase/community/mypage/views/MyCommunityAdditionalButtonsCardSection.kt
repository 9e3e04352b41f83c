/*
 * Shows a "my community" card section with three navigation buttons (challenges, social groups,
 * team activities), but only while a user is present. bind hides the card for a null user.
 * Otherwise it builds the buttons on the first call and only re-shows them on later calls. Each
 * button logs a screen name through AnalyticsFacade and forwards a MenuAction to the listener set
 * by attachListener.
 */
package com.zendelix.showcase.community.mypage.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.menu.CardSection
import app.menu.CardSectionListener
import app.menu.MenuAction
import app.cards.CardSectionView
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.AnalyticsFacade
import dimensions.DimensionUtils
import formatting.OoiFormatter

class MyCommunityAdditionalButtonsCardSection
@JvmOverloads
constructor(context: Context, attrs: AttributeSet?) :
    CardSectionView(context, attrs), CardSection {
    // Read inside each click handler when the click happens, so a listener attached after bind
    // still receives actions. While it is null, clicks only log analytics.
    private var listener: CardSectionListener? = null

    init {
        // Stays hidden until bind receives a non-null user.
        visibility = View.GONE
        header.text = context.getString(R.string.community_myCommunity)
    }

    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        currentUser: User?,
        syncStatus: SyncStatus
    ) {
        if (currentUser == null) {
            visibility = View.GONE
            return
        }

        // The buttons do not depend on the user, so once built they are reused. Without this
        // check, every later bind would append another set of three.
        if (additionalButtonsView.childCount > 0) {
            visibility = View.VISIBLE
            return
        }

        visibility = View.VISIBLE

        additionalButtonsView.addButton(R.string.challenges, R.drawable.ic_challenges_24dp)
            .setOnClickListener {
                AnalyticsFacade.trackScreen("challenges")
                listener?.performAction(MenuAction.OPEN_CHALLENGES)
            }

        additionalButtonsView.addButton(R.string.community_socialGroups, R.drawable.ic_social_groups_24dp)
            .setOnClickListener {
                AnalyticsFacade.trackScreen("groups")
                listener?.performAction(MenuAction.OPEN_SOCIAL_GROUPS)
            }

        additionalButtonsView.addButton(R.string.community_teamActivities, R.drawable.ic_teamactivity_24dp)
            .setOnClickListener {
                AnalyticsFacade.trackScreen("joint_trips")
                listener?.performAction(MenuAction.OPEN_TEAM_ACTIVITIES)
            }

        // Applied after the buttons exist, with a 16dp value converted to pixels for the current
        // display density.
        additionalButtonsView.setDivider(
            R.color.oa_gray_divider,
            R.color.oa_white,
            DimensionUtils.dpToPx(context, 16.0f)
        )
    }

    override fun bindForYou(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, forYouAnswer: ForYouAnswer?) {
        // Intentional override
    }

    override fun attachListener(listener: CardSectionListener?) {
        this.listener = listener
    }
}
