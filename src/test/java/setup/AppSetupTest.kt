/*
 * Puts one developer setting into the default shared preferences, runs AppSetup.run and reads the
 * values back by their resource keys. This checks which keys receive defaults and which user
 * values stay.
 */
package setup

import android.app.Application
import androidx.preference.PreferenceManager
import com.zendelix.navigation.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A fresh start gives the settings the tree's defaults and keeps what the user has set. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppSetupTest {

    @Test
    fun freshStartSetsTheTreeDefaultsAndKeepsTheUsersValues() {
        val context = RuntimeEnvironment.getApplication()
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val mapViewFps = context.getString(R.string.preference_key_app_developer_custom_map_view_fps)
        val writeLog = context.getString(R.string.preference_key_app_developer_write_log)
        // commit writes synchronously, so the value is stored before AppSetup.run starts.
        preferences.edit().putBoolean(writeLog, true).commit()

        AppSetup.run(context)

        // A key with no value gets a default. The write-log flag, set to true above, stays true.
        assertEquals("60", preferences.getString(mapViewFps, null))
        assertEquals(true, preferences.getBoolean(writeLog, false))
        // The API server key must hold the text of the
        // preference_value_app_developer_api_server_default string.
        assertEquals(
            context.getString(R.string.preference_value_app_developer_api_server_default),
            preferences.getString(context.getString(R.string.preference_key_app_developer_api_server), null),
        )
    }
}
