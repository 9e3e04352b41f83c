/*
 * Opens a tour's extended elevation profile in a dialog. newInstance puts the content into the
 * arguments; the dialog reads it back as a Tour, shows its title and fills an ElevationProfileView
 * with it.
 */
package elevation

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.navigation.R
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.content.verbose.views.elevationprofile.ElevationProfileView

/** The extended elevation profile of a tour, in a dialog of its own. */
object ElevationProfileFragments {

    @JvmStatic
    fun newInstance(ooi: OoiDetailed): DialogFragment = ElevationProfileDialog().apply {
        arguments = BundleUtils.put(Bundle(), ARG_TOUR, ooi)
    }

    private const val ARG_TOUR = "tour"

    class ElevationProfileDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The argument is read as a string and parsed with the shared mapper. A missing
            // argument, or content that is not a Tour, gives null, which the title and the view
            // then receive.
            val tour = requireArguments().getString(ARG_TOUR)
                ?.let { ObjectMappers.getSharedMapper().readValue(it, object : TypeReference<OoiDetailed>() {}) } as? Tour
            val profile = ElevationProfileView(requireContext()).apply { setData(tour) }
            return AlertDialog.Builder(requireContext())
                .setTitle(tour?.title)
                .setView(profile)
                .setPositiveButton(R.string.basket_selection_close, null)
                .create()
        }
    }
}
