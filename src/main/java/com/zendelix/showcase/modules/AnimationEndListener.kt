/*
 * Animator listener that, when an animation ends, hides the fragment's tools card unless it was
 * built with keepVisible set; the start, repeat and cancel callbacks do nothing.
 */
package com.zendelix.showcase.modules

import android.animation.Animator
import android.view.View

class AnimationEndListener(
        private val keepVisible: Boolean,
        private val fragment: MidaLorModuleFragment
) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        if (!keepVisible) {
            // If the fragment has no tools card, nothing happens.
            fragment.toolsCard?.let {
                it.visibility = View.GONE
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}
}
