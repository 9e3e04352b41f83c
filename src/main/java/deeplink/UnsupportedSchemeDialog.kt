package deeplink

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zendelix.navigation.R

/** Tells that a file or content handed to the app (a content: or file: link) is of no kind the app opens. */
class UnsupportedSchemeDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        @Suppress("DEPRECATION")
        val uri = arguments?.getParcelable<Uri>(ARG_URI)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.unsupported_scheme_title)
            .setMessage(getString(R.string.unsupported_scheme_text, uri?.lastPathSegment ?: uri?.toString().orEmpty()))
            .setPositiveButton(R.string.dialog_button_ok, null)
            .create()
    }

    companion object {
        private const val ARG_URI = "uri"

        @JvmStatic
        fun newInstance(uri: Uri): UnsupportedSchemeDialog = UnsupportedSchemeDialog().apply {
            arguments = Bundle().apply { putParcelable(ARG_URI, uri) }
        }
    }
}
