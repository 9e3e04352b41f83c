package tracking

import android.content.Context
import androidx.preference.PreferenceManager

/** Whether this device sends its position as the user's buddy beacon. */
object BuddyBeaconStatus {

    const val KEY_SENDING = "buddy_beacon_sending"

    @JvmStatic
    fun isEnabled(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SENDING, false)

    @JvmStatic
    fun setEnabled(context: Context, enabled: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_SENDING, enabled).apply()
    }
}
