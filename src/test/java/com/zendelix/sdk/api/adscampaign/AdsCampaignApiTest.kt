/*
 * Checks ad id lookups of the ads campaign module against a local API server. An empty query gives
 * three ids, and a zone plus a content id narrows the result to one. A content id that is not all
 * digits fails with InvalidParameterException.
 */
package com.zendelix.sdk.api.adscampaign

import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.InvalidParameterException
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdsCampaignApiTest {

    private val server = ApiServerStandIn().apply { start(0) }
    private val oax = OAX(RuntimeEnvironment.getApplication(), Configuration.builder().apiServer(Configuration.ApiServer.other(server.baseUrl)).build())

    @After
    fun stop() = server.close()

    @Test
    fun adIdsOfAZoneAndContentAndANonNumericContentIdRefused() {
        val ads = oax.adsCampaign()

        // The safe call lets a null result fail the comparison instead of throwing.
        assertEquals(listOf("500001", "500002", "500003"), ads.findAdIds(AdsCampaignQuery.builder().build()).sync()?.ids)
        assertEquals(listOf("500004"), ads.findAdIds(AdsCampaignQuery.builder().zone("map").contentId("300100").build()).sync()?.ids)
        // 30o100 has the letter o where a digit belongs, so the lookup fails as
        // InvalidParameterException.
        assertTrue(ads.findAdIds(AdsCampaignQuery.builder().contentId("30o100").build()).syncResult().exceptionOrNull() is InvalidParameterException)
    }
}
