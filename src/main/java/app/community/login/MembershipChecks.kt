package app.community.login

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import com.zendelix.stubs.signin.GoogleSignInStandIn

/**
 * The native single sign-on: asks Google's sign-in (the stand-in) for the account's id token.
 * The pair of provider and token starts the platform's single sign-on login.
 */
object MembershipChecks {

    const val REQUEST_CODE_GOOGLE_SIGN_IN = 9001

    /**
     * The token of an account already signed in; otherwise the sign-in screen is started for
     * [fragment] and null is returned ([parseSignInResult] reads its result).
     */
    @JvmStatic
    fun googleSignIn(fragment: Fragment): Pair<SingleSignOnProvider, String>? {
        GoogleSignInStandIn.lastSignedInIdToken(fragment.requireContext())?.let {
            return Pair(SingleSignOnProvider.GOOGLE, it)
        }
        try {
            @Suppress("DEPRECATION")
            fragment.startActivityForResult(GoogleSignInStandIn.signInIntent(fragment.requireContext()), REQUEST_CODE_GOOGLE_SIGN_IN)
        } catch (e: ActivityNotFoundException) {
            // No sign-in screen on this device: nothing is signed in.
        }
        return null
    }

    /** The provider and id token of a finished sign-in screen; null for other results. */
    @JvmStatic
    fun parseSignInResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?): Pair<SingleSignOnProvider, String>? {
        if (requestCode != REQUEST_CODE_GOOGLE_SIGN_IN || resultCode != Activity.RESULT_OK) {
            return null
        }
        return GoogleSignInStandIn.idTokenFrom(data)?.let { Pair(SingleSignOnProvider.GOOGLE, it) }
    }
}
