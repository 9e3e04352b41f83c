/*
 * Shows the source name and optional logo from a user's metadata on their profile. bindHeader
 * first hides the view whenever either blocking relation exists with the viewed user. Otherwise it
 * shows the name, loads the logo through Glide when a logo id exists, and makes both the name and
 * the logo clickable when OPEN_SOURCE is available for the user. Clicks go to the listener given
 * through setActionListener.
 */
package com.zendelix.showcase.community.userprofile.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.DecodeFormat
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.User
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import formatting.OoiFormatter
import app.userprofile.actions.UserProfileAction
import app.userprofile.actions.UserProfileActionHost
import app.userprofile.actions.UserProfileActionListener

/**
 * Shows the user's source string (if present).
 */
class SourceView(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs), UserProfileActionHost, View.OnClickListener {

    private lateinit var imageSource: ImageView
    private lateinit var textSource: TextView
    private var listener: UserProfileActionListener? = null

    init {
        inflateLayout(context)
    }

    override fun bindHeader(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, user: User?) {
        // Either blocking direction hides the source, matching the rest of the blocked profile.
        val isBlocked = user != null && RepositoryManager.instance(context).socialBlocking.isBlocking(user)
        val isBlocker = user != null && RepositoryManager.instance(context).socialBlockers.isBlocker(user)
        if (isBlocked || isBlocker) {
            visibility = View.GONE
        } else {
            val source = user?.meta?.source
            // The name is required: a source with a logo but no name keeps the whole view hidden.
            if (source?.name != null) {
                visibility = View.VISIBLE
                textSource.text = source.name

                // The logo's id is used as the image id for the OAImage request.
                val sourceImageUrl = source.logo?.id
                if (sourceImageUrl != null) {
                    imageSource.visibility = View.VISIBLE
                    glideRequests.load(OAImage.builder(sourceImageUrl).alpha(true).icon().build())
                        .format(DecodeFormat.PREFER_ARGB_8888)  // ARGB_8888 keeps the logo's alpha channel
                        .into(imageSource)
                } else {
                    imageSource.visibility = View.GONE
                }
                // Click handling is attached only when OPEN_SOURCE applies to this user; otherwise
                // the name and logo do not react to taps through this code.
                if (UserProfileAction.OPEN_SOURCE.isVisibleFor(context, user)) {
                    textSource.setOnClickListener(this)
                    imageSource.setOnClickListener(this)
                }
            } else {
                visibility = View.GONE
            }
        }
    }

    private fun inflateLayout(context: Context) {
        LinearLayout.inflate(context, R.layout.user_profile_source_view, this)
        imageSource = findViewById(R.id.image_source)
        textSource = findViewById(R.id.text_source)
        // Hidden until bound, but left visible in the layout editor.
        if (!isInEditMode) {
            visibility = View.GONE
        }
    }

    /**
     * Shared by the name text and the logo image.
     */
    override fun onClick(v: View) {
        listener?.onActionSelected(UserProfileAction.OPEN_SOURCE)
    }

    override fun setActionListener(listener: UserProfileActionListener?) {
        this.listener = listener
    }
}
