package app.feed.views

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

// Shows the loaded action icon at the start of the feed item's action text
internal class ActionIconTarget(
    size: Int,
    private val feedItemView: FeedItemView
) : SimpleTarget<Drawable>(size, size) {
    /**
     * Replaces all compound drawables on actionText, putting the icon in the left slot and
     * clearing the others.
     */
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        feedItemView.actionText?.setCompoundDrawablesWithIntrinsicBounds(
            resource,
            null,
            null,
            null
        )
    }
}
