/*
 * Builds the dialog around an expanded OoiElevationProfileView. The content travels in the
 * arguments as a string: newInstance writes it with BundleUtils.put, and onCreateDialog reads it
 * back with the shared ObjectMapper. The view is then bound with an OAX client, the Glide loader
 * of this fragment and a formatter. The title is stored as a separate argument.
 */
package profile

import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.content.verbose.views.elevationprofile.OoiElevationProfileView
import formatting.OoiFormatter

/** A content's elevation profile, large, in a dialog. */
class OoiElevationProfileFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val profile = OoiElevationProfileView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setExpanded(true)
        }
        // Without the argument the view stays unbound, while the dialog still shows with its
        // title.
        requireArguments().getString(ARG_OOI)?.let { ObjectMappers.getSharedMapper().readValue(it, OoiDetailed::class.java) }?.let { ooi ->
            profile.bind(OAX(context), OAGlide.with(this), OoiFormatter.create(context), ooi)
        }
        // The OK button has no listener, so it only closes the dialog.
        return AlertDialog.Builder(context)
            .setTitle(requireArguments().getString(ARG_TITLE))
            .setView(profile)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        private const val ARG_OOI = "ooi"
        private const val ARG_TITLE = "title"

        @JvmStatic
        fun newInstance(ooi: OoiDetailed): OoiElevationProfileFragment =
            OoiElevationProfileFragment().apply {
                arguments = Bundle().apply {
                    BundleUtils.put(this, ARG_OOI, ooi)
                    // Kept apart from the content, so that the dialog title is read without
                    // parsing the content.
                    putString(ARG_TITLE, ooi.title)
                }
            }
    }
}
