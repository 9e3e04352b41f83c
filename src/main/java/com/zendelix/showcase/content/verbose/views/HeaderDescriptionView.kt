package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import android.content.res.ColorStateList
import app.comments.ui.DialogConfig
import app.navigation.OoiNavigation
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.BaseFragment
import dimensions.DimensionUtils

/**
 * The header of a detail section: an optional icon, the description and, once a help page is set,
 * an info icon that opens that page.
 */
class HeaderDescriptionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val iconView = ImageView(context)
    private val descriptionView = TextView(context)
    private val helpView = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val iconSize = DimensionUtils.dpToPx(context, 24f)
        iconView.visibility = View.GONE
        helpView.visibility = View.GONE
        helpView.setImageResource(R.drawable.ic_info_blue_gray_24dp)
        addView(iconView, LayoutParams(iconSize, iconSize))
        addView(descriptionView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(helpView, LayoutParams(iconSize, iconSize))
    }

    fun setDescription(description: String) {
        descriptionView.text = description
    }

    /** Top and bottom spacing of 16 dp, each only when asked for. */
    fun setOffsets(hasTopOffset: Boolean, hasBottomOffset: Boolean) {
        val offset = DimensionUtils.dpToPx(context, 16f)
        setPadding(paddingLeft, if (hasTopOffset) offset else 0, paddingRight, if (hasBottomOffset) offset else 0)
    }

    /** Shows [iconId] (none for 0), tinted in the accent colour when [isAccent]. */
    fun setHeaderIcon(iconId: Int, isAccent: Boolean) {
        if (iconId == 0) {
            iconView.visibility = View.GONE
            return
        }
        iconView.setImageResource(iconId)
        iconView.visibility = View.VISIBLE
        ImageViewCompat.setImageTintList(
            iconView,
            if (isAccent) ColorStateList.valueOf(ContextCompat.getColor(context, R.color.customer_colors__group_a)) else null
        )
    }

    /** The info icon opens [page] over [fragment]. */
    fun setHelpPage(fragment: BaseFragment, page: OoiNavigation.HelpPage) {
        helpView.visibility = View.VISIBLE
        helpView.setOnClickListener { OoiNavigation.openPage(fragment, DialogConfig.ContentRightsArgs(page)) }
    }
}
