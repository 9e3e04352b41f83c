/*
 * Pages a gallery's images from memory. The images serve as the contents of the fixed-contents
 * base. When the source is parcelled, they travel inside a bundle under a single key.
 */
package datasource

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.utils.BundleUtils

/** A list of images (a content's gallery), as they are. */
class ImageListDataSource : FixedContentsSource {

    private val images: List<Image>

    constructor(images: List<Image>) : super() {
        this.images = images
    }

    private constructor(inParcel: Parcel) : super(inParcel) {
        // A null bundle, or a null image list, gives an empty list instead of failing.
        images = inParcel.readBundle(ImageListDataSource::class.java.classLoader)?.let { BundleUtils.getImages(it, KEY_IMAGES) }.orEmpty()
    }

    override val contents: List<OoiSnippet> get() = images

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Mirrors the private constructor: the superclass fields come first, then this one bundle.
        dest.writeBundle(BundleUtils.put(Bundle(), KEY_IMAGES, images))
    }

    companion object {
        private const val KEY_IMAGES = "images"

        @JvmField
        val CREATOR: Parcelable.Creator<ImageListDataSource> = object : Parcelable.Creator<ImageListDataSource> {
            override fun createFromParcel(source: Parcel): ImageListDataSource {
                // The leading int is discarded, so the constructor reads fields in the order they
                // were written.
                source.readInt()
                return ImageListDataSource(source)
            }

            override fun newArray(size: Int): Array<ImageListDataSource?> = arrayOfNulls(size)
        }
    }
}
