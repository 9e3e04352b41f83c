package upsell

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.zendelix.showcase.framework.BaseFragment
import dialogs.AlertDialogData

/**
 * A dialog that offers a feature two ways: the free way (for example by granting a permission) and,
 * where there is one, the way with a paid membership. The listener (the parent or target fragment)
 * hears which button was chosen.
 */
open class PaidDialogFragment : AlertDialogData() {

    enum class Button { FREE, PAID }

    interface Listener {
        fun onDialogButtonClicked(dialogFragment: PaidDialogFragment, button: Button)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getCharSequence(ARG_TITLE))
            .setMessage(args.getCharSequence(ARG_MESSAGE))
            .setPositiveButton(args.getCharSequence(ARG_FREE)) { _, _ -> report(Button.FREE) }
        args.getCharSequence(ARG_PAID)?.let { builder.setNeutralButton(it) { _, _ -> report(Button.PAID) } }
        return builder.create()
    }

    private fun report(button: Button) {
        BaseFragment.findCallback(this, Listener::class.java)?.onDialogButtonClicked(this, button)
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_FREE = "free_button"
        private const val ARG_PAID = "paid_button"

        /** The arguments of a dialog with [free] and, when given, [paid] buttons. */
        @JvmStatic
        fun arguments(title: CharSequence?, message: CharSequence?, free: CharSequence, paid: CharSequence?) = Bundle().apply {
            putCharSequence(ARG_TITLE, title)
            putCharSequence(ARG_MESSAGE, message)
            putCharSequence(ARG_FREE, free)
            putCharSequence(ARG_PAID, paid)
        }
    }
}
