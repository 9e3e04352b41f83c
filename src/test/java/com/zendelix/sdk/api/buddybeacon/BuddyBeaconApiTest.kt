/*
 * Checks that following through a share link whose URL lacks the id the module needs is refused
 * with InvalidParameterException.
 */
package com.zendelix.sdk.api.buddybeacon

import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.InvalidParameterException
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BuddyBeaconApiTest {

    @Test
    fun aShareLinkWithoutItsIdIsRefusedWithoutARequest() {
        // No server listens here: any request would fail with a connection error instead.
        val oax = OAX(RuntimeEnvironment.getApplication(), Configuration.builder().apiServer(Configuration.ApiServer.other("http://127.0.0.1:9")).build())

        val result = oax.buddyBeacon().followUsingShareLink("https://share.zendelix.example/s/300100").syncResult()

        // InvalidParameterException here, rather than the connection failure the dead port would
        // cause, shows that no request was sent.
        assertTrue(result.exceptionOrNull() is InvalidParameterException)
    }
}
