/*
 * Checks a requester that sends suggestion queries as text is typed and reports answers to a
 * listener. A blank text sends nothing. When a second query follows at once, the first answer to
 * reach the listener is for the latest text. The search API is built on a local server started on
 * a free port.
 */
package com.zendelix.sdk.utils

import android.os.Looper
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.objects.search.Suggestion
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TypeAheadRequesterTest {

    private val server = ApiServerStandIn().apply { start(0) }
    private val oa = OAX(RuntimeEnvironment.getApplication(), Configuration.builder().apiServer(Configuration.ApiServer.other(server.baseUrl)).build())

    @After
    fun stop() = server.close()

    @Test
    fun onlyTheLatestTextIsAnsweredAndBlankTextAsksNothing() {
        val answers = mutableListOf<List<String>>()
        // An error adds an empty list, so it shows up in answers and fails the final comparison.
        val listener = object : ContinuousRequester.Listener<List<Suggestion>> {
            override fun onUpdate(data: List<Suggestion>?) { answers.add(data!!.map { it.title }) }
            override fun onError() { answers.add(emptyList()) }
        }
        val requester = TypeAheadRequester(oa.search())

        // Text of only spaces counts as blank, and query returns false.
        assertFalse(requester.query(SuggestQuery.builder().query("  ").build(), listener))
        requester.query(SuggestQuery.builder().query("ridge").build(), listener)
        // The second query follows at once and carries a POI type filter.
        requester.query(SuggestQuery.builder().query("chap").types(setOf(Suggestion.Type.POI)).build(), listener)
        // Answers reach the listener on the main thread.
        val end = System.currentTimeMillis() + 30_000
        // Pumps the paused main looper every 20 ms for up to 30 s and stops at the first answer.
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Exactly one answer, for chap, holding the two titles the server returns.
        assertEquals(listOf(listOf("Valley chapel", "Lake shore chapel")), answers)
    }
}
