/*
 * Glide target that puts each loaded drawable directly into the wrapped ImageView.
 */
package com.zendelix.showcase.modules

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

@Suppress("DEPRECATION")
class DrawableImageTarget(private val imageView: ImageView) : SimpleTarget<Drawable>() {

    /**
     * The transition is ignored, so the image appears without any animation.
     */
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        imageView.setImageDrawable(resource)
    }
}
