package routing

import android.content.Context
import com.zendelix.navigation.R

/** Whether this app offers turn-by-turn navigation along routes. */
object NavigationSupport {

    @JvmStatic
    fun isSupported(context: Context): Boolean = context.resources.getBoolean(R.bool.navigation__enabled)
}
