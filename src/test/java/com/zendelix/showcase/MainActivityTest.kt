/*
 * Drives the app's main activity in Robolectric against a local API server provided by
 * ApiServerRule. Every test begins with start(), which sets up WorkManager in its test form,
 * initializes the app and signs the user in. start() then marks onboarding as shown and launches
 * the activity from a launcher intent through to resumed. Tests act through views, intents, menus
 * and back presses. They wait with settle, which runs the main looper in steps until time is up or
 * a condition holds. settleDrawn also draws the window so the drawer's slide moves on, and
 * textView finds a shown text view by its text.
 */
package com.zendelix.showcase

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
import androidx.core.view.GravityCompat
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import androidx.work.testing.WorkManagerTestInitHelper
import app.navigation.LoginSource
import app.viewmodel.UserViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.showcase.buddybeacon.BuddyBeaconHelper
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.showcase.map.MapFragment
import com.zendelix.showcase.modules.CommunityFragment
import com.zendelix.showcase.modules.MapSearchFragment
import com.zendelix.showcase.modules.OoiDetailFragment
import com.zendelix.showcase.settings.AppVersionInfo
import com.zendelix.showcase.settings.LaunchCounter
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import testing.ApiServerRule
import testing.shownTexts
import userpicker.UserPickerFragment

/**
 * The app's start and shell: the launcher start shows the map under the bottom bar, a link opens
 * a seeded tour (whose map's own position offers Send my beacon), the map's Buddy beacon intro opens the buddies list (once), the bottom bar and back navigate, the settings tree keeps a changed setting.
 * The user is signed in first.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule val api = ApiServerRule()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter, so each use reads the activity from the current controller.
     */
    private val activity get() = controller.get()

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Order matters here: the test WorkManager, then the app, then the sign-in all come before
        // the activity is built, so the activity starts with a signed-in user.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        OAApplication.initialize(app)
        // sync() waits for the sign-in answer before the activity is created.
        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        // the start-up chain's onboarding (its own test) is not to cover the screens here
        LaunchCounter(app).markShown("onboarding_wizard")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // setup() takes the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        // Lets start-up work queued on the main looper run before any test looks at the screen.
        settle()
    }

    @After
    fun stop() {
        // Ends the activity's lifecycle after each test.
        controller.pause().stop().destroy()
    }

    @Test
    fun launcherStartShowsTheMapWithTheBottomBarAndRecordsTheVersion() {
        // After a launcher start, the map_fragment slot holds a MapFragment.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.map_fragment) is MapFragment)
        val bottomBar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        assertTrue(bottomBar.isShown)
        // The first bottom bar item is selected at start.
        assertEquals(bottomBar.menu.getItem(0).itemId, bottomBar.selectedItemId)
        // the start recorded the version: the next start is no install
        assertEquals(VersionUnchanged, AppVersionInfo(activity).storedVersionState)
    }

    @Test
    fun linkToASeededTourOpensItsDetailPage() {
        // newIntent hands the link to the running activity as a new intent instead of starting
        // another one.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("zendelix://tour/t1")))
        // Waits up to 30 s for the detail page and its title, because the tour comes from the
        // server.
        settle { activity.currentFragment is OoiDetailFragment && shownTexts(activity.window.decorView).contains("Valley ridge loop") }
        assertTrue(activity.currentFragment is OoiDetailFragment)
        assertTrue(shownTexts(activity.window.decorView).contains("Valley ridge loop"))
    }

    // A plain application: start() then makes the repositories after the stand-in is set, so they sync with it.
    @Test
    @Config(application = Application::class)
    fun ownPositionOnAContentsMapOffersSendMyBeaconWhoseIntroSharesTheBeaconsLink() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // the beacon is a pro feature: the signed-in user's profile, with the membership, is there first
        val map = activity.supportFragmentManager.findFragmentById(R.id.map_fragment)!!
        // observeForever keeps the LiveData active without a lifecycle owner, so it receives the
        // profile once it is synced.
        val user = UserViewModel.fromFragment(map).apply { observeForever { } }
        // Asks for the profile sync directly, then waits until the pro membership has arrived.
        RepositoryManager.instance(activity).requestSync(Repository.Type.USER_PROFILE)
        settle { user.value?.membership?.isProUser == true }
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("zendelix://tour/t1")))
        // The tab controller is used only after the detailed object has loaded.
        settle { (activity.currentFragment as? OoiDetailFragment)?.detailedOoi != null }
        (activity.currentFragment as OoiDetailFragment).getTabController()!!.select("navigation_item_map", true)
        // Fine location was granted above, before the location button is tapped and a GPS fix is
        // simulated.
        activity.findViewById<View>(R.id.button_location).performClick()
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 47.493
            longitude = 11.096
            time = System.currentTimeMillis()
        })
        settle()
        // a fix selects nothing by itself; a tap on the position shows its actions
        assertFalse(shownTexts(activity.window.decorView).contains("Send my beacon"))
        // single() requires exactly one MapBoxFragment among the map's child fragments.
        val mapBox = map.childFragmentManager.fragments.filterIsInstance<MapBoxFragment>().single()
        // Taps the map at the same coordinates as the simulated fix.
        mapBox.onMapClick(LatLng(47.493, 11.096))
        settle { shownTexts(activity.window.decorView).contains("Send my beacon") }
        textView(activity.window.decorView, "Send my beacon")!!.performClick()
        // The sending intro is a dialog fragment added to the map's child fragment manager under
        // TAG_SENDING_PAGES.
        settle { map.childFragmentManager.findFragmentByTag(BuddyBeaconHelper.TAG_SENDING_PAGES) != null }
        val intro = map.childFragmentManager.findFragmentByTag(BuddyBeaconHelper.TAG_SENDING_PAGES) as DialogFragment
        // The button is matched by its text, ignoring case, inside the dialog's own window.
        textView(intro.dialog!!.window!!.decorView, "Open feature")!!.performClick()

        // peekNextStartedActivity leaves the started intent in place, and nextStartedActivity then
        // takes it.
        settle { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent, whose text must start with the beacon share link
        // prefix.
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("https://share.zendelix.example/bb/"))
    }

    @Test
    fun mapsBuddyBeaconIntroOpensTheBuddiesListAndIsSeenThen() {
        val map = activity.supportFragmentManager.findFragmentById(R.id.map_fragment)!!
        // as the map's overflow item Buddy beacon does
        BuddyBeaconHelper.openBuddyBeacon(activity.currentFragment, null)
        settle { map.childFragmentManager.findFragmentByTag(BuddyBeaconHelper.TAG_WATCHING_PAGES) != null }
        val intro = map.childFragmentManager.findFragmentByTag(BuddyBeaconHelper.TAG_WATCHING_PAGES) as DialogFragment
        textView(intro.dialog!!.window!!.decorView, "Open feature")!!.performClick()

        // Open feature leads to the buddies list as the current fragment.
        settle { activity.currentFragment is UserPickerFragment }
        assertTrue(activity.currentFragment is UserPickerFragment)
        // a page of its own over the map: on a background, under its title
        val page = activity.currentFragment!!.requireView()
        assertTrue(page.background != null && shownTexts(page).contains("Buddy beacon"))
        // the intro was seen: the next time the list opens at once
        val list = activity.currentFragment
        // Opening again from the list itself. The wait ends once a new fragment has replaced it.
        BuddyBeaconHelper.openBuddyBeacon(list, null)
        settle { activity.currentFragment !== list }
        assertTrue(activity.currentFragment is UserPickerFragment)
        // The second time, no intro dialog was added.
        assertNull(map.childFragmentManager.findFragmentByTag(BuddyBeaconHelper.TAG_WATCHING_PAGES))
    }

    /**
     * Searches depth first for the first shown TextView whose text matches, ignoring case, and
     * returns null when none matches. isShown is false when the view or any ancestor is hidden, so
     * a hidden branch is skipped whole.
     */
    private fun textView(root: View, text: String): View? = when {
        !root.isShown -> null
        root is TextView && root.text.toString().equals(text, ignoreCase = true) -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun bottomBarTapOpensItsScreenAndBackReturnsToTheMap() {
        val bottomBar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        // Taps the bar's My page item by its view id.
        bottomBar.findViewById<View>(R.id.appbuilder__menu__bottom_bar__mypage).performClick()
        settle()
        assertTrue(activity.currentFragment is CommunityFragment)

        // Back from a bottom bar screen returns to the first item, the map.
        activity.onBackPressed()
        settle()
        assertEquals(bottomBar.menu.getItem(0).itemId, bottomBar.selectedItemId)
        assertFalse(activity.currentFragment is CommunityFragment)
    }

    @Test
    fun settingsTreeOpensAndAChangedSettingIsKept() {
        // Returns true when the navigation took place.
        assertTrue(activity.navigateToLoginSource(LoginSource.SETTINGS_STATIC))
        settle()
        val settings = activity.currentFragment as SettingsFragment
        // Clicking the general screen preference replaces the current fragment with a new
        // SettingsFragment for that screen.
        settings.preferenceFragment.findPreference<androidx.preference.Preference>(activity.getString(R.string.preference_key_app_general_screen))!!.performClick()
        settle()
        val general = (activity.currentFragment as SettingsFragment).preferenceFragment as PreferenceFragment
        val key = activity.getString(R.string.preference_key_app_general_mobile_data_sync_images)
        val sync = general.findPreference<SwitchPreference>(key)!!
        // The switch state before the click is the baseline for both checks below.
        val before = sync.isChecked
        // the switch shows what the sync reads, and opening the settings raised no error
        assertEquals(RepositoryManager.instance(activity).get(RepositoryManager.BoolSyncSetting.SYNC_IMAGES_WITH_MOBILE_DATA), before)
        assertNull(ShadowToast.getTextOfLatestToast())
        sync.performClick()
        // The click flips the switch and writes the new value under the same key in the default
        // shared preferences. Using before as the default makes a missing entry fail the check.
        assertEquals(!before, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, before))
    }

    @Test
    fun mapMenuButtonOpensTheDrawerWhichListsTheBottomBarItems() {
        activity.findViewById<View>(R.id.search_bar_menu_button).performClick()
        settleDrawn()
        // The drawer was opened by the search bar's menu button.
        assertTrue(activity.mDrawerLayout.isDrawerOpen(GravityCompat.START))
        val mirror = activity.findViewById<ViewGroup>(R.id.header_layout_bottom_navigation_mirror_menu)
        // Each child of the mirror is a TextView, and their texts give the rows in bar order.
        val rows = (0 until mirror.childCount).map { (mirror.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Map", "Discover", "Record", "My page"), rows)

        // Closing without animation closes the drawer at once, so the footer click starts from a
        // closed drawer.
        activity.mDrawerLayout.closeDrawer(GravityCompat.START, false)
        activity.findViewById<View>(R.id.hamburger_footer).performClick()
        settleDrawn()
        assertTrue(activity.mDrawerLayout.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun selectedBottomBarItemIsReadableAndTheRecordIconStays() {
        val bottomBar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        val bar = activity.getColor(R.color.customer_colors__app_bar)
        // The colour for the checked and enabled state; 0 comes back when no state matches.
        val selected = bottomBar.itemTextColor!!.getColorForState(intArrayOf(android.R.attr.state_checked, android.R.attr.state_enabled), 0)
        val other = bottomBar.itemTextColor!!.getColorForState(intArrayOf(android.R.attr.state_enabled), 0)
        // A contrast of at least 4.5 to 1 against the bar colour is the WCAG AA level for normal
        // text.
        assertTrue(ColorUtils.calculateContrast(selected, bar) >= 4.5)
        assertTrue(selected != other)
        // The record item keeps its icon.
        assertTrue(bottomBar.menu.findItem(R.id.appbuilder__menu__bottom_bar__record).icon != null)
    }

    @Test
    fun drawerScreenGoesBackToTheMapByItsArrowAndByBack() {
        val settingsItem = activity.mNavigationView.menu.findItem(R.id.menu_main_static_footer_settings)
        // Opens the settings as if the drawer's settings footer item had been chosen.
        assertTrue(activity.onNavigationItemSelected(settingsItem))
        settle()
        val settings = activity.currentFragment as SettingsFragment
        val toolbar = settings.requireView().findViewById<Toolbar>(R.id.toolbar)
        // the arrow, by its label
        ArrayList<View>().apply { toolbar.findViewsWithText(this, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }.single().performClick()
        settle()
        // Up from the settings leads to the map search screen.
        assertTrue(activity.currentFragment is MapSearchFragment)

        activity.onNavigationItemSelected(settingsItem)
        settle()
        activity.onBackPressed()
        settle()
        // Back from the settings stays in the app and does not finish the activity.
        assertFalse(activity.isFinishing)
        assertTrue(activity.currentFragment is MapSearchFragment)
    }

    @Test
    fun myPageToolbarSettingsOpensTheSettings() {
        activity.findViewById<View>(R.id.appbuilder__menu__bottom_bar__mypage).performClick()
        settle()
        val toolbar = activity.currentFragment!!.requireView().findViewById<Toolbar>(R.id.toolbar)
        // performIdentifierAction returns true when the menu item was handled.
        assertTrue(toolbar.menu.performIdentifierAction(R.id.item_settings, 0))
        settle()
        assertTrue(activity.currentFragment is SettingsFragment)
    }

    @Test
    fun filterLinkWithMalformedCoordinatesOpensTheSearch() {
        // Neither lat=abc nor zoomLevel=x can be parsed, yet the link still opens the search
        // screen without an exception.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("zendelix://filter?lat=abc&lon=7&zoomLevel=x")))
        settle()
        assertTrue(activity.currentFragment is MapSearchFragment)
    }

    /** Two seconds as time passes on a device, or until [done] (a server's answer may take longer on a loaded machine). */
    private fun settle(done: (() -> Boolean)? = null) {
        // Without a condition the loop runs for 2 s of wall time. With one, it stops when the
        // condition holds or after 30 s.
        val end = System.currentTimeMillis() + if (done == null) 2_000 else 30_000
        while (System.currentTimeMillis() < end && done?.invoke() != true) {
            // Each pass moves the main looper's clock by 100 ms and sleeps 20 ms of real time, so
            // background work such as a server answer can finish. A 2 s wait therefore moves the
            // looper clock by up to about 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** The drawer slides as it is drawn: draws the screen while settling. */
    private fun settleDrawn() {
        // Only the draw calls matter, so a 10 by 10 bitmap serves as the target.
        val canvas = Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        // Twenty passes of 100 ms give 2 s of looper time.
        repeat(20) {
            activity.window.decorView.draw(canvas)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        }
    }
}
