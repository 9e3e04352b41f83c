package dimensions

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import kotlin.math.roundToInt

/** Conversions between dp and pixels, and the heights of the system bars. */
object DimensionUtils {

    @JvmStatic
    fun dpToPxFloat(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = dpToPxFloat(context, dp).roundToInt()

    @JvmStatic
    fun pxToDp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density).roundToInt()

    @JvmStatic
    fun screenWidthDp(activity: Activity?): Int = activity?.resources?.configuration?.screenWidthDp ?: 0

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int = systemDimension(context, "status_bar_height")

    /** The height of the app's bottom bar (Material's bottom navigation height). */
    @JvmStatic
    fun getBottomBarHeight(context: Context): Int =
        context.resources.getDimensionPixelSize(com.zendelix.navigation.R.dimen.design_bottom_navigation_height)

    /** The height of a screen's search bar (56 dp). */
    @JvmStatic
    fun getSearchBarHeight(context: Context): Int = dpToPx(context, 56f)

    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int = systemDimension(context, "navigation_bar_height")

    private fun systemDimension(context: Context, name: String): Int {
        val id = context.resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
