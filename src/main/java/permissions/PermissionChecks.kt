package permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * The runtime permissions that screens check before they use a device feature.
 */
object PermissionChecks {

    /** The request code of the gallery permission (answered in the fragment's onRequestPermissionsResult). */
    const val REQUEST_GALLERY = 13

    /** Read access to the shared storage, as the screens' permission results check it. */
    private const val galleryPermission = Manifest.permission.READ_EXTERNAL_STORAGE

    @JvmStatic
    fun hasGalleryPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, galleryPermission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun requestGalleryPermission(fragment: Fragment) {
        @Suppress("DEPRECATION")
        fragment.requestPermissions(arrayOf(galleryPermission), REQUEST_GALLERY)
    }
}
