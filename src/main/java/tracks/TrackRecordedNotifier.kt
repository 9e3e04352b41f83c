package tracks

import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.Track
import utils.AppSettings

/** Tells that a recorded track was saved: a snackbar on the screen that shows it, naming the track. */
object TrackRecordedNotifier {
    @JvmStatic
    fun showTrackRecordedSnackbar(track: Track, fragment: Fragment) {
        val view = fragment.view ?: return
        val context = fragment.requireContext()
        val text = listOfNotNull(context.getString(R.string.track_saveDialog_title), track.title).joinToString(": ")
        AppSettings.makeSnackbar(context, view, text, false, Snackbar.LENGTH_LONG).show()
    }
}
