package com.zendelix.sdk.api.community

import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommunityApiTest {

    private val server = ApiServerStandIn().apply { start(0) }
    private val oax = OAX(RuntimeEnvironment.getApplication(), Configuration.builder().apiServer(Configuration.ApiServer.other(server.baseUrl)).build())

    @Before
    fun signIn() {
        oax.community().user().login("hiker@example.org", "summit-2026").syncResult().getOrThrow()
    }

    @After
    fun stop() = server.close()

    @Test
    fun theSignedInUsersMembership() {
        val membership = oax.community().membership().membership().syncResult().getOrThrow().membership
        assertTrue(membership.isProUser)
        assertEquals(2, membership.level)
    }
}
