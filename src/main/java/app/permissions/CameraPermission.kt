package app.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * The camera permission that taking a photo needs.
 */
object CameraPermission {

    const val REQUEST_CODE = 31

    /** True when the camera may be used; otherwise asks for it, answered under [REQUEST_CODE]. */
    @JvmStatic
    fun hasCameraPermission(fragment: Fragment): Boolean {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        @Suppress("DEPRECATION")
        fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE)
        return false
    }

    /**
     * True when the result answers the camera request. A refusal shows [deniedMessage].
     */
    @JvmStatic
    fun handleRequestResult(context: Context, requestCode: Int, permissions: Array<out String>, grantResults: IntArray, @StringRes deniedMessage: Int): Boolean {
        if (requestCode != REQUEST_CODE) {
            return false
        }
        val index = permissions.indexOf(Manifest.permission.CAMERA)
        if (grantResults.getOrNull(index) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show()
        }
        return true
    }
}
