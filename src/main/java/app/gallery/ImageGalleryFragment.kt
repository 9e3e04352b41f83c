/*
 * Packs the images' ids, the full-width flag, the title and the text into the fragment arguments
 * in newInstance, and onCreateView rebuilds the views from those arguments alone. The title and
 * text views are stacked above a horizontally scrolling strip, and each image is loaded by its id.
 * A tap hands the list and the tapped image to the injected listener; openImage is one such
 * handler, opening the full-screen gallery. The arguments must be set through newInstance before
 * the view is created, since requireArguments fails without them.
 */
package app.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.BaseFragment
import gallery.GalleryFragments

/**
 * A strip of images (one image fills the width when [newInstance] asks for it) with an optional
 * title and text; a tapped image goes to the parent's [Listener].
 */
class ImageGalleryFragment : BaseFragment() {

    interface Listener {
        fun onImageClicked(fragment: ImageGalleryFragment, images: List<Image>, image: Image)
    }

    @BaseFragment.InjectField
    var listener: Listener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val args = requireArguments()
        // The images are rebuilt from their ids only, so the listener and the gallery get objects
        // that carry nothing but the id.
        val images = args.getStringArrayList(ARG_IMAGE_IDS).orEmpty().map { Image.builder().id(it).build() }
        val fullWidth = args.getBoolean(ARG_FULL_WIDTH)
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        args.getString(ARG_TITLE)?.let { layout.addView(TextView(context).apply { text = it }) }
        args.getString(ARG_TEXT)?.let { layout.addView(TextView(context).apply { text = it }) }
        val strip = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        // The tile size is 160 dp converted to pixels; at a density of 2.0 that gives 320 px, used
        // as the height of every tile.
        val size = (160 * resources.displayMetrics.density).toInt()
        images.forEach { image ->
            val view = ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                // With no listener injected, a tap does nothing.
                setOnClickListener { listener?.onImageClicked(this@ImageGalleryFragment, images, image) }
            }
            // Full width applies only to a lone image; with fullWidth set and two images, both
            // tiles stay 160 dp wide.
            val width = if (fullWidth && images.size == 1) resources.displayMetrics.widthPixels else size
            strip.addView(view, LinearLayout.LayoutParams(width, size))
            OAGlide.with(this).load(OAImage.builder(image.id).build()).into(view)
        }
        layout.addView(HorizontalScrollView(context).apply { addView(strip) })
        return layout
    }

    companion object {
        private const val ARG_FULL_WIDTH = "full_width"
        private const val ARG_TITLE = "title"
        private const val ARG_TEXT = "text"
        private const val ARG_IMAGE_IDS = "image_ids"

        @JvmStatic
        fun newInstance(fullWidth: Boolean, title: String?, text: String?, images: List<Image>): ImageGalleryFragment =
            ImageGalleryFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_FULL_WIDTH, fullWidth)
                    putString(ARG_TITLE, title)
                    putString(ARG_TEXT, text)
                    // Only the ids go into the Bundle, because the arguments are kept across
                    // fragment recreation while the Image objects are not stored.
                    putStringArrayList(ARG_IMAGE_IDS, ArrayList(images.map { it.id }))
                }
            }

        /** Opens the full screen gallery of [images] at [image] for the [host] of the strip. */
        @JvmStatic
        fun openImage(host: AppFragment, fragment: ImageGalleryFragment, images: List<Image>, image: Image) {
            // indexOf gives -1 for an image that is not in the list, and the coercion turns that
            // into 0, so the gallery opens at its first image.
            host.navigator.openFragment(GalleryFragments.newInstance(images, images.indexOf(image).coerceAtLeast(0)), null)
        }
    }
}
