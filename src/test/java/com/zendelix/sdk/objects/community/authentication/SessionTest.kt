/*
 * Signs in against a local API server and turns its answer into a Session. The server starts on a
 * free port, and a Configuration points the API at its base URL. login builds a POST to
 * community/login with a JSON body of username and password, sends it synchronously and reads a
 * single AuthenticateResponse. Session.tryCreate then either gives an active session or throws an
 * exception matching the server's deny code.
 */
package com.zendelix.sdk.objects.community.authentication

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.AccountNotActivatedException
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.WrongPasswordException
import com.zendelix.sdk.api.WrongUsernameException
import com.zendelix.sdk.api.image.ImgOAStatic
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    /**
     * Port 0 lets the system pick a free port, and baseUrl then carries the chosen one.
     */
    private val server = ApiServerStandIn().apply { start(0) }
    private val configuration = Configuration.builder().apiServer(Configuration.ApiServer.other(server.baseUrl)).build()
    /**
     * The request helpers of BaseApi are reached through an ImgOAStatic built on this
     * configuration.
     */
    private val api: BaseApi = ImgOAStatic(OAX(RuntimeEnvironment.getApplication(), configuration), configuration)

    @After
    fun stop() = server.close()

    private fun login(username: String, password: String): AuthenticateResponse {
        val body = ObjectMappers.getSharedMapper().createObjectNode().put("username", username).put("password", password)
        // The path is appended segment by segment to the API's base URI.
        val request = api.createHttpPost(api.baseUriBuilder.appendPath("community").appendPath("login"), body)
        // The anonymous TypeReference keeps the generic type, so the answer is read as
        // AuthenticateResponse. Here !! fails on a null answer, and single() fails unless exactly
        // one item came back.
        return api.createBaseRequest(request, object : TypeReference<AuthenticateResponse>() {}, null).sync()!!.single()
    }

    @Test
    fun aSignInAnswerBecomesAnActiveSession() {
        // The username is passed again as tryCreate's second argument.
        val session = Session.tryCreate(login("hiker@example.org", "summit-2026"), "hiker@example.org")
        assertEquals("u1001", session.userId)
        assertTrue(session.isActive)
        // A session just made from a sign-in does not need validation yet.
        assertTrue(!session.shouldValidate())
    }

    @Test
    fun denyCodesBecomeTheirExceptions() {
        // A wrong password, an unknown user and an account not yet activated each map to their own
        // exception type.
        assertThrows(WrongPasswordException::class.java) { Session.tryCreate(login("hiker@example.org", "nope"), "hiker@example.org") }
        assertThrows(WrongUsernameException::class.java) { Session.tryCreate(login("nobody@example.org", "x"), "nobody@example.org") }
        assertThrows(AccountNotActivatedException::class.java) { Session.tryCreate(login("newbie@example.org", "first-steps"), "newbie@example.org") }
    }
}
