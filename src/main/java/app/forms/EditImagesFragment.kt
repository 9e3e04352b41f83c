/*
 * Shows a horizontal strip of image thumbnails, led by a camera tile for adding images, and passes
 * every user choice to a host-supplied Listener instead of changing the images itself.
 * ImageAdapter keeps a null entry at position 0 for the add tile. It diffs each list set through
 * setImages against the previous one and refreshes the empty hint after every replacement. Tapping
 * an image opens a four-option dialog whose chosen index comes back through onDialogResult, with
 * the image id as payload; tapping the add tile opens ImagePickerFragment. The adapter must exist
 * in onCreate before images are restored or views are built, and the shown images are saved to and
 * restored from the instance state bundle.
 */
package app.forms

import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import binding.LayoutBinding
import dialogs.AlertDialogBuilder
import images.ImageLoader
import app.list.decor.SnippetBadgeDecoration
import utils.TextViewUtils
import images.ImageUrls
import images.ImageUrls.SharedElementProvider
import dimensions.DimensionUtils
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.framework.BaseFragment
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

internal class EditImagesFragment :
    BaseFragment(),
    AlertDialogBuilder.DialogListener,
    ImagePickerFragment.Listener,
    SharedElementProvider {
    /**
     * Injected by BaseFragment; while it is null, every user action below is dropped without
     * effect.
     */
    @BaseFragment.InjectField
    var listener: Listener? = null

    /**
     * Created in onCreate, so any access before that, including a host calling setImages early,
     * throws.
     */
    private lateinit var adapter: ImageAdapter
    /**
     * Kept so getSharedElements can read the visible children; null until onCreateView runs.
     */
    private var recyclerView: RecyclerView? = null
    private var emptyHintView: TextView? = null
    /**
     * Survives recreation through the "image_uri" key of the saved state bundle.
     */
    private var imageUri: Uri? = null

    /**
     * Callback interface for when images were changed in here.
     */
    interface Listener {
        /**
         * Called when the users wants to add an image from the given `uri`.
         *
         * @param fragment The fragment that initiated the image action
         * @param uri The uri of the image that the user wants to add
         * @param location The resolved gps location of the image, or `null` in
         * case it could not be found
         */
        fun onImageUriAdded(fragment: EditImagesFragment, uri: Uri?, location: Location?)

        /**
         * Called when the users wants to perform an [ImageAction].
         *
         * @param fragment The fragment that initiated the image action
         * @param imageId The id of the image that the action is performed on
         * @param action The action performed on the image
         */
        fun onImageAction(
            fragment: EditImagesFragment?,
            imageId: String?,
            action: ImageAction?
        )

        /**
         * Called when the user wants to view all images in the corresponding
         * activity.
         *
         * @param fragment The fragment that requested this action
         */
        fun onSeeAllRequested(fragment: EditImagesFragment)

        /**
         * Called when images have been selected in the [ImagePickerFragment].
         *
         * @param fragment The fragment that requested this action
         * @param images The list of all [Image]s returned by the
         * [ImagePickerFragment]
         */
        fun onImagesChanged(fragment: EditImagesFragment?, images: List<Image?>?)
    }

    /**
     * Possible image action.
     */
    enum class ImageAction {
        /**
         * onDialogResult maps dialog indices to these values explicitly, so their ordinal order
         * carries no meaning there.
         */
        VIEW, SET_PRIMARY, EDIT, REMOVE
    }

    /* ####################################################################################### */
    /* DIALOG LISTENER */
    /* ####################################################################################### */

    override fun onDialogResult(fragment: AlertDialogBuilder, which: Int) {
        // Dismissed first, so the dialog closes for every tag and every button, including ones no
        // branch below handles.
        fragment.dismiss()

        // Only the image menu dialog is handled here; picker results arrive through the
        // ImagePickerFragment.Listener methods instead.
        if (TAG_UPDATE_IMAGE_DIALOG == fragment.tag) {
            // values is the payload set in showImageMenu, an array holding the tapped image id.
            val ids = fragment.values

            // getOrNull covers a missing or empty payload; with no id, nothing is reported.
            val id = ids?.getOrNull(0)

            if (id != null) {
                // which indexes the options built in showImageMenu: 0 view, 1 title image, 2 edit,
                // 3 remove; any other value does nothing.
                when (which) {
                    0 -> listener?.onImageAction(this, id, ImageAction.VIEW)
                    // Clears the primary flag on every shown image before reporting, so locally no
                    // image is primary until the host sends a new list; the Image objects are
                    // changed in place.
                    1 -> {
                        // Remove primary relation from all images
                        adapter.images.forEach { imageSnippet ->
                            if (imageSnippet.hasRelation(ImageSnippet.Relation.IS_PRIMARY)) {
                                imageSnippet.relations.remove(ImageSnippet.Relation.IS_PRIMARY)
                            }
                        }

                        listener?.onImageAction(
                            this,
                            id,
                            ImageAction.SET_PRIMARY
                        )
                    }

                    2 -> listener?.onImageAction(this, id, ImageAction.EDIT)
                    3 -> listener?.onImageAction(this, id, ImageAction.REMOVE)
                }
            }
        }
    }

    /* ####################################################################################### */
    /* LIFE CYCLE */
    /* ####################################################################################### */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are required even though only header_title is read from them.
        if (arguments == null) {
            throw IllegalArgumentException("Can not be started without images parameter")
        }

        // Must come before the restore below, since setImages writes into this adapter.
        adapter = ImageAdapter()

        if (savedInstanceState != null) {
            // Reads the list saved in onSaveInstanceState under the same key; replaceImages puts
            // the add tile back in front.
            val images = BundleUtils.getImages(savedInstanceState, "images")
            setImages(images)

            val imageUriString = savedInstanceState.getString("image_uri")
            // A missing key leaves imageUri null.
            imageUri = if (imageUriString != null) Uri.parse(imageUriString) else null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding =
            LayoutBinding.inflate(R.layout.fragment_edit_images, inflater, container)

        // Fill texts
        TextViewUtils.setText(binding.findView(R.id.text_title), arguments?.getString("header_title"))

        recyclerView = binding.findView(R.id.recycler_view)
        // with on a nullable view: if the layout has no recycler view, every ?. step is skipped
        // and the adapter stays unattached.
        with(recyclerView) {
            this?.layoutManager = LinearLayoutManager(
                this@EditImagesFragment.context,
                RecyclerView.HORIZONTAL,
                false
            )
            this?.adapter = this@EditImagesFragment.adapter
            this?.addItemDecoration(SnippetBadgeDecoration(requireContext()))
        }
        // The adapter may already hold images restored in onCreate, so the new view is told to
        // bind all of them.
        adapter.notifyDataSetChanged()

        emptyHintView = binding.findView(R.id.text_empty_hint)

        binding.findView<Button>(R.id.button_see_all)?.setOnClickListener {
            listener?.onSeeAllRequested(this@EditImagesFragment)
        }

        // Needed here because replaceImages may have run in onCreate, when emptyHintView was still
        // null and its update did nothing.
        updateEmptyHint()

        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // adapter.images drops the null add tile, so only real images are stored; the restore adds
        // the tile back.
        BundleUtils.put(outState, "images", adapter.images)

        // Written only when set, matching the null check on restore in onCreate.
        imageUri?.let {
            outState.putString("image_uri", it.toString())
        }
    }

    /* ####################################################################################### */
    /* ACTIVITY CALLBACKS */
    /* ####################################################################################### */

    override fun onUriSelected(fragment: ImagePickerFragment, uri: Uri, location: Location?): Boolean {
        // The uri goes straight to the host; the adapter is not touched, so the strip changes only
        // when the host calls setImages.
        listener?.onImageUriAdded(this, uri, location)

        return true
    }

    override fun onImagesSelected(fragment: ImagePickerFragment, images: List<Image>) {
        // Forwarded unchanged, like onUriSelected.
        listener?.onImagesChanged(this, images)
    }

    /**
     * Returns (view, transition name) pairs for the children on screen, or an empty list without a
     * linear layout manager; names come from onBindViewHolder, and the add tile has none, so it is
     * never included.
     */
    override fun getSharedElements(vararg extras: Any?): List<Pair<View, String>> {
        val sharedElements = mutableListOf<Pair<View, String>>()

        // Find all visible transition names in the recycler view

        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager ?: return emptyList()

        // These are adapter positions, so the add tile counts as position 0.
        val firstVisibleChildPosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleChildPosition = layoutManager.findLastVisibleItemPosition()

        for (i in firstVisibleChildPosition..lastVisibleChildPosition) {
            // findViewByPosition yields null for a position with no laid-out view; such positions
            // are skipped.
            layoutManager.findViewByPosition(i)?.also { v ->
                val transitionName = ViewCompat.getTransitionName(v)
                if (transitionName != null) {
                    sharedElements.add(Pair.create(v, transitionName))
                }
            }
        }

        return sharedElements
    }

    /* ####################################################################################### */
    /* PUBLIC */
    /* ####################################################################################### */
    /**
     * Set the list of images this fragment displays.
     *
     * @param images The list of [Image]s to set.
     */
    fun setImages(images: List<Image>) {
        // Usable only after onCreate, because the adapter is created there.
        adapter.replaceImages(images)
    }

    /**
     * Updates the displayed hint depending on whether there are images in the
     * list or not.
     */
    fun updateEmptyHint() {
        // itemCount includes the add tile, so [null] has count 1 and shows the hint, while [null,
        // A] has count 2 and hides it.
        emptyHintView?.visibility = if (adapter.itemCount > 1) View.GONE else View.VISIBLE
    }

    /* ####################################################################################### */
    /* IMAGE ADAPTER */
    /* ####################################################################################### */
    inner class ImageAdapter : RecyclerView.Adapter<ImageViewHolder>() {
        /**
         * Resource id of the theme's selectableItemBackground, resolved on the first image bind
         * and reused for all later binds.
         */
        private var selectableBackground: Int? = null

        /**
         * replaceImages is the only place that rebuilds this list, and it always puts the null add
         * tile at index 0 ahead of the images.
         */
        private val items: MutableList<Image?> = mutableListOf(null) // NULL as the "Add" button
        /**
         * Builds a new list on every read, but the Image objects are the same ones held in items,
         * so in-place changes such as in onDialogResult reach the adapter.
         */
        val images: List<Image>
            get() = items.filterNotNull()

        /**
         * Used both to load thumbnails and to clear the add tile's view of any pending load.
         */
        var glide: GlideRequests = OAGlide.with(this@EditImagesFragment)

        /* ####################################################################################### */
        /* REPLACE CONTENT */
        /* ####################################################################################### */
        /**
         * Set the new list of images to be displayed in the adapter view.
         *
         * @param images The list of [Image]s to set
         */
        fun replaceImages(images: List<Image>) {
            // Copied before clearing so the diff can compare against the previous contents.
            val oldList = items.toMutableList()

            // Remove all except the "add button" (NULL)
            items.clear()
            // Puts the add tile back at index 0, ahead of the images.
            items.add(null)

            // Add images
            items.addAll(images)

            // Only the add tile is left: replacing [null, A] with an empty list gives size 1 and a
            // full rebind instead of a diff.
            if (items.size == 1) {
                // The new list only contains the "add" button
                notifyDataSetChanged()
            } else {
                // Otherwise the diff dispatches finer updates: [null, A] to [null, A, B] reports
                // one insertion at position 2.
                DiffUtil.calculateDiff(ImageDiffCallback(oldList, this)).dispatchUpdatesTo(this)
            }

            // Runs for both branches, so the empty hint follows every replacement.
            onAdapterChanged(this@EditImagesFragment)
        }

        /* ####################################################################################### */
        /* ADAPTER OVERRIDES */
        /* ####################################################################################### */
        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Every item uses one square ImageView built in code, 75 dp on each side with an 8 dp
         * start margin; with a single view type, a holder can be rebound from image to add tile or
         * back.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val barHeight = DimensionUtils.dpToPx(parent.context, 75f)
            val offset = DimensionUtils.dpToPx(parent.context, 8f)

            val imageView = ImageView(parent.context)
            val lp = RecyclerView.LayoutParams(barHeight, barHeight)
            lp.marginStart = offset
            imageView.layoutParams = lp

            return ImageViewHolder(imageView)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            val image = items[position]
            if (image == null) {
                // NULL means "Add"
                glide.clear(holder.imageView)
                // The add tile undoes what an image bind sets, since the holder may last have
                // shown an image: the pending load, the transition name and the foreground.
                ViewCompat.setTransitionName(holder.imageView, null)
                holder.imageView.foreground = null
                holder.imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                holder.imageView.setBackgroundResource(R.drawable.background_selectable_item_gray_border)
                holder.imageView.setImageResource(R.drawable.ic_camera)
                // Opens ImagePickerFragment under TAG_ADD_IMAGE_DIALOG.
                holder.imageView.setOnClickListener { onAddClicked(this@EditImagesFragment, it) }
            } else {
                // Background
                if (selectableBackground == null) {
                    val outValue = TypedValue()
                    holder.imageView.context.theme.resolveAttribute(
                        android.R.attr.selectableItemBackground,
                        outValue,
                        true
                    )
                    selectableBackground = outValue.resourceId
                }

                // Set as the foreground so the selectable drawable draws above the loaded
                // thumbnail.
                holder.imageView.foreground =
                    ContextCompat.getDrawable(holder.imageView.context, selectableBackground ?: 0)

                // Image
                holder.imageView.scaleType = ImageView.ScaleType.CENTER_CROP

                // Named from the image id; getSharedElements collects these names for transitions.
                ViewCompat.setTransitionName(
                    holder.imageView,
                    ImageUrls.build(null, image.id)
                )

                // The placeholder shows until the request started by ImageLoader fills the view.
                ImageLoader.load(glide, image)
                    .placeholder(R.drawable.ic_image_snippet_fg_48dp)
                    .into(holder.imageView)

                // Captures this bind's image, so a recycled holder opens the menu for the image it
                // shows now.
                holder.imageView.setOnClickListener { v: View ->
                    showImageMenu(image, v)
                }
            }
        }

        /* ####################################################################################### */
        /* ACTIONS */
        /* ####################################################################################### */
        private fun showImageMenu(image: Image, view: View) {
            // The order of these entries sets the which indices handled in onDialogResult;
            // reordering them changes which action each option triggers.
            val options = ArrayList<String?>()
            options.add(getString(R.string.view))
            options.add(getString(R.string.titleImage))
            options.add(getString(R.string.edit_image))
            options.add(getString(R.string.image_remove))

            // The image id goes into the dialog and comes back as fragment.values.
            val dialog = AlertDialogBuilder.builder()
                .title(getString(R.string.image))
                .negativeButton(getString(R.string.cancel))
                .items(options.toTypedArray())
                .payload(arrayOf(image.id))
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .build()

            // The tag routes the result to the branch checked in onDialogResult.
            showDialog(dialog, TAG_UPDATE_IMAGE_DIALOG)
        }

        private fun onAddClicked(
            fragment: EditImagesFragment,
            button: View
        ) {
            val dialog = ImagePickerFragment.newInstance()
            fragment.showDialog(dialog, TAG_ADD_IMAGE_DIALOG)
        }

        /* ####################################################################################### */
        /* ACCESSORS */
        /* ####################################################################################### */
        fun getImage(position: Int): Image? {
            // Returns null for position 0, the add tile, and for any position out of range.
            return items.getOrNull(position)
        }

        /* ####################################################################################### */
        /* HELPERS */
        /* ####################################################################################### */
        private inner class ImageDiffCallback(
            private val oldList: List<Image?>,
            private val adapter: ImageAdapter
        ) : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldList.size
            }

            override fun getNewListSize(): Int {
                return adapter.items.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Items match when their Image objects are equal by equals; the two null add tiles
                // always match each other.
                return oldList[oldItemPosition] == adapter.items[newItemPosition]
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Contents match only when the items match and both relations and meta.workflow
                // are equal, so a primary-flag or workflow change rebinds a thumbnail that stays
                // in place.
                return areItemsTheSame(oldItemPosition, newItemPosition) &&
                    (oldList[oldItemPosition]?.relations == adapter.items[newItemPosition]?.relations) &&
                    (oldList[oldItemPosition]?.meta?.workflow == adapter.items[newItemPosition]?.meta?.workflow)
            }
        }
    }

    /* ####################################################################################### */
    /* VIEW HOLDER */
    /* ####################################################################################### */
    class ImageViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    companion object {
        private const val TAG_UPDATE_IMAGE_DIALOG = "update_image_dialog"
        private const val TAG_ADD_IMAGE_DIALOG = "add_image_dialog"

        /**
         * Create a new instance of this fragment with the given parameters.
         *
         * @param headerTitle The title of this fragment
         * @return A fully configured instance of [EditImagesFragment]
         */
        @JvmStatic
        fun newInstance(headerTitle: String?): EditImagesFragment {
            val args = Bundle()
            // A bundle is always attached, even for a null title, so the argument check in
            // onCreate passes.
            args.putString("header_title", headerTitle)

            val fragment = EditImagesFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Called by replaceImages after every change; the hint view is null-checked, so this is
         * harmless before onCreateView.
         */
        private fun onAdapterChanged(fragment: EditImagesFragment) {
            fragment.updateEmptyHint()
        }
    }
}
