package viewmodel

import android.app.Application
import com.zendelix.showcase.settings.LaunchCounter

/** The start-up chain's checks that rest on the launch count. */
object StartupChecks {

    /** The launch from which the app asks for a rating, once. */
    const val RATING_LAUNCH = 5

    const val RATING_KEY = "rating_dialog"

    /** From the fifth launch on, until the rating question was shown. */
    @JvmStatic
    fun shouldAskForRating(application: Application): Boolean {
        val counter = LaunchCounter(application)
        return counter.getLaunchCount() >= RATING_LAUNCH && counter.shouldShow(RATING_KEY)
    }
}
