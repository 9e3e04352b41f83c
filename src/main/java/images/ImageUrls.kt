package images

import android.view.View
import androidx.core.util.Pair

/** Shared-element transition names for images, so that the same image is matched across screens. */
object ImageUrls {

    /** The transition name of image [imageId], optionally scoped by [scope]. */
    @JvmStatic
    fun build(scope: String?, imageId: String?): String =
        "image:" + (scope?.let { "$it/" } ?: "") + (imageId ?: "")

    /** Screens and views that take part in a shared-element transition. */
    interface SharedElementProvider {
        fun getSharedElements(vararg extras: Any?): List<Pair<View, String>>
    }
}
