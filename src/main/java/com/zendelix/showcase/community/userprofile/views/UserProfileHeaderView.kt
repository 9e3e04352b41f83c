/*
 * Builds the profile head in code: a cover picture across the top and, below it, a centred column
 * with the round profile picture, the name and a row with the two counts. bindHeader fills these
 * from a User through Glide and falls back to default pictures. Taps on the picture and on the
 * counts go as UserProfileAction values to the listener set by setActionListener; taps before one
 * is set do nothing.
 */
package com.zendelix.showcase.community.userprofile.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.userprofile.actions.UserProfileAction
import app.userprofile.actions.UserProfileActionHost
import app.userprofile.actions.UserProfileActionListener
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.User
import dimensions.DimensionUtils
import formatting.OoiFormatter
import text.LocalizedText

/**
 * The head of a user's profile: the cover picture, the round profile picture, the name and the
 * follower and following counts. A tap on the picture opens the gallery, a tap on a count its list.
 */
open class UserProfileHeaderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), UserProfileActionHost {

    /**
     * Null until setActionListener is called, and it can be set back to null; each click handler
     * reads it when the tap happens.
     */
    private var listener: UserProfileActionListener? = null

    private val imageCover: ImageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    val imageProfile: ImageView? = ImageView(context)
    val textName: TextView? = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f) }
    private val textFollowers = TextView(context)
    private val textFollowing = TextView(context)
    val layoutSocialFollowingTexts: LinearLayout? = LinearLayout(context)

    init {
        val coverHeight = DimensionUtils.dpToPx(context, 160f)
        val imageSize = DimensionUtils.dpToPx(context, 96f)
        val padding = DimensionUtils.dpToPx(context, 16f)
        addView(imageCover, LayoutParams(LayoutParams.MATCH_PARENT, coverHeight))

        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // The top padding puts the picture's centre on the cover's lower edge: a 160 dp cover
            // and a 96 dp picture give 160 − 48 = 112 dp, so half the picture overlaps the cover.
            setPadding(padding, coverHeight - imageSize / 2, padding, padding)
        }
        imageProfile?.setImageResource(R.drawable.user_profile_image_default)
        column.addView(imageProfile, LinearLayout.LayoutParams(imageSize, imageSize))
        column.addView(textName)
        layoutSocialFollowingTexts?.apply {
            orientation = LinearLayout.HORIZONTAL
            // The end margin keeps the follower count one padding (16 dp) away from the following
            // count.
            addView(textFollowers, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { marginEnd = padding })
            addView(textFollowing)
            column.addView(this)
        }
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        imageProfile?.setOnClickListener { listener?.onActionSelected(UserProfileAction.OPEN_GALLERY) }
        textFollowers.setOnClickListener { listener?.onActionSelected(UserProfileAction.OPEN_FOLLOWERS) }
        textFollowing.setOnClickListener { listener?.onActionSelected(UserProfileAction.OPEN_FOLLOWING) }
    }

    override fun setActionListener(listener: UserProfileActionListener?) {
        this.listener = listener
    }

    override fun bindHeader(oax: OAX, glide: GlideRequests, formatter: OoiFormatter, user: User?) {
        // When displayName() gives null, the first and last name are joined by a space and a
        // missing part is skipped; a null user gives an empty name.
        textName?.text = user?.displayName() ?: listOfNotNull(user?.firstName, user?.lastName).joinToString(" ")

        val stats = user?.stats
        // A missing stats object or a missing count shows as 0.
        textFollowers.text = LocalizedText.create(context, R.string.count_follower).arg((stats?.followersCount ?: 0).toString()).build()
        textFollowing.text = LocalizedText.create(context, R.string.count_following).arg((stats?.followingCount ?: 0).toString()).build()

        val profileImageId = user?.primaryImage?.id
        imageProfile?.let { image ->
            if (profileImageId != null) {
                glide.load(OAImage.builder(profileImageId).smallSquare().build())
                    .placeholder(R.drawable.user_profile_image_default)
                    .error(R.drawable.user_profile_image_default)
                    .circleCrop()
                    .into(image)
            } else {
                // Resetting here stops a picture loaded for an earlier user from staying when the
                // view is bound again to a user without one.
                image.setImageResource(R.drawable.user_profile_image_default)
            }
        }

        // The cover is the first picture that is not the profile picture.
        val coverId = user?.images?.firstOrNull { it.id != profileImageId }?.id
        // With no profile picture, the filter matches the first image that has an id; with only
        // the profile picture, coverId is null and the default background is shown.
        if (coverId != null) {
            glide.load(OAImage.builder(coverId).max().build())
                .error(R.drawable.user_profile_background_default)
                .into(imageCover)
        } else {
            imageCover.setImageResource(R.drawable.user_profile_background_default)
        }
        // Shown after every bind, whether the cover came from an image or from the default.
        imageCover.visibility = View.VISIBLE
    }
}
