/*
 * Takes a drawable that Glide has loaded and sets it as the icon of the wrapped ChipView, at a
 * size of 24 dp converted to pixels.
 */
package com.zendelix.showcase.community.userprofile.views

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.zendelix.showcase.framework.views.ChipView
import dimensions.DimensionUtils

/**
 * Sets the loaded icon of a favorite sport on the [ChipView].
 */
internal class ChipIconTarget(private val chip: ChipView) : SimpleTarget<Drawable>() {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // The dp value is converted with the chip's own context, so the icon keeps the same
        // physical size at any screen density.
        val dim = DimensionUtils.dpToPx(chip.context, 24f)
        chip.setIcon(resource, dim)
    }
}
