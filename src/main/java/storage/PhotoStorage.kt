package storage

import android.os.Environment
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.zendelix.navigation.R
import java.io.File

/**
 * Where the photos the user takes are kept: the app's pictures folder on the device's storage
 * while the setting "save images to storage" is on, else the app's own image cache.
 */
object PhotoStorage {

    /** The folder of the photos; [create] makes it when missing. Null when the device's storage is not available. */
    @JvmStatic
    fun getDirectory(fragment: Fragment, create: Boolean): File? {
        val context = fragment.requireContext()
        val toStorage = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(context.getString(R.string.preference_key_app_general_save_images_to_storage), false)
        val directory = if (toStorage) context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) else File(context.cacheDir, "images")
        if (create) directory?.mkdirs()
        return directory
    }
}
