package deeplink

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The share-URL parsers the router rests on: the marked position (latitude first) and the camera (zoom, longitude, latitude). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeepLinkRouterTest {

    @Test
    fun sharedMapUrlsGiveThePositionAndTheCamera() {
        val location = DeepLinkRouter.parseLocationFromUrl("https://example.org/map/?wt=(47.9,8.5)#zc=(12,8.5,47.9)")!!
        assertEquals(47.9, location.latitude, 1e-9)
        assertEquals(8.5, location.longitude, 1e-9)
        val camera = DeepLinkRouter.parseCameraFromUrl("https://example.org/map/#zc=(12,8.5,47.9)")!!
        assertEquals(12.0, camera.zoom, 1e-9)
        assertEquals(47.9, camera.target!!.latitude, 1e-9)
        // a position after the hash is not parsed
        assertNull(DeepLinkRouter.parseLocationFromUrl("https://example.org/map/#wt=(47.9,8.5)"))
    }
}
