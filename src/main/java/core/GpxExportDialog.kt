/*
 * Shows a bare progress dialog while a GPX view model exports one content, then reports the
 * outcome to a parent listener. newInstance packs the content's id, type and title into the
 * arguments. onCreate reads them back and starts the export. It observes the result with the
 * dialog as lifecycle owner, so no callback arrives after the dialog is destroyed.
 */
package core

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.GpxViewModel
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.BaseFragment
import java.io.File

/**
 * Writes a content's route into a GPX file while it shows a progress dialog, then hands the file
 * (null when the export failed) to the [Listener] among its parents and closes.
 */
class GpxExportDialog : DialogFragment() {

    interface Listener {
        fun onGpxFileReady(dialog: GpxExportDialog, gpxFile: File?)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setView(ProgressBar(requireContext())).create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // Without an id nothing can be exported, so creation fails at once. A missing or
        // non-OoiType type falls back to TOUR, and the title may be null.
        val id = args.getString(ARG_ID) ?: throw IllegalArgumentException("Must not be started without an ooi id")
        val type = args.getSerializable(ARG_TYPE) as? OoiType ?: OoiType.TOUR
        ViewModelProvider(this).get(GpxViewModel::class.java).exportGpx(id, type, args.getString(ARG_TITLE)).observe(this) { export ->
            BaseFragment.findCallback(this, Listener::class.java)?.onGpxFileReady(this, export?.file)
            // Closes after the first result. The state-loss variant does not throw when the host
            // has already saved its state.
            dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val ARG_ID = "ooi_id"
        private const val ARG_TYPE = "ooi_type"
        private const val ARG_TITLE = "ooi_title"

        @JvmStatic
        fun newInstance(ooi: OoiDetailed) = GpxExportDialog().apply {
            arguments = Bundle().apply {
                putString(ARG_ID, ooi.id)
                putSerializable(ARG_TYPE, ooi.type)
                putString(ARG_TITLE, ooi.title)
            }
        }
    }
}
