/*
 * Layout listener that runs the fragment's updatable once, after the next global layout of the
 * bound layout.
 */
package com.zendelix.showcase.modules

import android.view.ViewTreeObserver
import binding.LayoutBinding

class UpdateOnLayoutListener(
        private val binding: LayoutBinding,
        private val fragment: MidaLorModuleFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // It unregisters first, so later layout passes do not repeat the update.
        binding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
        fragment.updatable?.update()
    }
}
