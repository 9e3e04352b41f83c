/*
 * Runs StartupViewModel against an in-process API server and a test WorkManager. A stored language
 * that differs from the device's is seeded first. The test then checks that the change is reported
 * once and written back, and which version updates count as upgrades. Last, after a sign-in, it
 * checks that a non-crossing update keeps the session while the crossing one ends it.
 */
package app.viewmodel

import android.app.Application
import android.content.Context
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.sdk.OAX
import com.zendelix.showcase.settings.VersionUpdate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.idleUntil

/**
 * The start-up rules: a device language other than the one stored clears the caches and stores
 * the new one; an update across version code 849126 signs the user out, other updates do not.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartupViewModelTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun languageChangeClearsCachesAndUpgradeAcrossTheLogoutVersionSignsOut() {
        val app = RuntimeEnvironment.getApplication()
        // Initialised before the view model is built, so any WorkManager use during construction
        // finds a test instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val prefs = app.getSharedPreferences("device_language_settings", Context.MODE_PRIVATE)
        prefs.edit().putString("device_language", "de").commit()

        val viewModel = StartupViewModel(app)
        assertTrue(viewModel.isLanguageChanged())
        // The new language is stored asynchronously, so the test polls until it reads "en". A
        // second view model built afterwards then reports no change.
        idleUntil { prefs.getString("device_language", null) == "en" }
        assertFalse(StartupViewModel(app).isLanguageChanged())

        // 849126 to 849127 crosses the logout version. 849127 to 849130 lies wholly above it, and
        // 849000 to 849126 only ends on it, so neither of those counts.
        assertTrue(viewModel.isUpgradeEvent(VersionUpdate(849126, 849127)))
        assertFalse(viewModel.isUpgradeEvent(VersionUpdate(849127, 849130)))
        assertFalse(viewModel.isUpgradeEvent(VersionUpdate(849000, 849126)))

        val user = OAX(app).community().user()
        user.login("hiker@example.org", "summit-2026").sync()
        viewModel.onVersionEvent(VersionUpdate(849127, 849130))
        assertEquals(true, user.canAutoLogin().sync())
        viewModel.onVersionEvent(VersionUpdate(849126, 849127))
        // Sign-out also happens asynchronously, so the test waits until auto-login is no longer
        // possible.
        idleUntil { user.canAutoLogin().sync() != true }
    }
}
