/*
 * Shows a dialog that lists image sources and passes the tapped choice to a listener. The camera
 * is offered only when the device reports any camera feature, and cancelling calls nothing.
 */
package app.images

import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.BaseFragment
import dialogs.AlertDialogData

/**
 * Asks where an image comes from: the camera (where the device has one) or the gallery. The
 * [Listener] (the parent or target fragment) gets the choice.
 */
class ImageSourceDialog : AlertDialogData() {

    interface Listener {
        fun onCameraOptionSelected(fragment: ImageSourceDialog)
        fun onGalleryOptionSelected(fragment: ImageSourceDialog)
        fun onImageIdsSelected(fragment: ImageSourceDialog, ids: List<String>)
    }

    /**
     * Set through the base fragment's injection annotation; while it is null, tapping an option
     * does nothing.
     */
    @BaseFragment.InjectField
    private var listener: Listener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val hasCamera = requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
        // Each option pairs its label with its action, and listOfNotNull drops the camera entry
        // when there is no camera. The gallery is then at index 0 or 1, so the tapped item's index
        // maps straight into this list.
        val options = listOfNotNull(
            if (hasCamera) getString(R.string.image_source_camera) to { listener?.onCameraOptionSelected(this) } else null,
            getString(R.string.image_source_gallery) to { listener?.onGalleryOptionSelected(this) },
        )
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.image)
            .setItems(options.map { it.first }.toTypedArray()) { _, which -> options[which].second() }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        private const val ARG_OWN_IMAGES = "own_images"

        @JvmStatic
        fun newInstance(ownImages: Boolean = true) = ImageSourceDialog().apply {
            arguments = Bundle().apply { putBoolean(ARG_OWN_IMAGES, ownImages) }
        }
    }
}
