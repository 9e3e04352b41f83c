/*
 * Runs the community sign-in flows under Robolectric with ApiServerRule active, each inside a
 * TestHost activity. The tests cover parsing a single sign-on result, the results LoginFragment
 * and LogoutFragment report to a parent fragment, and the login dialog built from SSO arguments.
 * They also cover a help page whose action opens that dialog, the email path that opens the web
 * sign-in page, reading credentials back from that page, and the onboarding page. The outcomes
 * arrive asynchronously, so each test waits with idleUntil for a visible result before it asserts.
 * A test WorkManager is set up before every test.
 */
package app.community.login

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.work.testing.WorkManagerTestInitHelper
import app.comments.ui.DialogConfig
import app.comments.ui.KnowledgePageSliderDialogFragment
import app.navigation.LoginSource
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zendelix.navigation.R
import com.zendelix.sdk.JavaResult
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import com.zendelix.showcase.modules.OnboardingFragment
import com.zendelix.showcase.modules.WebLoginFragment
import com.zendelix.stubs.signin.GoogleSignInStandIn
import logout.LogoutFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignInTest {

    /** The parent of the sign-in and sign-out fragments: it hears their results. */
    class Parent : Fragment(), LoginFragment.Callback, LogoutFragment.Listener {
        /**
         * Stays null until the login fragment reports, which is what the first test waits for.
         */
        var login: JavaResult<Session>? = null
        /**
         * Stays null until the logout fragment reports. A successful sign-out reports true.
         */
        var logout: Boolean? = null
        override fun onLoginResult(fragment: LoginFragment, result: JavaResult<Session>?) { login = result }
        override fun onChildFragmentResult(childFragment: LogoutFragment, result: Boolean?) { logout = result }
    }

    @get:Rule
    val api = ApiServerRule()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    @Test
    fun googleSignInOfASeededAccountSignsInAndLogoutSignsOut() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val parent = Parent()
        // commitNow attaches the parent at once, so its child fragment manager can take the login
        // fragment straight away.
        activity.supportFragmentManager.beginTransaction().add(parent, "parent").commitNow()

        // The sign-in screen's answer carries the account's token; the helper turns it into the SSO pair.
        val data = Intent().putExtra(GoogleSignInStandIn.EXTRA_ID_TOKEN, "hiker@example.org")
        // With RESULT_OK and the token extra, the helper returns a provider and token pair. The
        // next line shows that a cancelled result gives null even with the same data.
        val sso = MembershipChecks.parseSignInResult(activity, MembershipChecks.REQUEST_CODE_GOOGLE_SIGN_IN, Activity.RESULT_OK, data)!!
        assertNull(MembershipChecks.parseSignInResult(activity, MembershipChecks.REQUEST_CODE_GOOGLE_SIGN_IN, Activity.RESULT_CANCELED, data))

        // The pair's first and second values are passed as the provider and the token.
        parent.childFragmentManager.beginTransaction().add(LoginFragment.create(sso.first, sso.second, false), "login_fragment").commitNow()
        // The login runs asynchronously, so the test idles until the callback has set login.
        idleUntil { parent.login != null }
        assertTrue(parent.login!!.isSuccess)
        assertNotNull(OAX(app).community().user().activeSession)

        // Sign-out runs in the same parent after the sign-in. Its success is seen both as true in
        // logout and as no active session.
        parent.childFragmentManager.beginTransaction().add(LogoutFragment.newInstance(), "logout_fragment").commitNow()
        idleUntil { parent.logout != null }
        assertEquals(true, parent.logout)
        assertNull(OAX(app).community().user().activeSession)
    }

    @Test
    fun loginDialogSignsInWithTheSsoDataOfItsArgumentsAndGoesToTheSuccessTarget() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val dialog = LoginDialogFragment.newInstance(
            successTarget = LoginSource.COMMUNITY,
            singleSignOn = Pair(SingleSignOnProvider.GOOGLE, "biker@example.org"),
        )
        dialog.show(activity.supportFragmentManager, "login_dialog_fragment")
        // TestHost records each navigation target in selected as a pair, with the LoginSource
        // first. The list stays empty until the dialog reaches its success target.
        idleUntil { activity.selected.isNotEmpty() }

        assertEquals(listOf(LoginSource.COMMUNITY), activity.selected.map { it.first })
        assertNotNull(OAX(app).community().user().activeSession)
        // After a successful sign-in the dialog is removed, so its tag is no longer found.
        assertNull(activity.supportFragmentManager.findFragmentByTag("login_dialog_fragment"))
    }

    @Test
    fun loginWithRedirectOfAHelpPageOpensTheCommunityAfterTheLogin() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val page = DialogConfig.ContentRightsArgs("community", DialogConfig.Action.LOGIN_WITH_REDIRECT)
        KnowledgePageSliderDialogFragment.newInstance(listOf(page)).show(activity.supportFragmentManager, "help")
        // This lambda is run again on each call. It returns the view of the help dialog's first
        // child fragment, which is null until that page has been created.
        val pageView = { activity.supportFragmentManager.findFragmentByTag("help")?.childFragmentManager?.fragments?.firstOrNull()?.view }
        idleUntil { pageView() != null }
        pageView()!!.findViewById<android.view.View>(R.id.knowledge_page_action_button).performClick()
        // The login dialog is found by using its class name as the tag.
        val login = { activity.supportFragmentManager.findFragmentByTag(LoginDialogFragment::class.java.name) as LoginDialogFragment? }
        idleUntil { login() != null }

        // The dialog's Google sign-in hands the account's token to a login fragment, as startLoginFragment does.
        login()!!.childFragmentManager.beginTransaction().add(LoginFragment.create(SingleSignOnProvider.GOOGLE, "biker@example.org", false), "login_fragment").commitNow()
        // The dialog closing is the sign that the sign-in finished. The redirect then selects
        // COMMUNITY.
        idleUntil { login() == null }
        assertEquals(listOf(LoginSource.COMMUNITY), activity.selected.map { it.first })
    }

    @Test
    fun emailOfTheLoginDialogOpensTheWebSignInPageWithItsBridge() {
        // The dialog asks for an internet connection first; Robolectric's default network has none.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Gives the active network the internet capability, so the dialog's connectivity check
        // passes.
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        LoginDialogFragment.newInstance().show(activity.supportFragmentManager, "login_dialog_fragment")
        idleUntil { activity.supportFragmentManager.findFragmentByTag("login_dialog_fragment")?.view != null }
        val dialogView = activity.supportFragmentManager.findFragmentByTag("login_dialog_fragment")!!.requireView()

        assertEquals(activity.getString(R.string.email), dialogView.findViewById<TextInputEditText>(R.id.edit_text_email).hint.toString())
        assertEquals(activity.getString(R.string.abc_action_bar_up_description), dialogView.findViewById<android.view.View>(R.id.button_back).contentDescription?.toString())
        // An entry that is not an address must open nothing and must set an error on the email
        // field.
        dialogView.findViewById<TextInputEditText>(R.id.edit_text_email).setText("not an address")
        dialogView.findViewById<android.view.View>(R.id.force_login_signup_button).performClick()
        assertTrue(activity.opened.isEmpty())
        assertNotNull(dialogView.findViewById<TextInputLayout>(R.id.email_input_layout).error)

        dialogView.findViewById<TextInputEditText>(R.id.edit_text_email).setText("hiker@example.org")
        dialogView.findViewById<android.view.View>(R.id.force_login_signup_button).performClick()
        // single() fails unless exactly one fragment was opened, and the cast fails unless that
        // fragment is the web sign-in fragment.
        val web = activity.opened.single() as WebLoginFragment
        // Adding the fragment to the activity creates its view, so its WebView can be inspected.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, web).commitNow()

        val webView = shadowOf(web.getWebView())
        assertTrue(webView.lastLoadedUrl, webView.lastLoadedUrl.contains("community/sign-in.html"))
        // The page's script bridge must be registered under the name WebLogin.
        assertNotNull(webView.getJavascriptInterface("WebLogin"))
    }

    @Test
    fun signInPageCredentialsArriveWithoutTheirJsonEscapes() {
        // The page answers its scripts JSON-encoded, as evaluateJavascript does.
        val page = object : WebView(app) {
            override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
                // A script that mentions Username gets a JSON-quoted address. Any other script
                // gets the JSON string "a\\b\"c", which has an escaped backslash and an escaped
                // quote.
                callback?.onReceiveValue(if (script.contains("Username")) "\"hiker@example.org\"" else "\"a\\\\b\\\"c\"")
            }
        }
        var credentials: Pair<String?, String?>? = null

        WebLoginFragment.fetchUsername(page, false) { username, password -> credentials = Pair(username, password) }

        // Decoded once, the password is the five characters a, backslash, b, quote, c. The
        // expected value shows that each JSON escape is removed exactly once.
        assertEquals(Pair("hiker@example.org", "a\\b\"c"), credentials)
    }

    @Test
    fun onboardingSignsInThenLoadsTheWizardWithItsBridge() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val onboarding = OnboardingFragment.createForLogin("hiker@example.org", "summit-2026", false, LoginSource.SEARCH)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, onboarding).commitNow()

        val webView = shadowOf(onboarding.getWebView())
        // The onboarding page is loaded only after the sign-in, so the test waits for that URL
        // instead of checking at once.
        idleUntil { webView.lastLoadedUrl?.contains("mypage/onboarding.html") == true }
        assertTrue(webView.lastLoadedUrl, webView.lastLoadedUrl.contains("mypage/onboarding.html"))
        // The wizard's script bridge must be registered under the name Onboarding.
        assertNotNull(webView.getJavascriptInterface("Onboarding"))
    }
}
