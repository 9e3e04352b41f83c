/*
 * Shows the follower count and the follow and following buttons, only for organization items. init
 * inflates the layout and hides it. bind either hides the view or hands the text views, buttons
 * and click handlers to FollowStateBinder, which sets their content. Each click handler turns a
 * tap into an OoiAction for the listener given through setActionListener. With no listener, taps
 * do nothing.
 */
package com.zendelix.showcase.community.userprofile.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.views.StandardButton
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import formatting.OoiFormatter
import app.comments.ui.ChallengeActionListener
import app.comments.ui.OoiAction
import details.OoiDetailedView
import app.social.ui.FollowStateBinder

/**
 * Shows social follow button and follower/following count.
 */
class SocialFollowingView(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs), OoiDetailedView {

    private var textsLayout: ViewGroup? = null

    private var followersText: TextView? = null

    private var followingText: TextView? = null

    private var followButton: StandardButton? = null

    private var followingButton: StandardButton? = null

    private var listener: ChallengeActionListener? = null

    init {
        inflate(context, R.layout.social_following_view, this)

        textsLayout = findViewById(R.id.layout_social_following_texts)
        followersText = findViewById(R.id.text_followers)
        followingText = findViewById(R.id.text_following)

        followButton = findViewById(R.id.button_follow)
        followingButton = findViewById(R.id.button_following)

        // Hidden until bound, but left visible in the layout editor.
        if (!isInEditMode) {
            visibility = View.GONE
        }
    }

    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        ooi: OoiDetailed?,
    ) {
        // A null ooi has a null type, so it also takes the hidden branch.
        if (ooi?.type == OoiType.ORGANIZATION) {
            visibility = View.VISIBLE
            // Runs before the following text is hidden, so the GONE set afterwards overrides any
            // visibility the binder gave that view.
            FollowStateBinder.bindFollowCounts(
                context = context,
                ooi = ooi,
                followContainerParent = this,
                followContainer = textsLayout,
                followersView = followersText, followersClickListener = this::onFollowersClick,
                followingView = followingText, followingClickListener = this::onFollowingClick,
            )
            // The following count is not shown for organizations.
            followingText?.visibility = View.GONE

            // followButton sends FOLLOW and followingButton sends UNFOLLOW; the binder sets the
            // buttons from the item's follow state.
            FollowStateBinder.bindFollowButtons(
                context = context,
                ooi = ooi,
                followButton = followButton, followClickListener = this::onFollowClick,
                followingButton = followingButton, followingClickListener = this::onUnfollowClick
            )
        } else {
            visibility = View.GONE
        }
    }

    /**
     * The four handlers below map one click each to an OoiAction: followers text to
     * OPEN_FOLLOWERS, following text to OPEN_FOLLOWING, and the two buttons to FOLLOW and
     * UNFOLLOW.
     */
    private fun onFollowersClick(v: View) {
        listener?.onVerboseAction(OoiAction.OPEN_FOLLOWERS)
    }

    private fun onFollowingClick(v: View) {
        listener?.onVerboseAction(OoiAction.OPEN_FOLLOWING)
    }

    private fun onFollowClick(view: View) {
        listener?.onVerboseAction(OoiAction.FOLLOW)
    }

    private fun onUnfollowClick(view: View) {
        listener?.onVerboseAction(OoiAction.UNFOLLOW)
    }

    override fun setActionListener(listener: ChallengeActionListener?) {
        this.listener = listener
    }
}
