/*
 * Shows the images passed to newInstance as a sideways-scrolling row of square thumbnails. The
 * image list travels through the fragment arguments under one key and is read back in
 * onCreateView. A tap looks up a Listener among the parent fragments at that moment and hands it
 * the whole list with the tapped image. The parent can then pass these to handleImageClick, which
 * opens the gallery at that image.
 */
package gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.BaseFragment

/**
 * A row of images that scrolls sideways; a tapped image goes to the [Listener] among the parents,
 * which usually opens the gallery at it ([handleImageClick]).
 */
class ImageSliderFragment : BaseFragment() {

    interface Listener {
        fun onChallengeActionSelected(fragment: ImageSliderFragment, images: List<Image>, image: Image)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val images = BundleUtils.getImages(requireArguments(), ARG_IMAGES).orEmpty()
        // Thumbnails are 120 dp squares converted to pixels; at density 2.0 each is 240 by 240 px.
        val size = (120 * resources.displayMetrics.density).toInt()
        val row = LinearLayout(context)
        for (image in images) {
            val view = ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                // The Listener is found when the image is tapped, not when it is created; with no
                // parent implementing it, the tap does nothing.
                setOnClickListener { BaseFragment.findCallback(this@ImageSliderFragment, Listener::class.java)?.onChallengeActionSelected(this@ImageSliderFragment, images, image) }
            }
            row.addView(view, LinearLayout.LayoutParams(size, size))
            // An image without an id keeps an empty square in the row.
            image.id?.let { OAGlide.with(this).load(OAImage.builder(it).build()).into(view) }
        }
        return HorizontalScrollView(context).apply { addView(row) }
    }

    companion object {
        private const val ARG_IMAGES = "images"

        @JvmStatic
        fun newInstance(images: List<Image>) = ImageSliderFragment().apply {
            arguments = BundleUtils.put(Bundle(), ARG_IMAGES, images)
        }

        /** Opens the gallery of [images] at the tapped [image] through [host]'s navigation. */
        @JvmStatic
        fun handleImageClick(host: BaseFragment, fragment: ImageSliderFragment, images: List<Image>, image: Image) {
            // A tap that arrives after the slider has left its host is ignored.
            if (!fragment.isAdded) return
            // indexOf returns -1 when the image is not in the list; coerceAtLeast(0) then opens
            // the gallery at the first image.
            host.navigator.openFragment(GalleryFragments.newInstance(images, images.indexOf(image).coerceAtLeast(0)), null)
        }
    }
}
