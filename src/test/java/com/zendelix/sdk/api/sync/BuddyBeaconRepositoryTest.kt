/*
 * Two users share buddy beacons through the ApiServerRule server. The biker account requests a
 * share link, sends one location and signs out, then the hiker account signs in and follows
 * through that link. One test reads the followed beacon through RepositoryManager's buddy beacon
 * repository, the other through fetchLastLocations of the buddyBeacon module. Both check that what
 * was sent arrives at the follower.
 */
package com.zendelix.sdk.api.sync

import android.app.Application
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BuddyBeaconRepositoryTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun aFollowedBuddysSentLocationIsInTheirBeacon() {
        val app = RuntimeEnvironment.getApplication()
        val oax = OAX(app)
        oax.community().user().login("biker@example.org", "gravel-road").sync()
        // The link is requested while signed in as the sharing user, so following it later ties
        // the follower to that user.
        val link = oax.buddyBeacon().requestShareLink().sync()!!.data!!
        // The message carries a point and a time, and the time is looked for again in the beacon
        // at the end.
        val sent = BuddyBeaconMessage.builder().point(ApiLocation(47.5, 11.1)).messageDateTime("2026-12-15T08:00:00Z").build()
        oax.buddyBeacon().send(listOf(sent)).sync()
        // Logging out before the second login makes the follow and all later reads run as the
        // follower.
        oax.community().user().logout().sync()
        oax.community().user().login("hiker@example.org", "summit-2026").sync()
        oax.buddyBeacon().followUsingShareLink(link).sync()

        // The repository comes from RepositoryManager's shared instance for the application, not
        // from this OAX.
        val repository = RepositoryManager.instance(app).buddyBeacon
        val ids = repository.fetchAllIds().data!!.map { it.id }
        // single() fails unless the server returns exactly one beacon for the fetched ids.
        val beacon = repository.fetchObjectsFromServer(ids).data!!.single().json

        // the message the SDK matched to the buddy, not an empty one
        assertEquals(listOf("u1002", "2026-12-15T08:00:00Z"), listOf(beacon.path("id").asText(), beacon.path("message").path("messageDateTime").asText()))
    }

    @Test
    fun aBuddysSharedHistoryReachesTheFollower() {
        val app = RuntimeEnvironment.getApplication()
        val oax = OAX(app)
        oax.community().user().login("biker@example.org", "gravel-road").sync()
        val link = oax.buddyBeacon().requestShareLink().sync()!!.data!!
        // sharingHistory(true) is the flag the follower is expected to see set.
        val sent = BuddyBeaconMessage.builder().point(ApiLocation(47.5, 11.1)).messageDateTime("2026-12-15T08:00:00Z").sharingHistory(true).build()
        oax.buddyBeacon().send(listOf(sent)).sync()
        oax.community().user().logout().sync()
        oax.community().user().login("hiker@example.org", "summit-2026").sync()
        oax.buddyBeacon().followUsingShareLink(link).sync()

        // u1002 is the followed user's id, as the beacon id in the first test also shows.
        val received = oax.buddyBeacon().fetchLastLocations(listOf("u1002")).sync()!!.data!!.single()
        assertEquals(true, received.isSharingHistory)
    }
}
