package app.config

import android.content.Context
import com.zendelix.navigation.R

/** The app's configurable features, read from its resources. */
object ConfigUtils {

    /** Whether positions are converted to further coordinate systems and looked up as addresses. */
    @JvmStatic
    fun isFeatureEnabled(context: Context): Boolean = context.resources.getBoolean(R.bool.location_conversion__enabled)
}
