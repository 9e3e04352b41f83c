/*
 * Shows the viewed user's about-me text on their profile. The text is hidden when either user
 * blocks the other, and also when no about-me text exists.
 */
package com.zendelix.showcase.community.userprofile.views

import android.content.Context
import android.util.AttributeSet
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.content.DescriptionTextView
import formatting.OoiFormatter
import app.userprofile.actions.UserProfileHeaderBinder

/**
 * Shows user's about me description as a header.
 */
class UserProfileAboutMeDescriptionTextView(
    context: Context?,
    attrs: AttributeSet?,
) : DescriptionTextView(context, attrs), UserProfileHeaderBinder {

    override fun bindHeader(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, user: User?) {
        val isBlocking = user != null && RepositoryManager.instance(context).socialBlocking.isBlocking(user)
        val isBlocker = user != null && RepositoryManager.instance(context).socialBlockers.isBlocker(user)
        // Blocking in either direction hides the text, even if the user has one.
        if (isBlocking || isBlocker) {
            visibility = GONE
        } else {
            // A missing texts object or about-me value both give null here, which hides the view.
            val aboutMeDescription = user?.texts?.aboutMe
            if (aboutMeDescription != null) {
                visibility = VISIBLE
                text = aboutMeDescription
            } else {
                visibility = GONE
            }
        }
    }
}
