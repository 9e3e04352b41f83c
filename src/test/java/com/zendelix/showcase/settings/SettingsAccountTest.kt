/*
 * Drives the full MainActivity against ApiServerRule with a signed-in user. Before each test,
 * setup initializes a test WorkManager and the app, signs in, syncs the profile and waits for it,
 * then launches. Tests navigate with shared helpers: openSettings, openPreference by key, tap on
 * visible text and answer on a tagged dialog. Each helper ends in settle, which runs the main
 * looper for two seconds of wall time. waitFor polls the same way until its condition holds.
 */
package com.zendelix.showcase.settings

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.Fragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.work.testing.WorkManagerTestInitHelper
import app.detail.UserLiveData
import app.navigation.LoginSource
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.modules.ChangePasswordFragment
import com.zendelix.showcase.modules.ProBenefitsFragment
import com.zendelix.showcase.modules.ProfileDeletionModule
import dialogs.AlertDialogBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.idleUntil

/**
 * The signed-in account in the settings: the account options page shows the
 * account, opens the password and deletion pages and signs out; a finished deletion closes its page
 * and signs out; the chosen language is kept over a restart; the developer's Server information
 * row opens the server's information page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsAccountTest {

    @get:Rule val api = ApiServerRule()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter over controller, so it follows the activity recreated by launch.
     */
    private val activity get() = controller.get()
    /**
     * A getter, re-evaluated on each use, so assertions see the user's session as it is at that
     * moment.
     */
    private val user get() = OAX(app).community().user()

    @Before
    fun start() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        OAApplication.initialize(app)
        val manager = RepositoryManager.instance(app)
        user.login("hiker@example.org", "summit-2026").sync()
        // the signed-in user's profile, as the sign-in's sync brings it
        val profile = UserLiveData.getInstance(app).apply { start(); observeForever { } }
        // The profile sync is requested and awaited through the live data's value, so a profile is
        // present before the activity starts.
        manager.requestSync(Repository.Type.USER_PROFILE)
        idleUntil { profile.value != null }
        launch()
    }

    @After
    fun stop() {
        // Each test ends with its activity torn down; the language test also tears one down midway
        // and relaunches.
        controller.pause().stop().destroy()
    }

    @Test
    fun accountOptionsShowTheAccountAndSignOut() {
        openSettings()
        // When signed in, the settings root does not show the sign-in summary.
        assertFalse(shownTexts().contains(activity.getString(R.string.settings_sign_in_summary)))
        openPreference(R.string.preference_key_app_options)
        val options = activity.currentFragment as SettingsFragment
        assertTrue(shownTexts().any { it.contains("hiker@example.org") })

        tap(activity.getString(R.string.settings_sign_out))
        // The logout dialog lives under the options page's child fragments with the tag
        // logout_dialog; the positive button confirms it.
        answer(options, "logout_dialog", DialogInterface.BUTTON_POSITIVE)
        waitFor { user.activeSession == null }
        // signed out, the options page is left for the settings
        waitFor { activity.currentFragment !== options }
    }

    @Test
    fun changePasswordAndDeleteProfileOpenTheirPagesAndADeletionClosesItsPageAndSignsOut() {
        openSettings()
        openPreference(R.string.preference_key_app_options)
        val options = activity.currentFragment as SettingsFragment
        openPreference(R.string.preference_key_account_change_password)
        assertTrue(activity.currentFragment is ChangePasswordFragment)
        // Back returns from the password page to the options page, where the delete row is then
        // tapped.
        activity.onBackPressed()
        settle()

        tap(activity.getString(R.string.settings_delete_profile))
        answer(options, "delete_profile", DialogInterface.BUTTON_POSITIVE)
        val deletion = activity.currentFragment as ProfileDeletionModule
        // the deletion page reaches its last page
        val done = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://portal.example/hiker/profile-deleted.html")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The web view client takes over this URL and returns true. After settling, the deletion
        // page is gone and the session ends.
        assertTrue(shadowOf(deletion.webView).webViewClient.shouldOverrideUrlLoading(deletion.webView, done))
        settle()
        assertTrue(activity.currentFragment !is ProfileDeletionModule)
        waitFor { user.activeSession == null }
    }

    @Test
    fun serverInformationOpensTheServersPage() {
        openSettings()
        openPreference(R.string.preference_key_app_developer_mode_screen)
        tap(activity.getString(R.string.settings_api_server_info))
        // The server page opens as a ProBenefitsFragment whose url argument ends in the
        // server-info path.
        assertTrue((activity.currentFragment as ProBenefitsFragment).requireArguments().getString("url")!!.endsWith("/api/showServerInfo"))
    }

    @Test
    fun aChosenLanguageIsKeptOverARestart() {
        languagePreference().apply {
            // The change listener must accept "de". Assigning value then stores it, and after the
            // relaunch the preference must read it back.
            assertTrue(callChangeListener("de"))
            value = "de"
        }
        controller.pause().stop().destroy()
        launch()
        assertEquals("de", languagePreference().value)
        // Resets the app-wide locale list, which AppCompatDelegate keeps beyond this activity.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    private fun launch() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // setup drives the activity through create, start and resume; the launcher intent starts
        // it as from the home screen.
        controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        settle()
    }

    private fun languagePreference(): ListPreference {
        openSettings()
        openPreference(R.string.preference_key_account_language_region)
        // The language page sits in the current fragment's own fragment_container, not in the
        // activity's.
        val page = activity.currentFragment!!.childFragmentManager.findFragmentById(R.id.fragment_container) as LanguageRegionSettingsFragment
        return page.findPreference("device_language")!!
    }

    private fun openSettings() {
        // A false return fails the test at once, before any settling.
        assertTrue(activity.navigateToLoginSource(LoginSource.SETTINGS_STATIC))
        settle()
    }

    private fun openPreference(key: Int) {
        val settings = activity.currentFragment as SettingsFragment
        // The preference is found by the string of its key resource; a missing key fails on the
        // not-null assertion.
        settings.preferenceFragment.findPreference<Preference>(activity.getString(key))!!.performClick()
        settle()
    }

    /** Presses the button of the dialog that [host] shows under [tag]. */
    private fun answer(host: Fragment, tag: String, which: Int) {
        // Waits for the dialog fragment first, since showing it may still be pending when the tap
        // returns.
        waitFor { host.childFragmentManager.findFragmentByTag(tag) != null }
        val dialog = host.childFragmentManager.findFragmentByTag(tag) as AlertDialogBuilder
        (dialog.dialog as AlertDialog).getButton(which).performClick()
        settle()
    }

    /** Taps the shown text as a finger would: its nearest clickable view takes the tap. */
    private fun tap(text: String) {
        // Matches the whole text exactly. first throws if no shown TextView carries it.
        var view = shownViews().first { it is TextView && it.text.toString() == text }
        // Climbs to the nearest clickable ancestor, since a label inside a row is often not
        // clickable itself but the row is.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        settle()
    }

    /** Lets the app run, its clock advancing (delayed retries run when due), until [condition] holds or 60 s have passed. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < end) {
            // Each pass advances the looper clock by 100 ms but sleeps only 20 ms, so the app's
            // clock runs ahead of real time. This lets delayed work come due quickly while
            // background threads still get real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // Checked once more after the loop, so a timeout fails on the condition still being false.
        assertTrue(condition())
    }

    private fun settle() {
        // Always runs the full two seconds with no early exit. This gives posted work, fragment
        // transactions and background replies time to land.
        val end = System.currentTimeMillis() + 2_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun shownTexts() = shownViews().filterIsInstance<TextView>().map { it.text.toString() }

    private fun shownViews(): List<View> {
        val views = mutableListOf<View>()
        fun collect(view: View) {
            // A view that is not shown is skipped with its whole subtree, so only what a user
            // could see is matched.
            if (!view.isShown) return
            views += view
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(activity.window.decorView)
        return views
    }
}
