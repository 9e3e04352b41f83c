package utils

import android.app.Activity
import android.content.Context
import com.zendelix.navigation.R
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import dimensions.DimensionUtils

/** Screen and theme facts the layouts depend on, and the app's snackbar style. */
object AppSettings {

    /** Whether the map's buttons take the tint of the base map (darker over offline maps). */
    @JvmStatic
    fun isTintingEnabled(context: Context): Boolean = context.resources.getBoolean(R.bool.map_buttons_tinting__enabled)

    /** A screen at least 600 dp wide in its narrower direction. */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    /** Side padding that keeps content at most 600 dp wide, centred on wider screens; 0 on narrower ones. */
    @JvmStatic
    fun contentSidePadding(activity: Activity): Int {
        val metrics = activity.resources.displayMetrics
        val maxWidth = (600 * metrics.density).toInt()
        return ((metrics.widthPixels - maxWidth) / 2).coerceAtLeast(0)
    }

    /** A dialog's toolbar: its navigation button (a close arrow) dismisses the dialog. */
    @JvmStatic
    fun setupToolbar(dialog: androidx.fragment.app.DialogFragment, toolbar: androidx.appcompat.widget.Toolbar?) {
        toolbar ?: return
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { dialog.dismiss() }
    }

    /** The activity is held in one orientation rather than following the device. */
    @JvmStatic
    fun isOrientationLocked(activity: Activity): Boolean = activity.requestedOrientation !in setOf(
        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_SENSOR,
        ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, ActivityInfo.SCREEN_ORIENTATION_USER,
        ActivityInfo.SCREEN_ORIENTATION_FULL_USER, ActivityInfo.SCREEN_ORIENTATION_BEHIND,
    )

    /** The window draws the system bars' backgrounds itself (the drawer's header sits under the status bar). */
    @JvmStatic
    fun applyWindowFlags(window: android.view.Window, context: Context) {
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }

    /** The status bar in the darkened app bar colour. */
    @JvmStatic
    fun applyWindowColors(window: android.view.Window, context: Context) {
        window.statusBarColor = ColorFormatter.darken(ContextCompat.getColor(context, com.zendelix.navigation.R.color.customer_colors__app_bar))
    }

    /** The bottom bar's colours are the app builder's generated ones (bool customer_colors__appbuilder_generated). */
    @JvmStatic
    fun hasGeneratedCustomerColors(context: Context): Boolean =
        context.resources.getBoolean(com.zendelix.navigation.R.bool.customer_colors__appbuilder_generated)

    /** Colours the item's icon and title. */
    @JvmStatic
    fun tintMenuItem(context: Context, item: MenuItem?, @ColorRes color: Int) {
        item ?: return
        val value = ContextCompat.getColor(context, color)
        item.icon?.mutate()?.setTint(value)
        item.title = SpannableString(item.title ?: "").apply { setSpan(ForegroundColorSpan(value), 0, length, 0) }
    }

    /** The screen width in pixels. */
    @JvmStatic
    fun getWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** The night (dark) theme is in use. */
    @JvmStatic
    fun isDarkMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /** A snackbar for [message]; [showProgress] adds a spinning indicator at its end. */
    @JvmStatic
    fun makeSnackbar(context: Context, view: View, message: CharSequence, showProgress: Boolean, duration: Int): Snackbar {
        val snackbar = Snackbar.make(view, message, duration)
        if (showProgress) {
            val size = DimensionUtils.dpToPx(context, 24f)
            (snackbar.view as? FrameLayout)?.addView(
                ProgressBar(context),
                FrameLayout.LayoutParams(size, size, Gravity.END or Gravity.CENTER_VERTICAL),
            )
        }
        return snackbar
    }

    @JvmStatic
    fun styleSnackbar(snackbar: Snackbar, @ColorRes textColor: Int, @ColorRes actionColor: Int) {
        val context = snackbar.context
        snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            ?.setTextColor(ContextCompat.getColor(context, textColor))
        snackbar.setActionTextColor(ContextCompat.getColor(context, actionColor))
    }

    /** Elevation in dp. */
    @JvmStatic
    fun setElevation(view: View?, elevation: Int) {
        view ?: return
        view.elevation = DimensionUtils.dpToPxFloat(view.context, elevation.toFloat())
    }

    /** The look of content pictures: cropped to fill their frame. */
    @JvmStatic
    fun applyImageStyle(image: android.widget.ImageView?) {
        image?.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
    }
}
