package com.zendelix.stubs.signin

import android.content.Context
import android.content.Intent

/**
 * STAND-IN for Google's sign-in service, which is not rebuilt: no Google account is signed in on
 * this machine, and the sign-in screen is an intent that no app here answers. A result handed
 * back to the app (as a test does) carries the account's id token in the extra [EXTRA_ID_TOKEN].
 */
object GoogleSignInStandIn {

    const val ACTION_SIGN_IN = "com.zendelix.stubs.signin.GOOGLE_SIGN_IN"
    const val EXTRA_ID_TOKEN = "id_token"

    /** The id token of an account already signed in on the device: none here. */
    fun lastSignedInIdToken(context: Context): String? = null

    /** The intent that opens the sign-in screen. */
    fun signInIntent(context: Context): Intent = Intent(ACTION_SIGN_IN).setPackage(context.packageName)

    /** The id token in a sign-in screen's result, or null when there is none. */
    fun idTokenFrom(data: Intent?): String? = data?.getStringExtra(EXTRA_ID_TOKEN)?.takeIf { it.isNotBlank() }
}
