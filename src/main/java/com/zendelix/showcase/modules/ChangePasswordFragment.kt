/*
 * Builds a fragment whose arguments hold a reset-password URL for a token and a module title. It
 * then checks URLs passed to shouldOverrideUrl for the changed-password app link. On a match it
 * asks WebLoginFragment to read credentials from the web view. When both username and password
 * arrive, it prepares a community login, requests a community sync, closes the module and moves to
 * the community login source.
 */
package com.zendelix.showcase.modules

import android.net.Uri
import android.os.Bundle
import app.navigation.LoginSource
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import logging.Logger2

class ChangePasswordFragment : ProBenefitsFragment() {

    // Catches the app link opened after the password change and logs the user in again
    override fun shouldOverrideUrl(url: String?): Boolean {
        if (url != null) {
            val uri = Uri.parse(url)
            if (uri != null) {
                val changedPasswordHost = getString(R.string.app_uri_host_changed_password)
                val genericScheme = getString(R.string.app_uri_scheme_generic)
                val appScheme = getString(com.zendelix.navigation.R.string.app__url_scheme)
                // The scheme may be either the generic or the app scheme, and the host must also
                // match, all ignoring case; a URL with the app scheme but another host falls
                // through to false.
                if ((genericScheme.equals(uri.scheme, ignoreCase = true) || appScheme.equals(uri.scheme, ignoreCase = true))
                    && changedPasswordHost.equals(uri.host, ignoreCase = true)) {
                    WebLoginFragment.fetchUsername(
                        webView,
                        false,
                        PasswordLoginCallback()
                    )
                    // True tells the caller this URL was handled here.
                    return true
                }
            }
        }
        return false
    }

    /**
     * An inner class implementing the function type, so the callback can reach the fragment's oax,
     * context and navigator.
     */
    private inner class PasswordLoginCallback : (String?, String?) -> Unit {
        override fun invoke(username: String?, password: String?) {
            if (username != null && password != null) {
                // The login is prepared before the sync is requested and before the module closes.
                oax.community().user().prepareLogin(username, password)
                RepositoryManager.instance(context).requestCommunitySync()
                closeModule()
                // The community screen is opened only when it cannot be selected.
                if (!navigator.navigateToLoginSource(LoginSource.COMMUNITY)) {
                    navigator.openLoginSource(LoginSource.COMMUNITY)
                }
            } else {
                // If either value is null, no login is attempted, but the module still closes.
                Logger2.logError(ChangePasswordFragment::class.java.name, "Failed to extract LoginData")
                closeModule()
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(oax: OAX, token: String): ChangePasswordFragment {
            // Delegates with no title, so the default change-password title is used.
            return createWithPasswordUrl(oax, token)
        }

        @JvmStatic
        fun createWithPasswordUrl(
            oax: OAX,
            token: String,
            title: String? = null
        ): ChangePasswordFragment =
                ChangePasswordFragment().apply {
                    arguments = Bundle().apply {
                        putString(
                            "url",
                            oax.community().user().getResetPasswordUrl(false, token)
                        )
                        putString(
                            "module_title",
                            title ?: oax.context.getString(com.zendelix.navigation.R.string.community_changePassword)
                        )
                    }
                }
    }
}
