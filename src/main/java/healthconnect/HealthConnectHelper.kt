package healthconnect

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import android.content.pm.PackageManager

/**
 * STAND-IN for the Health Connect permissions (the Health Connect client can't be had here): the
 * write permission for exercise sessions is asked for as a runtime permission, the answer goes to
 * the caller's callback.
 */
class HealthConnectHelper {

    private var launcher: ActivityResultLauncher<Array<String>>? = null
    private var pending: ((Boolean) -> Unit)? = null

    /** Registers the permission request; must run before the fragment is started. */
    fun register(fragment: Fragment) {
        launcher = fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            pending?.invoke(result.isNotEmpty() && result.values.all { it })
            pending = null
        }
    }

    fun requestPermissions(fragment: Fragment, callback: (Boolean) -> Unit) {
        if (hasPermissions(fragment.requireContext())) {
            callback(true)
            return
        }
        pending = callback
        launcher?.launch(PERMISSIONS)
    }

    companion object {
        private val PERMISSIONS = arrayOf("android.permission.health.WRITE_EXERCISE", "android.permission.health.WRITE_EXERCISE_ROUTE")

        @JvmStatic
        fun hasPermissions(context: Context): Boolean =
            PERMISSIONS.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }
}
