package upsell

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.zendelix.navigation.R
import dialogs.AlertDialogData

/**
 * Tells a user without a pro membership that the feature they chose comes with one.
 */
class ProUpsellDialog : AlertDialogData() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.pro_upsell_title)
            .setMessage(R.string.pro_upsell_text)
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        @JvmStatic
        fun newInstance() = ProUpsellDialog()
    }
}
