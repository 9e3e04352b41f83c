package imageloading

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/** The app's transition for images that Glide loads: a cross-fade from the placeholder. */
object GlideTransitions {

    @JvmStatic
    fun defaultTransition(): DrawableTransitionOptions = DrawableTransitionOptions.withCrossFade()
}
