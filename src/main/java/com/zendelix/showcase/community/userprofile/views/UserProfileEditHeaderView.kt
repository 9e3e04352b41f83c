/*
 * Extends the profile header for editing one's own profile. It adds two white camera floating
 * action buttons, one anchored at the bottom and one at the top end, and removes the social
 * following texts. Both buttons are created invisible during construction and become visible only
 * after bindHeader has run the parent binding, which also hides the name text. setListeners sends
 * clicks from both buttons to a single OnClickListener and gives each button its own tag so that
 * listener can tell them apart.
 */
package com.zendelix.showcase.community.userprofile.views

import app.userprofile.actions.UserProfileActionListener
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.User
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import formatting.OoiFormatter
import kotlin.math.roundToInt

/**
 * A [UserProfileHeaderView] for own profile edit, which shows buttons for editing
 * the profile image and cover image.
 */
class UserProfileEditHeaderView(context: Context, attrs: AttributeSet?) :
    UserProfileHeaderView(context, attrs) {

    /**
     * The edit profile image button.
     */
    private val bottomButton: FloatingActionButton

    /**
     * This block runs after the superclass constructor, so inherited views such as imageProfile
     * already exist. Kotlin runs init blocks and property initializers in source order, so
     * bottomButton is set up before topEndButton.
     */
    init {
        val margin = context.resources.getDimensionPixelSize(R.dimen.fab_margin)

        bottomButton = FloatingActionButton(context)
        bottomButton.setImageResource(R.drawable.ic_camera)
        bottomButton.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                context,
                com.zendelix.navigation.R.color.oa_white
            )
        )
        // Because the gravity is only BOTTOM, FrameLayout places the button at the left edge. The
        // bottom margin is half of imageProfile's layout height, or 0 if the image or its params
        // are missing; for example, a 96 px tall image gives a 48 px margin.
        val bottomLayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        )
        // The bottom margin is half the height of the profile image
        bottomLayoutParams.setMargins(
            margin,
            margin,
            margin,
            (((imageProfile?.layoutParams as ViewGroup.MarginLayoutParams?)?.height ?: 0) / 2f).roundToInt()
        )
        addView(bottomButton, bottomLayoutParams)
        // INVISIBLE, unlike GONE, still measures and lays out the button, so the layout listener
        // below gets its real size before bindHeader shows it.
        bottomButton.visibility = View.INVISIBLE
        bottomButton.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself, so the offset is computed only once, from the first
                // measured size.
                bottomButton.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // The button moves down by half its height and right by width / 1.8. For example,
                // a 56 px button shifts 28 px down and about 31 px right.
                bottomButton.translationY = bottomButton.height / 2f
                bottomButton.translationX = (bottomButton.width / 1.8f).toFloat()
            }
        })
    }

    override fun bindHeader(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        user: User?,
    ) {
        super.bindHeader(oa, glideRequests, formatter, user)

        bottomButton.visibility = View.VISIBLE
        topEndButton.visibility = View.VISIBLE
        // Hiding textName after the parent binding keeps the name hidden, whatever the parent
        // binding set for it.
        textName?.visibility = View.GONE
    }

    /**
     * The edit profile cover image button.
     */
    private val topEndButton: FloatingActionButton

    /**
     * This second init runs after the first one because of source order, and it gives topEndButton
     * its value before construction ends.
     */
    init {
        val margin = context.resources.getDimensionPixelSize(R.dimen.fab_margin)
        topEndButton = FloatingActionButton(context)
        topEndButton.setPadding(margin, margin, margin, margin)
        topEndButton.setImageResource(R.drawable.ic_camera)
        topEndButton.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                context,
                com.zendelix.navigation.R.color.oa_white
            )
        )
        val endLayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.END or Gravity.TOP
        )
        endLayoutParams.setMargins(margin, margin, margin, margin)
        // The button is anchored to the top end with the same fab_margin on every side.
        addView(topEndButton, endLayoutParams)
        topEndButton.visibility = View.INVISIBLE

        // Remove the social following texts
        layoutSocialFollowingTexts?.parent?.let {
            (it as? ViewGroup)?.removeView(layoutSocialFollowingTexts)
        }
    }

    /**
     * Until this is called, neither button has a click listener. The shared listener can tell the
     * cover button from the profile image button by the view tag, since each button gets a
     * different constant.
     */
    fun setListeners(listener: View.OnClickListener) {
        topEndButton.setOnClickListener(listener)
        topEndButton.tag = TAG_COVER_IMAGE_BUTTON
        bottomButton.setOnClickListener(listener)
        bottomButton.tag = TAG_PROFILE_IMAGE_BUTTON
    }

    /**
     * Any listener passed here is discarded, because this header raises no profile actions.
     */
    override fun setActionListener(listener: UserProfileActionListener?) {
        // Intentionally empty
    }

    companion object {
        private const val TAG_COVER_IMAGE_BUTTON = 871
        private const val TAG_PROFILE_IMAGE_BUTTON = 872
    }
}
