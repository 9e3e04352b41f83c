/*
 * Plain unit tests of the request combinators. chain feeds a result into the next request,
 * transform maps it, and chainCombine pairs both results. A failure, a null transform, a cancel or
 * a throwing step each turns into a failed result, and a failed request does not call its chain
 * generator. ResultRequest supplies fixed values or errors, so no network is used.
 */
package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.chain
import com.zendelix.sdk.chainCombine
import com.zendelix.sdk.transform
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException

class RequestChainTest {

    @Test
    fun chainAndTransformPassTheValueOn() {
        // 2 is chained to 2 * 10 = 20 and then formatted, so sync gives "n=20".
        val request = ResultRequest(2).chain { ResultRequest(it * 10) }.transform { "n=$it" }
        assertEquals("n=20", request.sync())
        assertEquals(Pair(2, "x"), runBlocking { ResultRequest(2).chainCombine { ResultRequest("x") }.async() })
        var heard: String? = null
        // heard is read right after the call returns, so the callback must have run by then. The
        // same request is run again here after sync.
        request.async { heard = it }
        assertEquals("n=20", heard)
    }

    @Test
    fun aFailureSkipsTheRestOfTheChain() {
        val error = ApiException("down")
        var generatorCalls = 0
        val chained = ResultRequest<Int>(error).chain { generatorCalls++; ResultRequest(it) }
        assertSame(error, chained.syncResult().exceptionOrNull())
        assertEquals(0, generatorCalls)
        // transform turns a failed request into "nothing to transform"
        assertTrue(chained.transform { it + 1 }.syncResult().exceptionOrNull() is NoResultException)
    }

    @Test
    fun emptyResultsCancelationAndThrowingStepsBecomeFailures() {
        // A transform that returns null yields NoResultException rather than a null value.
        assertTrue(ResultRequest(2).transform<Int?, Int> { null }.syncResult().exceptionOrNull() is NoResultException)

        val lazy = ResultRequest(Block { 5 })
        // Cancelled before it is ever run, the Block-backed request fails with CanceledException.
        lazy.cancel()
        assertTrue(lazy.syncResult().exceptionOrNull() is CanceledException)

        val io = IOException("offline")
        val thrown: BaseRequest<Int> = ResultRequest(1).chain { throw io }
        // The thrown exception comes back as the same object, not wrapped, and sync returns null
        // for the failed request.
        assertSame(io, thrown.syncResult().exceptionOrNull())
        assertNull(thrown.sync())
    }
}
