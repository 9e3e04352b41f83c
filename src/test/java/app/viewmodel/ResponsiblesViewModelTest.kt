/*
 * Robolectric test that ResponsiblesViewModel lists the users of the signed-in user's
 * organization; it waits on the LiveData by observing it and idling.
 */
package app.viewmodel

import android.app.Application
import com.zendelix.sdk.OAX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.idleUntil

/** The responsibles of the signed-in user's organization, as the facility screens list them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResponsiblesViewModelTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun responsiblesAreTheOrganizationsUsers() {
        val app = RuntimeEnvironment.getApplication()
        // The login comes first, because the list belongs to the signed-in user's organization.
        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()

        val responsibles = ResponsiblesViewModel(app).getResponsibles()
        responsibles.observeForever { }
        idleUntil { responsibles.value != null }
        // Compared as a set of ids, so order and duplicates do not matter.
        assertEquals(setOf("u1001", "u1002", "u1003"), responsibles.value?.map { it.id }?.toSet())
        // At least one entry must carry this title.
        assertTrue(responsibles.value!!.any { it.title == "Bernd Biker" })
    }
}
