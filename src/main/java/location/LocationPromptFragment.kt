package location

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import app.navigation.LoginSource
import com.zendelix.navigation.R
import qf.BaseDialogFragment

/**
 * Asks for the location permission. Once answered (or declined with "not now"), the screen of
 * the login source in the arguments, if any, gets the intent to search the visible map area.
 */
class LocationPromptFragment : BaseDialogFragment() {

    private val permissionRequest = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        finish()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.location_prompt_title)
            .setMessage(R.string.location_prompt_text)
            .setPositiveButton(R.string.location_prompt_allow, null)
            .setNegativeButton(R.string.location_prompt_not_now) { _, _ -> finish() }
            .create()
            .apply {
                // The dialog stays open while the system asks, so the answer reaches this fragment.
                setOnShowListener {
                    getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                        permissionRequest.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                    }
                }
            }

    private fun finish() {
        val loginSource = LoginSource.from(arguments?.getString(ARG_LOGIN_SOURCE))
        if (isAdded) {
            dismissAllowingStateLoss()
        }
        if (loginSource != null && activity != null) {
            val intent = Intent("com.zendelix.showcase.ACTION_TRIGGER_BBOX_SEARCH")
            if (!navigator.selectLoginSource(loginSource, intent)) {
                navigator.openLoginSourceWithIntent(loginSource, intent)
            }
        }
    }

    companion object {
        private const val ARG_LOGIN_SOURCE = "success_target_menu_item_type"

        @JvmStatic
        @JvmOverloads
        fun newInstance(loginSource: LoginSource? = null): LocationPromptFragment =
            LocationPromptFragment().apply {
                arguments = Bundle().apply { putString(ARG_LOGIN_SOURCE, loginSource?.key()) }
            }
    }
}
