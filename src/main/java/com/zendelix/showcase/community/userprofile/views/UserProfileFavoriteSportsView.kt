/*
 * Shows a user's favored sports as colored chips in a TagCloudView, which is inflated from a
 * layout into this vertical LinearLayout. Construction inflates the layout and hides the view,
 * except in the layout editor. bindHeader then rebuilds the chips, or leaves the view hidden if
 * the user has no favored sports. Each chip gets the sport's title, white text, and a background
 * color parsed from the icon color. When the icon has an id, the chip also gets an icon that loads
 * asynchronously through ChipIconTarget.
 */
package com.zendelix.showcase.community.userprofile.views

import app.userprofile.actions.UserProfileActionHost
import app.userprofile.actions.UserProfileActionListener
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import utils.ColorFormatter
import com.bumptech.glide.Priority
import com.zendelix.framework.views.TagCloudView
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.framework.views.ChipView
import formatting.OoiFormatter

/**
 * Displays the favourite sports of a user in a tag cloud.
 */
class UserProfileFavoriteSportsView(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs), UserProfileActionHost {

    /**
     * Assigned in initView during construction, so it is ready before any bind call.
     */
    private lateinit var tagCloudView: TagCloudView

    init {
        initView()
    }

    override fun bindHeader(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        user: User?,
    ) {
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

        // This return comes before the chips are removed, so chips from an earlier bind stay in
        // place but hidden.
        if (isBlocking || isBlocker) {
            visibility = View.GONE
            return
        }

        // Clearing before the empty check means a user without sports leaves no stale chips
        // behind.
        tagCloudView.removeAllViews()

        val favoredSports = user?.favoredSports
        // isNullOrEmpty covers a null user as well as a null or empty list, and it smart-casts
        // favoredSports to non-null in the else branch.
        if (favoredSports.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            for (favoredSport in favoredSports) {
                val chipView = ChipView(context)
                chipView.text = favoredSport.title
                chipView.setTextColorRes(R.color.oa_white)
                // The icon color may be null. The second argument is the fallback group_a customer
                // color, which ColorFormatter receives with it.
                chipView.color = ColorFormatter.parseColor(
                    favoredSport.icon?.color,
                    ContextCompat.getColor(chipView.context, R.color.customer_colors__group_a)
                )

                // The chip is added straight away and its icon arrives later through
                // ChipIconTarget. A sport whose icon has no id keeps a chip without an icon.
                val iconId = favoredSport.icon?.id
                if (iconId != null) {
                    glideRequests.load(OAImage.builder(iconId).build())
                        .priority(Priority.LOW)
                        .into(ChipIconTarget(chipView))
                }

                tagCloudView.addView(chipView)
            }
        }
    }

    /**
     * Callback to be invoked when a user profile action was selected.
     */
    private var listener: UserProfileActionListener? = null

    private fun initView() {
        inflate(context, de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.user_profile_favorite_sports_view, this)
        orientation = VERTICAL
        tagCloudView = findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.user_profile_favorites_sports_view_tag_cloud)

        // isInEditMode is true in the layout editor, where the view stays visible for previewing.
        if (!isInEditMode) {
            visibility = View.GONE
        }
    }

    override fun setActionListener(listener: UserProfileActionListener?) {
        this.listener = listener
    }
}
