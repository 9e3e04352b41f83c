/*
 * Drives the synchronization module against the ApiServerRule server, each time through a freshly
 * built OAX signed in as a given user. One test checks that sending a tour to connected accounts
 * is reported true for a user who has a connected account and false for one who has none. The
 * other creates a POI, sees its id listed by the server and deletes it again.
 */
package com.zendelix.sdk.api.community

import android.app.Application
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.coroutine.CachingOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule

/**
 * The synchronization module against the API server stand-in, as a signed-in user.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommunitySynchronizationApiTest {

    @get:Rule val api = ApiServerRule()
    private val json = JsonNodeFactory.instance

    /**
     * Each call builds a new OAX, logs in and returns that instance's synchronization module. The
     * login result is not checked, so a failed sign-in only shows in later assertions.
     */
    private fun signIn(username: String, password: String) =
        OAX(RuntimeEnvironment.getApplication()).also { it.community().user().login(username, password).sync() }.community().synchronization()

    @Test
    fun tourIsSentToConnectedAccountsOnlyWhenTheUserHasSome() {
        val sync = signIn("hiker@example.org", "summit-2026")
        assertEquals(listOf("garmin-connect"), sync.loadConnectedAccounts(CachingOptions.builder().build()).sync()!!.map { it.id })
        // The id sent on is the id of the object in the server's answer to createTour.
        val tourId = sync.createTour(json.objectNode().put("type", "tour").put("title", "Ridge walk")).sync()!!.getObject().id
        assertEquals(true, sync.sendTourToConnectedAccounts(tourId).sync())

        val biker = signIn("biker@example.org", "gravel-road")
        // The biker account can create a tour, but sending it to connected accounts is answered
        // with false.
        assertEquals(false, biker.sendTourToConnectedAccounts(biker.createTour(json.objectNode().put("type", "tour").put("title", "Gravel loop")).sync()!!.getObject().id).sync())
    }

    @Test
    fun poiIsCreatedAndDeletedOnTheServer() {
        val sync = signIn("hiker@example.org", "summit-2026")
        val poi = sync.createPoi(json.objectNode().put("type", "poi").put("title", "Spring")).sync()!!.getObject()
        // The new POI's id is the only one listed, so this user has no other POIs on the server.
        assertEquals(listOf(poi.id), sync.loadPoiIds().sync()!!.ids)

        assertEquals(true, sync.deletePoi(poi.id).sync())
        // After the delete, the server lists no POI ids for the user.
        assertTrue(sync.loadPoiIds().sync()!!.ids.isEmpty())
    }
}
