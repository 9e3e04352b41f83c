package app.viewmodel

import android.app.Application
import android.os.Looper
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The responsibles of the signed-in user's organization, as the facility screens list them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResponsiblesViewModelTest {

    private val server = ApiServerStandIn()

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("sdk.api_server")
    }

    @Test
    fun responsiblesAreTheOrganizationsUsers() {
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("sdk.api_server", server.start(0))
        OA.sharedConfiguration = null
        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()

        val responsibles = ResponsiblesViewModel(app).getResponsibles()
        responsibles.observeForever { }
        val end = System.currentTimeMillis() + 30_000
        while (responsibles.value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(setOf("u1001", "u1002", "u1003"), responsibles.value?.map { it.id }?.toSet())
        assertTrue(responsibles.value!!.any { it.title == "Bernd Biker" })
    }
}
