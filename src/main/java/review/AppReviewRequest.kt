package review

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.BaseFragment
import dialogs.AlertDialogData

/**
 * Asks the user to rate the app in its store: rating opens the app's store page.
 * Its closing reaches the host's dismiss listener like any of the app's dialogs.
 */
class AppReviewRequest : AlertDialogData() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.app_review_title)
            .setMessage(R.string.app_review_text)
            .setPositiveButton(R.string.app_review_rate) { _, _ -> openStorePage() }
            .setNegativeButton(R.string.app_review_later, null)
            .create()

    private fun openStorePage() {
        val context = context ?: return
        val page = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        try {
            context.startActivity(page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // No store on the device: nothing to open.
        }
    }

    companion object {
        @JvmStatic
        fun show(fragment: Fragment, tag: String) = BaseFragment.showIn(fragment, AppReviewRequest(), tag)
    }
}
