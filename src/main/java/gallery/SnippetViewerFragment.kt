/*
 * Stacks map snippet images vertically, each followed by its title, inside a scroll view.
 * newInstance stores the count, then each snippet under "image_" plus its index. onCreateView
 * reads the same keys back in order.
 */
package gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.AppFragment

/** The images of map snippets, each with its title, one below the other. */
class SnippetViewerFragment : AppFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val args = requireArguments()
        // Any missing or unreadable entry is skipped, so the list can hold fewer images than the
        // count.
        for (index in 0 until args.getInt(ARG_COUNT)) {
            val image = BundleUtils.getOoiSnippet(args, ARG_IMAGE + index) ?: continue
            // With adjustViewBounds, the view's height follows the loaded picture's aspect ratio.
            val imageView = ImageView(context).apply { adjustViewBounds = true }
            list.addView(imageView)
            list.addView(TextView(context).apply { text = image.title })
            OAGlide.with(this).load(OAImage.builder(image.id).build()).into(imageView)
        }
        return ScrollView(context).apply { addView(list) }
    }

    companion object {
        private const val ARG_COUNT = "image_count"
        private const val ARG_IMAGE = "image_"

        @JvmStatic
        fun newInstance(images: List<ImageSnippet>): SnippetViewerFragment =
            SnippetViewerFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COUNT, images.size)
                    // The index in each key must match the loop in onCreateView that reads it
                    // back.
                    images.forEachIndexed { index, image -> BundleUtils.put(this, ARG_IMAGE + index, image as OoiSnippet) }
                }
            }
    }
}
