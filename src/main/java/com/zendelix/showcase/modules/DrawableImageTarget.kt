package com.zendelix.showcase.modules

import android.graphics.drawable.Drawable
import android.widget.ImageView
import n5.i_2
import o5.d_2

class DrawableImageTarget(private val imageView: ImageView) : i_2<Drawable>() {

    /**
     * Sets the loaded drawable directly; the transition argument is ignored.
     */
    override fun i(resource: Drawable, transition: d_2<in Drawable>?) {
        imageView.setImageDrawable(resource)
    }
}
