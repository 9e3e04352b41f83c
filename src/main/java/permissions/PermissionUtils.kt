package permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * The camera and location permissions a screen needs: asking checks them and requests the missing
 * one; the request's answer comes back through the fragment's onRequestPermissionsResult.
 */
object PermissionUtils {

    const val REQUEST_CAMERA = 41
    const val REQUEST_LOCATION = 42

    /** True when granted; else the permission is requested. */
    @JvmStatic
    fun hasCameraPermission(fragment: Fragment): Boolean =
        hasOrRequest(fragment, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)

    @JvmStatic
    fun hasLocationPermission(fragment: Fragment): Boolean =
        hasOrRequest(fragment, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)

    /** True when this answer granted the camera; a refusal shows [deniedText]. */
    @JvmStatic
    fun onCameraPermissionResult(context: Context, requestCode: Int, permissions: Array<out String>, grantResults: IntArray,
                                 @StringRes deniedText: Int): Boolean {
        if (requestCode != REQUEST_CAMERA) return false
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (!granted) {
            Toast.makeText(context, deniedText, Toast.LENGTH_LONG).show()
        }
        return granted
    }

    /** True when this answer granted the location. */
    @JvmStatic
    fun onLocationPermissionResult(context: Context, requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean =
        requestCode == REQUEST_LOCATION && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    private fun hasOrRequest(fragment: Fragment, permissions: Array<String>, requestCode: Int): Boolean {
        val context = fragment.context ?: return false
        if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            return true
        }
        @Suppress("DEPRECATION")
        fragment.requestPermissions(permissions, requestCode)
        return false
    }
}
