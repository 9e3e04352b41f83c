package com.zendelix.showcase

import androidx.preference.PreferenceManager
import com.zendelix.navigation.R
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.search.UserSuggestQuery
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import deeplink.AppFeatureSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OAApplicationTest {

    private val server = ApiServerStandIn().apply { start(0) }

    @After
    fun stop() {
        server.close()
        // Resets the shared SDK configuration so that what initialize set up in one test is not in
        // effect in the next, by which time this test's server is closed.
        OA.sharedConfiguration = null
    }

    @Test
    fun applicationStartsAndTheSdkReachesTheServerOfTheSetting() {
        val app = RuntimeEnvironment.getApplication() as OAApplication
        // commit() writes synchronously, so both values are stored before initialize reads them;
        // choosing the "other" server value is what makes the hostname key count.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(R.string.preference_key_app_developer_api_server), app.getString(R.string.preference_value_app_developer_api_server_other))
            .putString(app.getString(R.string.preference_key_app_developer_api_server_other_hostname), server.baseUrl)
            .commit()

        OAApplication.initialize(app)

        val users = OAX(app).search().userSuggest(UserSuggestQuery.builder().query("hil").build()).sync()!!
        assertEquals(listOf("Hilde Hiker"), users.map { it.title })
    }

    @Test
    fun theAppWritesItsLogWhileTheSupportLogSettingIsOn() {
        val app = RuntimeEnvironment.getApplication() as OAApplication
        val key = app.getString(R.string.preference_key_app_general_activate_support_debug)
        OAApplication.initialize(app)
        assertFalse(AppFeatureSet.isLogWritingEnabled())

        // The switch is turned on after initialize and is still seen without initializing again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true).commit()
        assertTrue(AppFeatureSet.isLogWritingEnabled())
    }
}
