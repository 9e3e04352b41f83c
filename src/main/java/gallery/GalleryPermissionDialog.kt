package gallery

import android.content.Context
import com.zendelix.navigation.R
import upsell.PaidDialogFragment

/**
 * Asks for access to the gallery, so that the photos taken along a recorded track can be offered:
 * its free button grants the permission (the screen requests it).
 */
class GalleryPermissionDialog : PaidDialogFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (arguments == null) {
            arguments = arguments(
                context.getString(R.string.addPhotos), context.getString(R.string.gallery_permission_text),
                context.getString(R.string.gallery_permission_allow), null
            )
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = GalleryPermissionDialog()
    }
}
