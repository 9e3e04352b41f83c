/*
 * Exercises the communityX user module against ApiServerStandIn: login, token validation, logout,
 * automatic re-login after the server forgets its tokens, and a failed login. An
 * EncryptedDataStore.Private is configured, and autoLogin relies on the credentials stored there
 * by login. server is a var because one test restarts it on the same port, which keeps the baseUrl
 * held by the OAX configuration valid.
 */
package com.zendelix.sdk.api.community

import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.EncryptedDataStore
import com.zendelix.sdk.api.InvalidTokenException
import com.zendelix.sdk.api.WrongPasswordException
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommunityUserApiTest {

    private var server = ApiServerStandIn().apply { start(0) }
    private val oax = OAX(RuntimeEnvironment.getApplication(), Configuration.builder().apiServer(Configuration.ApiServer.other(server.baseUrl))
        .encryptedDataStore(EncryptedDataStore.Private(RuntimeEnvironment.getApplication())).build())
    /**
     * A single user module per test instance, whose activeSession follows the last login or
     * logout.
     */
    private val user = oax.communityX().user()

    @After
    fun stop() = server.close()

    @Test
    fun signInValidateTheTokenAndSignOut() {
        val session = user.login("hiker@example.org", "summit-2026").syncResult().getOrThrow()
        assertEquals("u1001", session.userId)
        // A successful login also makes the returned session the module's active one.
        assertEquals(session.token, user.activeSession?.token)

        assertEquals("u1001", user.validateToken(session.username, session.token).syncResult().getOrThrow().userId)

        assertEquals(true, user.logout().sync())
        assertNull(user.activeSession)
        // After logout the old token is rejected, and the InvalidTokenException is read from the
        // result rather than thrown.
        assertTrue(user.validateToken(session.username, session.token).syncResult().exceptionOrNull() is InvalidTokenException)
    }

    @Test
    fun aTokenTheServerNoLongerKnowsIsReplacedByASignInWithTheStoredCredentials() {
        val old = user.login("hiker@example.org", "summit-2026").syncResult().getOrThrow()
        // A restarted server has forgotten every token.
        val port = server.baseUrl.substringAfterLast(':').toInt()
        server.close()
        server = ApiServerStandIn().apply { start(port) }

        // autoLogin(true) meets a token the server no longer knows and signs in again with the
        // stored credentials, which yields a new token.
        val renewed = user.autoLogin(true).syncResult().getOrThrow()

        assertNotEquals(old.token, renewed.token)
        assertEquals("u1001", user.validateToken(renewed.username, renewed.token).syncResult().getOrThrow().userId)
    }

    @Test
    fun aWrongPasswordFailsAndStoresNoSession() {
        assertTrue(user.login("hiker@example.org", "summit-2025").syncResult().exceptionOrNull() is WrongPasswordException)
        // A failed login leaves no active session behind.
        assertNull(user.activeSession)
    }
}
