/*
 * Checks how recording the app version classifies a start as first install, unchanged or update.
 * It also checks how a default API server choice round-trips through store and load. The test
 * writes the version_info_preferences store directly to plant an older or newer stored code.
 */
package com.zendelix.showcase.settings

import android.content.Context
import com.zendelix.sdk.Configuration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppVersionInfoTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun installThenUnchangedThenUpdate() {
        val info = AppVersionInfo(context)
        // With nothing stored, the first record reports an install at 3492318, and
        // storedVersionState afterwards reads unchanged.
        assertEquals(VersionInstall(3492318), info.recordVersionState())
        assertEquals(VersionUnchanged, info.storedVersionState)

        // Planting 3492000 makes the next record report an update from 3492000 to 3492318.
        // Recording again reports unchanged, so each record writes the current code back.
        context.getSharedPreferences("version_info_preferences", Context.MODE_PRIVATE).edit()
            .putInt("app_version_code", 3492000).commit()
        assertEquals(VersionUpdate(3492000, 3492318), info.recordVersionState())
        assertEquals(VersionUnchanged, info.recordVersionState())

        context.getSharedPreferences("version_info_preferences", Context.MODE_PRIVATE).edit()
            .putInt("app_version_code", 3500000).commit()
        // storedVersionState ignores the newly planted 3500000 and stays unchanged: it reflects
        // the last record, not a fresh read.
        assertEquals(VersionUnchanged, info.storedVersionState)
    }

    @Test
    fun defaultApiServerIsStoredByItsOptionValue() {
        val info = AppVersionInfo(context)
        assertNull(info.loadDefaultApiServer(context))
        info.storeDefaultApiServer(context, Configuration.ApiServer.approval())
        assertTrue(info.loadDefaultApiServer(context)!!.isApproval)
        // A server outside the named options is not loaded back as a default: loading gives null,
        // and the approval server stored before is no longer returned either.
        info.storeDefaultApiServer(context, Configuration.ApiServer.other("localhost"))
        assertNull(info.loadDefaultApiServer(context))
    }
}
