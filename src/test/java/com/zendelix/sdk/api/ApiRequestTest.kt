/*
 * Runs BaseApi requests through ImgOAStatic against a local API server on a free port. A
 * share-link GET is parsed through a Jackson TypeReference into its items. An error answer fails
 * the chain with ApiException and an unknown path fails it with IOException, and neither runs the
 * chained step. The server is closed after each test.
 */
package com.zendelix.sdk.api

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.image.ImgOAStatic
import com.zendelix.sdk.chain
import com.zendelix.stubs.apiserver.ApiServerStandIn
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiRequestTest {

    /**
     * Port 0 lets the system choose a free port, and baseUrl then points the configuration at it.
     */
    private val server = ApiServerStandIn().apply { start(0) }
    private val configuration = Configuration.builder().apiServer(Configuration.ApiServer.other(server.baseUrl)).build()
    private val api: BaseApi = ImgOAStatic(OAX(RuntimeEnvironment.getApplication(), configuration), configuration)

    @After
    fun stop() = server.close()

    /**
     * Builds a GET on link/share/<id> from a new copy of the API's base URI.
     */
    private fun shareLink(id: String) =
        api.createHttpGet(api.baseUriBuilder.appendPath("link").appendPath("share").appendPath(id))

    @Test
    fun answersAreParsedIntoTheirItems() {
        // The outer Response type is unwrapped, so sync yields the list of items, of which exactly
        // one is expected.
        val links = api.createBaseRequest(
            shareLink("300100"),
            object : TypeReference<Response<ContentsAnswer<ObjectNode>, ObjectNode>>() {},
            null
        ).sync()
        assertEquals("https://share.zendelix.example/s/300100", links!!.single().path("url").asText())
    }

    @Test
    fun answerErrorsAndHttpErrorsFailTheChainWithoutItsNextStep() {
        var nextStepRan = false
        // The server answers share id 404 with an error inside the answer body, which fails the
        // request as ApiException rather than as a transport error.
        val missing = api.createBaseRequest(shareLink("404"), object : TypeReference<ContentsAnswer<ObjectNode>>() {}, null)
            .chain { nextStepRan = true; ResultRequest(it.size) }
        assertTrue(missing.syncResult().exceptionOrNull() is ApiException)

        val noSuchPath = api.createHttpGet(api.baseUriBuilder.appendPath("nowhere"))
        val failed = api.createBaseRequest(noSuchPath, object : TypeReference<ContentsAnswer<ObjectNode>>() {}, null)
            .chain { nextStepRan = true; ResultRequest(it.size) }
        assertTrue(failed.syncResult().exceptionOrNull() is IOException)
        // One flag serves both chains: if either had reached its next step, it would be true.
        assertFalse(nextStepRan)
    }
}
