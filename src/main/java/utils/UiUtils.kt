package utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.StringRes
import dimensions.DimensionUtils

/** Action bars under a map snippet and orientation facts. */
object UiUtils {

    /** A horizontal bar for action buttons and dividers. */
    @JvmStatic
    fun createSnippetActionBar(context: Context): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /** A flat button labelled [text] that shares the bar's width with the others. */
    @JvmStatic
    fun createActionButton(context: Context, @StringRes text: Int): Button =
        Button(context, null, android.R.attr.borderlessButtonStyle).apply {
            setText(text)
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        }

    /** A thin vertical line between two action buttons. */
    @JvmStatic
    fun createSnippetActionDivider(context: Context): View = View(context).apply {
        setBackgroundColor(Color.LTGRAY)
        layoutParams = LinearLayout.LayoutParams(DimensionUtils.dpToPx(context, 1f), DimensionUtils.dpToPx(context, 24f))
    }

    @JvmStatic
    fun isPortrait(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    @JvmStatic
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    @JvmStatic
    fun isInMultiWindow(activity: Activity): Boolean = activity.isInMultiWindowMode

    /** Floating buttons over the map take the map type's colour, except in the dark theme (which has its own). */
    @JvmStatic
    fun shouldTintFab(context: Context): Boolean = !AppSettings.isDarkMode(context)
}
