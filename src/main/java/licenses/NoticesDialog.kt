/*
 * Builder stores a raw resource id in the fragment's arguments. onCreateDialog reads that resource
 * whole as text and shows it as the message, so the content is rebuilt when the fragment is
 * re-created.
 */
package licenses

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.annotation.RawRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zendelix.navigation.R

/**
 * The licences of the libraries the app uses: the notices of a raw text resource, one library a
 * paragraph, in a scrolling dialog.
 */
class NoticesDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // notices() must be called before build(), because the default id 0 names no resource and
        // openRawResource would throw.
        val notices = requireArguments().getInt(ARG_NOTICES)
        // use closes the reader once the text is read.
        val text = resources.openRawResource(notices).bufferedReader().use { it.readText() }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.licenses_title)
            .setMessage(text)
            .setPositiveButton(R.string.dialog_button_ok, null)
            .create()
    }

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        @RawRes
        private var notices = 0

        fun notices(@RawRes notices: Int) = apply { this.notices = notices }

        fun build(): NoticesDialog = NoticesDialog().apply { arguments = Bundle().apply { putInt(ARG_NOTICES, notices) } }
    }

    private companion object {
        const val ARG_NOTICES = "notices"
    }
}
