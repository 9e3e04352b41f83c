/*
 * Signs in and asks the in-app purchases module to validate a purchase the server does not
 * confirm, expecting false in the answer's data.
 */
package com.zendelix.sdk.api.iap

import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InAppPurchasesApiTest {

    private val server = ApiServerStandIn().apply { start(0) }
    private val oax = OAX(RuntimeEnvironment.getApplication(), Configuration.builder().apiServer(Configuration.ApiServer.other(server.baseUrl)).build())

    @After
    fun stop() = server.close()

    @Test
    fun aPurchaseTheServerDoesNotConfirmIsInvalid() {
        // The login comes first so validation is requested as this user, and getOrThrow fails the
        // test if the login does not succeed.
        oax.communityX().user().login("biker@example.org", "gravel-road").syncResult().getOrThrow()

        val answer = oax.inAppPurchases().validatePurchase("pro_yearly", "GPA.3300-1", "purchase-token", "intro", "navigation", true).sync()

        // If answer is null, answer?.data is null too, so the comparison with false fails instead
        // of throwing.
        assertEquals(false, answer?.data)
    }
}
