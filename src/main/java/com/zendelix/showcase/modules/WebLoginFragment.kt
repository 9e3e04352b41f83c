/*
 * Hosts the community sign-in, registration and single sign-on web pages in a web view and turns
 * the app-scheme links those pages open into native navigation. The companion factories put the
 * page URL and options into the arguments bundle, and instances read them back later: url,
 * module_title, success and failure targets, wait_for_profile_sync and is_facebook_login. When a
 * page opens an app-scheme link, shouldOverrideUrl picks a handler by host. The handlers read
 * credentials or the SSO provider and token out of the page through chained evaluateJavascript
 * calls, clear cookies, then validate and navigate. A JavaScript bridge named WebLogin carries
 * page back-button clicks and title changes into the fragment, and native Google sign-in results
 * come back through onActivityResult to startSsoLogin.
 */
package com.zendelix.showcase.modules

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import app.ui.ActivationFragment
import com.zendelix.sdk.JavaResult
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import com.zendelix.showcase.AnalyticsFacade
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import logging.Logger2
import org.json.JSONTokener
import app.navigation.LoginSource
import app.community.login.LoginFragment
import app.community.login.LoginDialogFragment
import app.community.login.MembershipChecks

class WebLoginFragment : ProBenefitsFragment(), LoginFragment.Callback {
    /**
     * The result value is not read. The module closes, then the stored success target is tried. If
     * it is absent or the navigator cannot go there, the COMMUNITY source is tried, and a new
     * CommunityFragment opens only when that also fails.
     */
    override fun onLoginResult(
        fragment: LoginFragment,
        result: JavaResult<Session>?,
    ) {
        closeModule()
        val target = LoginSource.from(arguments?.getString("success_target_menu_item_type"))
        if (target != null && navigator.navigateToLoginSource(target)) {
            return
        }
        if (!navigator.navigateToLoginSource(LoginSource.COMMUNITY)) {
            navigator.openFragment(CommunityFragment.newInstance(), null)
        }
    }

    /**
     * Closes this module and opens a fresh WebLoginFragment on the native SSO URL for the provider
     * and ID token. It carries over wait_for_profile_sync and the success target from this
     * instance's arguments.
     */
    fun startSsoLogin(
        provider: SingleSignOnProvider,
        idToken: String,
    ) {
        closeModule()
        // A missing bundle and a missing key both give false.
        val waitForProfileSync = arguments?.getBoolean("wait_for_profile_sync", false) ?: false
        navigator.openFragment(createNativeSsoFragment(
            oa = OAX(requireContext()),
            nativeSignOnProvider = provider,
            idToken = idToken,
            waitForProfileSync = waitForProfileSync,
            target = LoginSource.from(arguments?.getString("success_target_menu_item_type"))
        ), null)
    }

    /**
     * Validates a login or registration that the web page finished. The token comes from the
     * link's query and the username and password from the page's scripts. On failure the stack
     * goes back to root and moves to the failure target if one is stored. On success a community
     * sync is requested, the sign-up or login is tracked, and the link's next parameter picks the
     * following screen.
     */
    fun handleLoginUri(uri: Uri, fromSearch: Boolean) {
        val token = uri.getQueryParameter("token")
        // fromSearch is passed as forRegistration, so the registered-user link reads credentials
        // from the registration process scripts and the logon link from the login scripts.
        fetchUsername(getWebView(), fromSearch) { username: String?, password: String? ->
            CookieManager.getInstance().removeAllCookies(null)
            // A missing token query parameter is treated the same as credentials that could not be
            // read.
            if (username != null && password != null && token != null) {
                oax.community().user().validateToken(username, token).asyncResult { result ->
                    if (!result.isSuccess) {
                        navigator.popToRoot()
                        val target = LoginSource.from(arguments?.getString("failure_target_menu_item_type"))
                        if (target != null) {
                            navigator.navigateToLoginSource(target)
                        }
                        return@asyncResult
                    }

                    // The sync is requested before any navigation so the community data refresh
                    // starts at once.
                    RepositoryManager.instance(context).requestCommunitySync()
                    navigator.popToRoot()

                    if (fromSearch) {
                        AnalyticsFacade.trackSignUp()
                    } else {
                        AnalyticsFacade.trackLogin(null)
                    }

                    val next = uri.getQueryParameter("next")
                    // A missing next parameter, or a value other than the three handled ones,
                    // leaves the stack at root with no further screen.
                    if (next != null) {
                        when (next) {
                            "activation" -> navigator.openFragment(ActivationFragment.newInstance(username), null)
                            "onboarding" -> {
                                navigator.popToRoot()
                                // Registration flows return to SEARCH after onboarding, while
                                // logins use the stored success target, which may be null.
                                val targetView = if (fromSearch) {
                                    LoginSource.SEARCH
                                } else {
                                    LoginSource.from(arguments?.getString("success_target_menu_item_type"))
                                }
                                navigator.openFragment(OnboardingFragment.createForLogin(username, password, false, targetView), null)
                            }
                            "skipOnboarding" -> {
                                // Skipping onboarding only records the event and moves to the
                                // target; with a null target the stack just stays at root.
                                AnalyticsFacade.trackEvent("onboarding", "skip")
                                navigator.popToRoot()

                                val targetView = if (fromSearch) {
                                    LoginSource.SEARCH
                                } else {
                                    LoginSource.from(arguments?.getString("success_target_menu_item_type"))
                                }
                                if (targetView != null) {
                                    navigator.navigateToLoginSource(targetView)
                                }
                            }
                        }
                    }
                }
            } else {
                // Reached when the username, the password or the token is null.
                Logger2.logError(
                    WebLoginFragment::class.java.name,
                    "Failed to extract LoginData"
                )
                navigator.popToRoot()
            }
        }
    }

    /**
     * Caching is disabled and history and cache are cleared so pages from an earlier login are not
     * shown again.
     */
    override fun onWebViewCreated(webView: WebView) {
        super.onWebViewCreated(webView)

        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.clearHistory()
        webView.clearCache(true)

        if (arguments?.getBoolean("is_facebook_login", false) == true) {
            // The whole user agent is replaced, not extended. The flag is set by
            // createPageFragment or createDirectSsoFragment for Facebook login pages.
            webView.settings?.userAgentString = "Safari"
        }

        // The annotated methods are what page scripts can call as WebLogin.postMessage and
        // WebLogin.notifyTitleChange.
        class WebLoginBridge {
            @JavascriptInterface
            fun postMessage(message: String) {
                // Only the goBack message does anything; any other text is ignored.
                if (message == "goBack") {
                    goBack()
                }
            }

            @JavascriptInterface
            fun notifyTitleChange(title: String) {
                // JavascriptInterface calls do not arrive on the main thread, so the toolbar
                // change is posted to the UI handler.
                getUiHandler().post {
                    getToolbar()?.setTitle(title)
                }
            }
        }

        // The name WebLogin must match the object the script in injectBackButtonListener calls.
        webView.addJavascriptInterface(WebLoginBridge(), "WebLogin")
    }

    /**
     * Chooses which fragment shows the next page. Example: a URL containing
     * /alpportal.facebook.connect.ctrl? gives a new instance with the same arguments, the new url
     * and is_facebook_login set to true.
     */
    override fun createPageFragment(
        url: String?,
        isRedirection: Boolean,
    ): ProBenefitsFragment {
        // Sign-in pages stay inside this fragment
        if (url?.contains("sign-in.html") == true) {
            return this
        }

        val arguments = Bundle()
        // Copying every argument keeps the targets and wait_for_profile_sync across page hops.
        this.arguments?.let { arguments.putAll(it) }
        arguments.putString("url", url)

        // Set flag if we're handling a facebook login so the user agent gets replaced.
        url?.let {
            if (it.contains("/alpportal.facebook.connect.ctrl?"))
                arguments.putBoolean("is_facebook_login", true)
        }

        return WebLoginFragment().apply {
            this.arguments = arguments
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        val requireContext = requireContext()

        // A non-null pair holds the provider first and the ID token second, matching
        // startSsoLogin's parameters.
        MembershipChecks.parseSignInResult(
            requireContext,
            requestCode,
            resultCode,
            data
        )?.apply {
            startSsoLogin(first, second)
        }
    }

    /**
     * The script adds a click listener to each element with class oax-multistep-dialog-back that
     * exists at that moment. Each listener sends goBack through the WebLogin bridge, which calls
     * goBack. The script's return value is ignored.
     */
    override fun injectBackButtonListener() {
        super.injectBackButtonListener()
        val javaScript = "var buttons = document.getElementsByClassName(\"oax-multistep-dialog-back\"); \n                        if (buttons != null) {\n                            for (const button of buttons) { \n                               button.addEventListener(\"click\", function() { \n                                   WebLogin.postMessage('goBack'); \n                               }); \n                           }\n                       }"
        getWebView()?.evaluateJavascript(javaScript) { }
    }

    /**
     * Returns true only when the scheme matches either app scheme and the host is one of the four
     * handled hosts. An unknown host under the app scheme sets the flag back to false, so the web
     * view loads it itself.
     */
    override fun shouldOverrideUrl(url: String?): Boolean {
        var override = false
        if (url != null) {
            val uri = Uri.parse(url)
            if (uri != null) {
                val scheme = getString(R.string.app_uri_scheme_generic)
                val fullScheme = getString(com.zendelix.navigation.R.string.app__url_scheme)
                // Compared ignoring case; a URI with no scheme never matches.
                if (scheme.equals(uri.scheme, true) || fullScheme.equals(uri.scheme, true)) {
                    override = true

                    if (getString(R.string.app_uri_host_registered_user).equals(uri.host, true)) {
                        handleLoginUri(uri, true)
                    } else if (getString(R.string.app_uri_host_logon_user).equals(uri.host, true)) {
                        handleLoginUri(uri, false)
                    } else if (getString(R.string.app_uri_host_single_sign_on_user).equals(
                            uri.host,
                            true
                        )
                    ) {
                        // The provider and token are read from the registration page, and cookies
                        // are cleared whatever the result. The next parameter chooses between
                        // onboarding and a login dialog. A missing or other value tracks the
                        // sign-up and does nothing more.
                        fetchSsoProvider(getWebView()) { provider: SingleSignOnProvider?, token: String? ->
                            CookieManager.getInstance().removeAllCookies(null)
                            if (provider != null && token != null) {
                                AnalyticsFacade.trackSignUp(provider.mRawValue)
                                uri.getQueryParameter("next")?.let {
                                    when (it) {
                                        "onboarding" -> {
                                            navigator.popToRoot()
                                            navigator.openFragment(OnboardingFragment.createForSingleSignOn(provider, token, false, LoginSource.from(arguments?.getString("success_target_menu_item_type"))), null)
                                        }
                                        "skipOnboarding" -> {
                                            AnalyticsFacade.trackEvent("onboarding", "skip")
                                            // Unlike the onboarding branch, the stack is not
                                            // popped first; the dialog is shown over this fragment
                                            // and receives the provider and token as a pair.
                                            showDialog(
                                                LoginDialogFragment.newInstance(
                                                    waitForProfileSync = arguments?.getBoolean("wait_for_profile_sync", false) ?: false,
                                                    successTarget = LoginSource.from(arguments?.getString("success_target_menu_item_type")),
                                                    singleSignOn = Pair(provider, token)
                                                ), null
                                            )
                                        }
                                    }
                                }
                            } else {
                                Logger2.logError(
                                    WebLoginFragment::class.java.name,
                                    "Failed to extract LoginData"
                                )
                                navigator.popToRoot()
                            }
                        }
                    } else if (String.format(
                            getString(R.string.app_uri_host_single_sign_on_platform),
                            SingleSignOnProvider.GOOGLE.mRawValue
                        ).equals(uri.host, true)
                    ) {
                        // A non-null pair starts SSO at once; a null result does nothing more
                        // here.
                        MembershipChecks.googleSignIn(this)?.apply {
                            startSsoLogin(first, second)
                        }
                    } else {
                        override = false
                    }
                }
            }
        }
        return override
    }

    companion object {
        @JvmStatic
        fun createNativeSsoFragment(
            oa: OAX,
            title: String? = null,
            nativeSignOnProvider: SingleSignOnProvider,
            idToken: String,
            waitForProfileSync: Boolean = false,
            requestProfile: Boolean = true,
            target: LoginSource? = null,
        ): WebLoginFragment {
            // Cookies are cleared before the URL is built so the SSO page does not start inside an
            // existing web session.
            CookieManager.getInstance()?.removeAllCookies(null)
            val arguments = Bundle()
            arguments.putString(
                "url",
                oa.community().user().getNativeSingleSignOnUrl(
                    false,
                    nativeSignOnProvider,
                    idToken,
                    requestProfile
                )
            )
            arguments.putString(
                "module_title",
                title ?: oa.context.getString(com.zendelix.navigation.R.string.register)
            )
            arguments.putBoolean("wait_for_profile_sync", waitForProfileSync)
            // With no target a null string is stored, which the instance later hands to
            // LoginSource.from.
            arguments.putString("success_target_menu_item_type", target?.key())
            return WebLoginFragment().apply {
                this.arguments = arguments
            }
        }

        @JvmStatic
        fun createDirectSsoFragment(
            oa: OAX,
            title: String?,
            directSignOnProvider: SingleSignOnProvider,
            requestProfile: Boolean,
            target: LoginSource?,
        ): WebLoginFragment {
            val arguments = Bundle()
            arguments.putString(
                "url",
                oa.community().user().getDirectSingleSignOnUrl(
                    false,
                    directSignOnProvider,
                    requestProfile
                )
            )
            arguments.putString(
                "module_title",
                title ?: oa.context.getString(com.zendelix.navigation.R.string.register)
            )
            if (directSignOnProvider == SingleSignOnProvider.FACEBOOK) {
                // Set flag if we're starting a facebook login so the user agent gets replaced.
                arguments.putBoolean("is_facebook_login", true)
            }
            arguments.putString("success_target_menu_item_type", target?.key())
            return WebLoginFragment().apply {
                this.arguments = arguments
            }
        }

        /**
         * Before returning, cookies are cleared and cookie acceptance is turned on so the login
         * page can set its own session cookies.
         */
        @JvmStatic
        fun createLoginFragment(
            oa: OAX,
            title: String? = null,
            emailAddress: String,
            target: LoginSource? = null,
        ): WebLoginFragment {
            val arguments = Bundle()
            arguments.putString("url", oa.community().user().getLoginUrl(emailAddress))
            arguments.putString(
                "module_title",
                title ?: oa.context.getString(com.zendelix.navigation.R.string.register)
            )
            arguments.putString("success_target_menu_item_type", target?.key())

            CookieManager.getInstance().let {
                it.removeAllCookies { }
                it.setAcceptCookie(true)
            }

            return WebLoginFragment().apply {
                this.arguments = arguments
            }
        }

        /**
         * Reads the username, then the password only if a username came back. The callback gets
         * both values or two nulls, never one alone. Example: a username with a null password
         * gives callback(null, null). With a null view the callback never runs.
         */
        fun fetchUsername(
            view: WebView?,
            forRegistration: Boolean,
            callback: (String?, String?) -> Unit,
        ) {
            evaluateAndCallback(
                view,
                if (forRegistration) "oa.i.IRegistrationProcess.getUsername()" else "oa.util.login.getUsername()"
            ) { username: String? ->
                if (username == null)
                    callback(null, null)
                else
                    evaluateAndCallback(
                        view,
                        if (forRegistration) "oa.i.IRegistrationProcess.getPassword()" else "oa.util.login.getPassword()"
                    ) { password: String? ->
                        if (password != null)
                            callback(username, password)
                        else
                            callback(null, null)
                    }
            }
        }

        /**
         * The provider text is mapped through SingleSignOnProvider.from. The token is only
         * requested for a known provider, and otherwise the callback gets two nulls.
         */
        fun fetchSsoProvider(view: WebView?, callback: (SingleSignOnProvider?, String?) -> Unit) {
            evaluateAndCallback(
                view,
                "oa.i.IRegistrationProcess.getSsoProvider()"
            ) {
                val provider = SingleSignOnProvider.from(it)
                if (provider == null)
                    callback(null, null)
                else
                    evaluateAndCallback(
                        view,
                        "oa.i.IRegistrationProcess.getSsoToken()"
                    ) { token: String? ->
                        if (token != null)
                            callback(provider, token)
                        else
                            callback(null, null)
                    }
            }
        }

        /**
         * evaluateJavascript hands back the script's result as JSON text, which is unwrapped
         * before the callback. A null view means the script never runs and the callback is never
         * called.
         */
        fun evaluateAndCallback(
            view: WebView?,
            jsFunction: String,
            callback: (String?) -> Unit,
        ) {
            view?.evaluateJavascript(jsFunction) {
                unquoteAndCallback(
                    callback,
                    it
                )
            }
        }

        // Strips the JSON quotes from an evaluateJavascript result, "null" and empty results become null
        private fun unquoteAndCallback(callback: (String?) -> Unit, value: String?) {
            // A script value of null or undefined arrives as the text null, which becomes a Kotlin
            // null here.
            if (value.isNullOrEmpty() || "null".equals(value, ignoreCase = true)) {
                callback(null)
            } else {
                var result = value
                // A quoted value is decoded as a JSON string, so escape sequences such as \" and
                // \\ become the characters they stand for. The length check keeps a lone quote
                // character as it is.
                if (result.startsWith("\"") && result.endsWith("\"") && result.length >= 2) {
                    result = JSONTokener(result).nextValue() as String
                }
                // Values that were not quoted, such as numbers or true, are passed on as their raw
                // text.
                callback(result)
            }
        }

        /** The registration page; a finished registration comes back on the registered-user link. */
        @JvmStatic
        fun newInstance(oa: OAX, title: String?): WebLoginFragment {
            // No success target is stored, and cookies are not touched, unlike
            // createLoginFragment.
            val arguments = Bundle()
            arguments.putString("url", oa.community().user().getRegistrationUrl(false, false, null, false))
            arguments.putString(
                "module_title",
                title ?: oa.context.getString(com.zendelix.navigation.R.string.register)
            )
            return WebLoginFragment().apply {
                this.arguments = arguments
            }
        }

        @JvmStatic
        fun createForEmail(
            oa: OAX,
            emailAddress: String,
        ): WebLoginFragment {
            // Uses the default title and no success target.
            return createLoginFragment(oa = oa, emailAddress = emailAddress)
        }
    }
}
