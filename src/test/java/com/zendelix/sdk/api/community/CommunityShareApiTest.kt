/*
 * Checks that the community share module builds a share link from a tour id, and that a shared
 * tour loads only with its matching share token. The server is an ApiServerStandIn started on a
 * free port.
 */
package com.zendelix.sdk.api.community

import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommunityShareApiTest {

    /**
     * start(0) picks a free port. The OAX below reads server.baseUrl, so the server must already
     * be running when OAX is built, which the order of the property initializers ensures.
     */
    private val server = ApiServerStandIn().apply { start(0) }
    private val oax = OAX(RuntimeEnvironment.getApplication(), Configuration.builder().apiServer(Configuration.ApiServer.other(server.baseUrl)).build())

    @After
    fun stop() = server.close()

    @Test
    fun aSharedTourOpensOnlyWithItsShareToken() {
        val share = oax.community().share()
        assertEquals("https://share.zendelix.example/s/300100", share.link("300100").syncResult().getOrThrow().url)

        // Loading with the type and the matching token yields a Tour whose title comes from the
        // server.
        val tour = share.load("300100", OoiType.TOUR, "tok-300100").syncResult().getOrThrow()
        assertTrue(tour is Tour)
        assertEquals("Ridge walk", tour.title)

        // The token went only to the module that mutate changed: the next contents module has none.
        assertTrue(oax.contents().loadOoi("300100").syncResult().isFailure)
        // A token that does not match makes the load fail.
        assertTrue(share.load("300100", "wrong-token").syncResult().isFailure)
    }
}
