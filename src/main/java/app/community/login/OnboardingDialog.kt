package app.community.login

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.zendelix.navigation.R

/** The short introduction to the community shown over the registration dialog. */
class OnboardingDialog(private val context: Context) {

    /** Shows the introduction; a [cancelable] one also closes with back or a touch outside. */
    fun show(cancelable: Boolean) {
        AlertDialog.Builder(context)
            .setTitle(R.string.community_onboarding_title)
            .setMessage(R.string.community_onboarding_text)
            .setPositiveButton(android.R.string.ok, null)
            .setCancelable(cancelable)
            .show()
    }
}
