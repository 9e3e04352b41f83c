package features

import android.content.Context
import com.zendelix.navigation.R

/**
 * Turn-by-turn navigation along a planned route: offered when the app has it switched on and has
 * the track recorder, which runs it. Without it a planned route is followed as a template.
 */
object NavigationFeature {

    @JvmStatic
    fun isEnabled(context: Context): Boolean =
        context.resources.getBoolean(R.bool.navigation__enabled) && context.resources.getBoolean(R.bool.track_recorder__enabled)
}
