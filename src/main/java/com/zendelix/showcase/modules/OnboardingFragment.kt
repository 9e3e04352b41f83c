/*
 * Runs the community onboarding wizard in a web view once a session is available.
 * onActivityCreated loads either the kept session or a login session built from the arguments, and
 * onResult receives it. On success, onResult adds a hidden skip item, registers JsBridge under
 * "Onboarding" and loads the onboarding URL for the token; on failure it shows a dialog. The
 * wizard page calls the bridge on a JavaScript thread, and every call is posted to the UI handler
 * before it touches the toolbar or currentStep. The wizard ends when the page navigates to the
 * onboarded-user URI, which shouldOverrideUrl catches to route the user onward. A community sync
 * is requested when the fragment is removed.
 */
package com.zendelix.showcase.modules

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.webkit.JavascriptInterface
import com.zendelix.sdk.JavaResult
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.CommunityUserApiException
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import com.zendelix.showcase.AnalyticsFacade
import com.zendelix.showcase.settings.LaunchCounter
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import dialogs.AlertDialogBuilder
import loader.LoaderHelper
import location.LocationPromptFragment
import app.navigation.LoginSource
import location.LastLocationProvider
import com.zendelix.navigation.R as NavigationR

class OnboardingFragment : ProBenefitsFragment(), ResultListener<JavaResult<Session>?> {
    /**
     * Holds the last step name the wizard reported; it is sent to analytics only when the user
     * skips.
     */
    private var currentStep: String? = null

    override fun onResult(result: JavaResult<Session>?) {
        // A null result, or a failure caused by anything other than CommunityUserApiException,
        // counts as a connection problem. A CommunityUserApiException falls through to the else
        // branch, which shows that exception's own message.
        if (result == null || (result.isFailure && result.exceptionOrNull() !is CommunityUserApiException)) {
            showDialog(
                    AlertDialogBuilder.builder()
                            .message(getString(NavigationR.string.no_internet_connect))
                            .positiveButton(getString(NavigationR.string.ok)).build(),
                    null
            )
            return
        }

        val session = result?.getOrNull()
        val token = session?.token

        // A success without a token also goes to the else branch, which then shows unknown_error
        // because there is no exception.
        if (result != null && result.isSuccess && token != null) {
            // Show options menu to skip the onboarding process
            if (getToolbar()?.menu?.findItem(R.id.item_skip) == null) {
                // Inflates only when the item is missing, so a repeated onResult doesn't add a
                // second skip item.
                getToolbar()?.inflateMenu(R.menu.skip_menu)
            }
            // Stays hidden until the wizard reports through notifySkippable that the current step
            // can be skipped.
            setSkipVisible(false)
            getToolbar()?.setOnMenuItemClickListener { item -> onSkipMenuItem(this, item) }

            // Register the bridge to communicate with the wizard website
            getWebView()?.removeJavascriptInterface("Onboarding")
            // Removing the interface before adding it makes a repeated success replace the bridge
            // instead of adding a second one.
            getWebView()?.addJavascriptInterface(JsBridge(), "Onboarding")

            // Load the web-site
            loadUrl(oax.community().user().getOnboardingUrl(false, token))
        } else {
            val message = result?.exceptionOrNull()?.message ?: getString(NavigationR.string.unknown_error)
            showDialog(
                    AlertDialogBuilder.builder()
                            .message(message)
                            .positiveButton(getString(NavigationR.string.ok)).build(),
                    null
            )
        }
    }

    /**
     * A bridge to allow the onboarding-wizard to update the title or the step of this fragment
     *
     * Methods annotated with [JavascriptInterface] are triggered from a JS Thread!
     */
    inner class JsBridge {
        @JavascriptInterface
        fun notifySkippable(skippable: Boolean) {
            // Move to the main thread
            getUiHandler()
                    .post { applySkippable(this@OnboardingFragment, skippable) }
        }

        /**
         * Only stores the name; nothing is shown until a skip reads it.
         */
        @JavascriptInterface
        fun notifyStepChange(stepName: String) {
            // Move to the main thread
            getUiHandler()
                    .post { applyStepName(this@OnboardingFragment, stepName) }
        }

        @JavascriptInterface
        fun notifyTitleChange(title: String) {
            // Move to the main thread
            getUiHandler()
                    .post { applyTitle(this@OnboardingFragment, title) }
        }

        private fun applyTitle(fragment: OnboardingFragment, title: String) {
            fragment.getToolbar()?.setTitle(title)
        }

        private fun applyStepName(fragment: OnboardingFragment, step: String) {
            fragment.currentStep = step
        }

        private fun applySkippable(fragment: OnboardingFragment, skippable: Boolean) {
            fragment.setSkipVisible(skippable)
        }
    }

    /**
     * Pops to the root first. Without location permission, it shows the location prompt and hands
     * it the login source. With permission, it sends a bbox-search intent to the login source: if
     * selectLoginSource returns false, the source is opened with the intent instead. A null login
     * source does nothing after popToRoot.
     */
    private fun navigateAfterLogin() {
        AnalyticsFacade.trackSearchStart()
        navigator.popToRoot()
        val loginSource = LoginSource.from(arguments?.getString("success_target_menu_item_type"))
        if (!LastLocationProvider.hasPermission(requireContext())) {
            navigator.showDialog(LocationPromptFragment.newInstance(loginSource), LocationPromptFragment::class.java.name)
        } else {
            val intent = Intent("com.zendelix.showcase.ACTION_TRIGGER_BBOX_SEARCH")
            if (loginSource != null && !navigator.selectLoginSource(loginSource, intent)) {
                navigator.openLoginSourceWithIntent(loginSource, intent)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs before the session load, on every activity creation.
        AnalyticsFacade.trackSearchEnd()

        val args = arguments
        // The sign-in factories pass false, so they go through loadLoginSession with the
        // credentials or sign-on token stored in the arguments; newInstance uses the kept session.
        if (args?.getBoolean("auto_login") == true) {
            // The start's offer of the wizard is made once.
            LaunchCounter(requireContext()).markShown(START_KEY)
            LoaderHelper.loadSession(this, this)
        } else {
            LoaderHelper.loadLoginSession(this, args, this)
        }
    }

    /**
     * Request a community sync
     */
    override fun onStop() {
        super.onStop()
        // isRemoving is false for configuration changes and backgrounding, so the sync is
        // requested only when the fragment actually leaves.
        if (isRemoving) {
            RepositoryManager.instance(context).requestCommunitySync()
        }
    }

    /**
     * Returns true only when the scheme matches either app scheme and the host matches the
     * onboarded-user host, both compared ignoring case. That URL is consumed and triggers
     * navigation; every other URL returns false and the web view loads it.
     */
    override fun shouldOverrideUrl(url: String?): Boolean {
        if (url != null) {
            val uri: Uri? = Uri.parse(url)
            if (uri != null) {
                val scheme = getString(R.string.app_uri_scheme_generic)
                val alternateScheme = getString(NavigationR.string.app__url_scheme)
                val host = getString(R.string.app_uri_host_onboarded_user)
                if ((scheme.equals(uri.scheme, ignoreCase = true)
                                || alternateScheme.equals(uri.scheme, ignoreCase = true))
                        && host.equals(uri.host, ignoreCase = true)) {
                    navigateAfterLogin()
                    return true
                }
            }
        }

        return false
    }

    /**
     * Does nothing when the toolbar, its menu or the skip item is missing, as before skip_menu is
     * inflated.
     */
    private fun setSkipVisible(visible: Boolean) {
        val toolbar = getToolbar()
        val menu = toolbar?.menu
        val skip = if (toolbar != null && menu != null) menu.findItem(R.id.item_skip) else null
        skip?.isVisible = visible
    }

    companion object {
        /**
         * Key under which LaunchCounter records that the wizard was offered at start.
         */
        private const val START_KEY = "onboarding_wizard"

        /** Whether the app's start offers the wizard: a user is signed in who has not been offered it yet. */
        @JvmStatic
        fun shouldShow(context: Context): Boolean =
            OAX(context).communityX().user().activeSession != null && LaunchCounter(context).shouldShow(START_KEY)

        /** The wizard for the signed-in user, with the session kept on the device. */
        @JvmStatic
        fun newInstance(): OnboardingFragment = OnboardingFragment().apply {
            arguments = Bundle().apply { putBoolean("auto_login", true) }
        }

        /**
         * Returns true for every item, so all clicks count as handled. Only the skip item acts: it
         * tracks the current step, if there is one, and then closes the module.
         */
        private fun onSkipMenuItem(fragment: OnboardingFragment, item: MenuItem): Boolean {
            if (item.itemId == R.id.item_skip) {
                fragment.currentStep?.also { currentStep -> AnalyticsFacade.trackScreenName(currentStep) }
                fragment.closeModule()
            }
            return true
        }

        /**
         * Stores the provider, token, sync flag and target in the arguments with auto_login false,
         * so onActivityCreated signs in through loadLoginSession.
         */
        @JvmStatic
        fun createForSingleSignOn(
                singleSignOnProvider: SingleSignOnProvider,
                singleSignOnIdToken: String,
                waitForProfileSync: Boolean,
                loginSource: LoginSource?
        ): OnboardingFragment {
            val onboardingFragment = OnboardingFragment()
            val args = Bundle()
            args.putSerializable("login_single_sign_on_provider", singleSignOnProvider)
            args.putString("login_single_sign_on_token", singleSignOnIdToken)
            args.putBoolean("wait_for_profile_sync", waitForProfileSync)
            args.putString("success_target_menu_item_type", loginSource?.key())
            args.putBoolean("auto_login", false)
            onboardingFragment.arguments = args
            return onboardingFragment
        }

        /**
         * Works like createForSingleSignOn but stores a username and password in the arguments
         * instead of the sign-on provider and token.
         */
        fun createForLogin(
                username: String,
                password: String,
                waitForProfileSync: Boolean,
                loginSource: LoginSource?
        ): OnboardingFragment {
            val onboardingFragment = OnboardingFragment()
            val args = Bundle()
            args.putString("login_user_name", username)
            args.putString("login_password", password)
            args.putBoolean("wait_for_profile_sync", waitForProfileSync)
            args.putString("success_target_menu_item_type", loginSource?.key())
            args.putBoolean("auto_login", false)
            onboardingFragment.arguments = args
            return onboardingFragment
        }
    }
}
