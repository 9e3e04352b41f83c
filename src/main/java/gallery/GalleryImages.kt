package gallery

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.Fragment

/**
 * The photos of the device's gallery: those taken in a time window, and one by its file name.
 */
object GalleryImages {

    private val IMAGES: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    /** The photos taken between [fromMillis] and [toMillis], oldest first. */
    @JvmStatic
    fun findImages(context: Context, fromMillis: Long, toMillis: Long): List<Uri> =
        query(context, "${MediaStore.Images.Media.DATE_TAKEN} BETWEEN ? AND ?", arrayOf(fromMillis.toString(), toMillis.toString()))

    /** The gallery photo with the file name [name], if any. */
    @JvmStatic
    fun findImage(fragment: Fragment, name: String): Uri? =
        query(fragment.requireContext(), "${MediaStore.Images.Media.DISPLAY_NAME} = ?", arrayOf(name)).firstOrNull()

    private fun query(context: Context, selection: String, args: Array<String>): List<Uri> =
        context.contentResolver.query(IMAGES, arrayOf(MediaStore.Images.Media._ID), selection, args,
            "${MediaStore.Images.Media.DATE_TAKEN} ASC")?.use { cursor ->
            val ids = mutableListOf<Uri>()
            while (cursor.moveToNext()) ids.add(ContentUris.withAppendedId(IMAGES, cursor.getLong(0)))
            ids
        }.orEmpty()
}
