package com.zendelix.showcase

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import androidx.work.testing.WorkManagerTestInitHelper
import app.navigation.LoginSource
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.map.MapFragment
import com.zendelix.showcase.modules.CommunityFragment
import com.zendelix.showcase.modules.OoiDetailFragment
import com.zendelix.showcase.settings.AppVersionInfo
import com.zendelix.showcase.settings.PreferenceFragment
import com.zendelix.showcase.settings.SettingsFragment
import com.zendelix.showcase.settings.VersionUnchanged
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import testing.ApiServerRule

/**
 * The app's start and shell: the launcher start shows the map under the bottom bar, a link opens
 * a seeded tour, the bottom bar and back navigate, the settings tree keeps a changed setting.
 * The user is signed in first (the DMS build forces a sign-in otherwise).
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule val api = ApiServerRule()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        OAApplication.initialize(app)
        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        settle()
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
    }

    @Test
    fun launcherStartShowsTheMapWithTheBottomBarAndRecordsTheVersion() {
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.map_fragment) is MapFragment)
        val bottomBar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        assertTrue(bottomBar.isShown)
        assertEquals(bottomBar.menu.getItem(0).itemId, bottomBar.selectedItemId)
        // the start recorded the version: the next start is no install
        assertEquals(VersionUnchanged, AppVersionInfo(activity).storedVersionState)
    }

    @Test
    fun linkToASeededTourOpensItsDetailPage() {
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("zendelix://tour/t1")))
        settle()
        assertTrue(activity.currentFragment is OoiDetailFragment)
        assertTrue(shownTexts().contains("Valley ridge loop"))
    }

    @Test
    fun bottomBarTapOpensItsScreenAndBackReturnsToTheMap() {
        val bottomBar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        bottomBar.findViewById<View>(R.id.appbuilder__menu__bottom_bar__mypage).performClick()
        settle()
        assertTrue(activity.currentFragment is CommunityFragment)

        activity.onBackPressed()
        settle()
        assertEquals(bottomBar.menu.getItem(0).itemId, bottomBar.selectedItemId)
        assertFalse(activity.currentFragment is CommunityFragment)
    }

    @Test
    fun settingsTreeOpensAndAChangedSettingIsKept() {
        assertTrue(activity.navigateToLoginSource(LoginSource.SETTINGS_STATIC))
        settle()
        val settings = activity.currentFragment as SettingsFragment
        settings.preferenceFragment.findPreference<androidx.preference.Preference>(activity.getString(R.string.preference_key_app_general_screen))!!.performClick()
        settle()
        val general = (activity.currentFragment as SettingsFragment).preferenceFragment as PreferenceFragment
        val key = activity.getString(R.string.preference_key_app_general_mobile_data_sync_images)
        val sync = general.findPreference<SwitchPreference>(key)!!
        val before = sync.isChecked
        // the switch shows what the sync reads, and opening the settings raised no error
        assertEquals(RepositoryManager.instance(activity).get(RepositoryManager.BoolSyncSetting.SYNC_IMAGES_WITH_MOBILE_DATA), before)
        assertNull(ShadowToast.getTextOfLatestToast())
        sync.performClick()
        assertEquals(!before, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, before))
    }

    private fun settle() {
        val end = System.currentTimeMillis() + 2_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun shownTexts(): List<String> {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (!view.isShown) return
            if (view is TextView) texts += view.text.toString()
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(activity.window.decorView)
        return texts
    }
}
