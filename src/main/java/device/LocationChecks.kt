/*
 * Tells whether location is switched on in the device settings. A missing location service counts
 * as off, so callers get false rather than null.
 */
package device

import android.content.Context
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

/** The device's location setting. */
object LocationChecks {

    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean =
        ContextCompat.getSystemService(context, LocationManager::class.java)?.let { LocationManagerCompat.isLocationEnabled(it) } ?: false
}
