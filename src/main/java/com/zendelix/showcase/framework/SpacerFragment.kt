/*
 * Builds one FrameLayout whose height and top margin come from the Spacing in its arguments,
 * converted from dp to pixels. When the Spacing asks for a divider, a line is centred vertically
 * inside the gap, inset by the start and end margins. Without a Spacing argument, the builder
 * defaults apply: 16 dp high, no divider and no margins.
 */
package com.zendelix.showcase.framework

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import dimensions.DimensionUtils

/** A section that is only a gap (and a divider line), as its [Spacing] says. */
class SpacerFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val spacing = requireArguments().getParcelable<Spacing>(ARG_SPACING) ?: Spacing.builder().build()
        // Every Spacing value is in dp, so each one passes through here before it reaches a layout
        // parameter.
        fun px(dp: Int) = DimensionUtils.dpToPx(context, dp.toFloat())
        val gap = FrameLayout(context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(spacing.height)).apply { topMargin = px(spacing.marginTop) }
        }
        if (spacing.divider) {
            gap.addView(View(context).apply { setBackgroundColor(0x1F000000) },
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(1), Gravity.CENTER_VERTICAL).apply {
                    marginStart = px(spacing.marginStart)
                    marginEnd = px(spacing.marginEnd)
                })
        }
        return gap
    }

    companion object {
        private const val ARG_SPACING = "spacing"

        @JvmStatic
        fun newInstance(spacing: Spacing) = SpacerFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_SPACING, spacing) }
        }
    }
}
