/*
 * Builds a horizontally scrolling strip of square icon buttons, one per MapContentOption, and
 * keeps each button's look in step with the option's selected flag in the nearbyData of the
 * application-wide MapContentLiveData. The constructor only creates the inner LinearLayout.
 * Buttons appear once setMapContentOptions is called, and each call rebuilds the strip from
 * scratch. A click toggles the option in the shared data and restyles only that button from the
 * returned flag, so the shared data, not the view, owns the selection state.
 */
package com.zendelix.showcase.framework.views

import android.animation.LayoutTransition
import android.app.Application
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import dimensions.DimensionUtils

import com.bumptech.glide.Priority
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.objects.ooi.MapContentOption

import de.alpstein.alpregio.HochschwarzwaldAndroid.R as AppR

import utils.AppSettings

import app.detail.MapContentLiveData

/**
 * An HorizontalScrollView that hold ImageViews for each Point of Interest option
 *
 */

internal class NearbyFilterBarView(context: Context,
                                   attrs: AttributeSet) : HorizontalScrollView(context, attrs) {

    /* Private */

    private lateinit var linearLayoutContainer: LinearLayout

    /**
     * Runs during construction, so the lateinit container exists before setMapContentOptions can
     * touch it.
     */
    init {
        setupLayout(context, attrs)
    }

    /* Private */

    private fun onOptionClicked(option: MapContentOption, view: View) {
        val liveData = MapContentLiveData.getInstance(context.applicationContext as Application)
        // toggleOption returns the option's new state, which drives the restyle; the rest of the
        // strip is not rebuilt.
        val selected: Boolean = liveData.nearbyData.toggleOption(option)
        styleFilterButton(view as? ImageView, selected)
    }

    private fun styleFilterButton(buttonView: ImageView?, isSelected: Boolean) {
        // A null, for example a clicked view that is not an ImageView, leaves the styling
        // unchanged.
        buttonView ?: return

        // Selected gives a white icon tint over a gray background whose shade follows dark mode;
        // unselected gives a black tint over white.
        if (isSelected) {
            buttonView.clearColorFilter()
            buttonView.setColorFilter(ContextCompat.getColor(context, R.color.oa_white), PorterDuff.Mode.SRC_ATOP)
            if(AppSettings.isDarkMode(context)) {
                buttonView.setBackgroundColor(ContextCompat.getColor(context, AppR.color.oa_gray_9f))
            }
            else {
                buttonView.setBackgroundColor(ContextCompat.getColor(context, AppR.color.oa_gray_27))
            }
        } else {
            buttonView.clearColorFilter()
            buttonView.setColorFilter(ContextCompat.getColor(context, R.color.oa_black), PorterDuff.Mode.SRC_ATOP)
            buttonView.setBackgroundColor(ContextCompat.getColor(context, R.color.oa_white))
        }
    }

    private fun setupLayout(context: Context, attrs: AttributeSet?) {
        val viewContext = context

        // HorizontalScrollView takes a single direct child, so every button and divider goes into
        // this container; LayoutTransition animates their adds and removes.
        linearLayoutContainer = LinearLayout(viewContext).apply {
            layoutTransition = LayoutTransition()
            orientation = LinearLayout.HORIZONTAL
        }

        // WRAP_CONTENT width lets the row grow past the scroll view's width so it can scroll,
        // while the height fills the bar.
        this.addView(linearLayoutContainer, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    /* Public */

    fun setMapContentOptions(mapContentOptions: List<MapContentOption>) {
        // Clears the old buttons and dividers so repeated calls don't append duplicates.
        linearLayoutContainer.removeAllViews()

        // A 1dp divider goes before every button except the first: three options give icon,
        // divider, icon, divider, icon, which is five children.
        mapContentOptions.forEach { option ->
            if (linearLayoutContainer.childCount > 0) {
                val dividerView = View(context)
                dividerView.layoutParams = ViewGroup.LayoutParams(DimensionUtils.dpToPx(dividerView.context, 1f), ViewGroup.LayoutParams.MATCH_PARENT)
                dividerView.setBackgroundColor(ContextCompat.getColor(dividerView.context, AppR.color.oa_gray_27))
                linearLayoutContainer.addView(dividerView)
            }

            val viewContext = context
            val imageView = ImageView(viewContext)
            // The star shows when the option has no category icon URL; otherwise Glide replaces
            // it, showing the badge drawable while loading or on failure.
            imageView.setImageDrawable(ContextCompat.getDrawable(viewContext, AppR.drawable.ic_star_full_40dp))

            option.category?.icon?.url?.let { url ->
                OAGlide.with(viewContext)
                    .load(url)
                    .placeholder(AppR.drawable.ic_badge_default)
                    .error(AppR.drawable.ic_badge_default)
                    .circleCrop()
                    .priority(Priority.LOW)
                    .into(imageView)
            }

            val width: Int = resources.getDimensionPixelSize(AppR.dimen.nearby_filter_button_size)
            val height: Int = resources.getDimensionPixelSize(AppR.dimen.nearby_filter_button_size)

            imageView.layoutParams = LinearLayout.LayoutParams(width, height)

            val liveData = MapContentLiveData.getInstance(context.applicationContext as Application)
            // The initial style comes from the shared selection state, so a rebuilt strip keeps
            // earlier toggles.
            val selected: Boolean = liveData.nearbyData.isOptionSelected(option)
            styleFilterButton(imageView, selected)

            imageView.setOnClickListener { view ->
                onOptionClicked(option, view)
            }

            linearLayoutContainer.addView(imageView)
        }
    }
}
