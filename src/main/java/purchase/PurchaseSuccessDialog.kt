/*
 * Builds a plain alert with a title, a message and an OK button. The button's null listener only
 * closes the dialog, and the fragment has no state of its own.
 */
package purchase

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zendelix.navigation.R

/** Thanks the user once a pro purchase went through. */
class PurchaseSuccessDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.purchase_success_title)
            .setMessage(R.string.purchase_success_text)
            .setPositiveButton(R.string.dialog_button_ok, null)
            .create()

    companion object {
        @JvmStatic
        fun newInstance(): PurchaseSuccessDialog = PurchaseSuccessDialog()
    }
}
