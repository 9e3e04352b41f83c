package transition

import android.view.View
import androidx.core.util.Pair

/** Shared element transitions between the app's screens. */
object SharedElementTransition {

    /** A screen that hands the views (with their transition names) an opened screen takes over. */
    interface SharedElementProvider {
        fun getSharedElements(vararg extras: Any?): List<Pair<View, String>>
    }
}
