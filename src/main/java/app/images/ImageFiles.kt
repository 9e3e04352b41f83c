package app.images

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

/**
 * The files behind the images that the user adds: copies in the app's cache, camera photos, and
 * the media scan that shows a new photo in the gallery.
 */
object ImageFiles {

    private const val IMAGE_DIRECTORY = "images"

    private fun imageDirectory(context: Context) = File(context.cacheDir, IMAGE_DIRECTORY).apply { mkdirs() }

    /** The cache file that a picked file named [fileName] is copied to; null without a name. */
    @JvmStatic
    fun copyToCache(fragment: Fragment, fileName: String?): Uri? {
        if (fileName.isNullOrBlank()) return null
        return Uri.fromFile(File(imageDirectory(fragment.requireContext()), fileName))
    }

    /** A new file for a camera photo, named by the time it is taken. */
    @JvmStatic
    fun createImageUri(fragment: Fragment): Uri = FileProvider.getUriForFile(fragment.requireContext(),
        fragment.requireContext().packageName + ".fileprovider", File(imageDirectory(fragment.requireContext()), "IMG_${System.currentTimeMillis()}.jpg"))

    /** Starts the camera, which writes its photo to [uri]; the result arrives under [requestCode]. */
    @JvmStatic
    fun takePicture(fragment: Fragment, uri: Uri, requestCode: Int) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, requestCode)
    }

    /** Lets the media scanner add the photo at [uri] to the gallery. */
    @JvmStatic
    fun notifyGallery(context: Context, uri: Uri) {
        @Suppress("DEPRECATION")
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
    }
}
