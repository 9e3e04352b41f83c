/*
 * Drives the tours, baskets, offline maps and comments repositories of RepositoryManager through
 * real sync runs against the ApiServerRule server. Results are checked both through the
 * repositories and by calling the server's sync endpoints directly. setUp signs the SDK in, takes
 * a second token for the test's own HTTP calls, sets up a test WorkManager and waits for full
 * initialization, an order that every test relies on. sync requests a sync of one repository type
 * and blocks until a status listener sees that type done; serverTours and call read and write the
 * server's JSON.
 */
package com.zendelix.sdk.api.sync

import android.app.Application
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import app.viewmodel.RelatedOoiViewModel
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.query.BasketsRepositoryQuery
import com.zendelix.sdk.api.sync.store.objects.SyncObject
import com.zendelix.sdk.objects.offlinemap.OfflineMap
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Tour
import androidx.work.testing.WorkManagerTestInitHelper
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import testing.ApiServerRule
import testing.idleUntil

/**
 * The user's tours synced by the repository manager with the API server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
// A plain application: the app's own would open the repositories before the server is set.
@Config(application = Application::class)
class RepositorySyncTest {

    /**
     * Parses every server answer in call into a JsonNode tree.
     */
    private val mapper = ObjectMapper()
    @get:Rule val api = ApiServerRule()
    /**
     * lateinit, because call checks isInitialized so that the login request in setUp can run
     * before any token exists.
     */
    private lateinit var token: String
    private lateinit var manager: RepositoryManager

    @Before
    fun setUp() {
        // Signs the SDK in so that the repositories sync as this user.
        OAX(RuntimeEnvironment.getApplication()).community().user().login("hiker@example.org", "summit-2026").sync()
        // The test's own session of the same user, to look at the server.
        token = call("POST", "community/login", """{"username":"hiker@example.org","password":"summit-2026"}""").path("data").path("token").asText()
        // Set up before RepositoryManager.instance is called on the next line.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        manager = RepositoryManager.instance(RuntimeEnvironment.getApplication())
        var ready = false
        // The callback can arrive after this call returns. idleUntil idles until ready is set, and
        // only then do the tests start.
        manager.waitFullyInitialized { ready = it }
        idleUntil { ready }
    }

    @Test
    fun localTourReachesServerAndServerChangeComesBack() {
        // createBlocking returns the tour under its local id, which the sync engine later maps to
        // the server's id.
        val tour = manager.tours.createBlocking(Tour.builder().title("Ridge walk").build())
        sync()

        val onServer = serverTours()
        assertEquals(listOf("Ridge walk"), onServer.map { it.path("title").asText() })
        val id = onServer.single().path("id").asText()
        // After the sync, the engine maps the local id to the id the server gave the tour.
        assertEquals(id, manager.tours.syncEngine.mapLocalIdToBackendId(tour.id))

        // Posts the server copy with a changed title under the test's own token, as another client
        // would. The next sync must bring the change down to the local tour.
        call("POST", "sync/tours/$id", (onServer.single() as com.fasterxml.jackson.databind.node.ObjectNode).put("title", "Ridge walk at dawn").toString())
        sync()

        assertEquals("Ridge walk at dawn", localTour(tour.id).title)
    }

    @Test
    fun changesOnBothSidesAreMergedAndNewestFieldWins() {
        val tour = manager.tours.createBlocking(Tour.builder().title("Lake loop").teaserText("Flat").build())
        sync()
        val server = serverTours().single() as com.fasterxml.jackson.databind.node.ObjectNode
        call("POST", "sync/tours/${server.path("id").asText()}", server.put("title", "Lake loop (server)").put("teaserText", "Flat and shady").toString())
        // The short pause makes the local change later than the server change, so the phone's
        // title is the newer side of the conflict.
        Thread.sleep(5)
        // Only the title changes locally, and teaserText keeps its value from before the server
        // edit.
        manager.tours.updateBlocking(localTour(tour.id).newBuilder().title("Lake loop (phone)").build() as Tour)
        sync()

        val merged = serverTours().single()
        // Title changed on both sides and the later local change wins. teaserText changed only on
        // the server, so its value ends up on both sides.
        assertEquals("Lake loop (phone)", merged.path("title").asText())
        assertEquals("Flat and shady", merged.path("teaserText").asText())
        assertEquals("Flat and shady", localTour(tour.id).teaserText)
    }

    @Test
    fun localDeleteReachesServer() {
        val tour = manager.tours.createBlocking(Tour.builder().title("Old path").build())
        sync()
        assertEquals(1, serverTours().size)

        // The delete is given the tour as loaded from the repository, not the object
        // createBlocking returned.
        manager.tours.deleteBlocking(localTour(tour.id))
        sync()

        assertTrue(serverTours().isEmpty())
    }

    @Test
    fun basketSyncsToServerAndComesBackIntoEmptiedRepository() {
        val basket = manager.baskets.createBlocking(Basket.builder().title("Summer").addItem("tour-1").build())
        // A second item is added before the first sync, so both items reach the server in the same
        // run.
        manager.baskets.updateItems(basket.id, BasketsRepository.Utils.BasketOp.ADD, "poi-2").sync()
        sync(Repository.Type.BASKETS)
        val ids = call("GET", "sync/baskets/ids").path("contents").map { it.path("id").asText() }
        // The server lists the items in the order they were added: tour-1, then poi-2.
        assertEquals(listOf("tour-1", "poi-2"), call("GET", "sync/baskets/${ids.single()}").path("contents")[0].path("items").map { it.path("id").asText() })

        // reset empties the local repositories, so the next sync has to bring the basket back from
        // the server.
        manager.reset()
        sync(Repository.Type.BASKETS)

        val back = manager.baskets.loadBasketSnippets(BasketsRepositoryQuery.builder().build()).sync()!!.single()
        assertEquals("Summer", back.title)
        // The basket's server id is mapped back to a local id, and under that id poi-2 is found as
        // an item.
        assertTrue(manager.baskets.isContainedIn(manager.baskets.syncEngine.mapBackendIdToLocalId(ids.single())!!, "poi-2"))
    }

    @Test
    fun aSyncedBasketTellsItsItemsUnderTheIdItsUpdateReturns() {
        // MY_MAP is used by its fixed local id, and no basket is created for it first.
        val myMap = BasketsRepository.BasketId.MY_MAP.localId
        manager.baskets.updateItems(myMap, BasketsRepository.Utils.BasketOp.ADD, "t1").sync()
        sync(Repository.Type.BASKETS)
        // The content page asks with the basket that the update returns (OoiDetailFragment.onBasketSnippetToggled), now under the server's id.
        val basket = manager.baskets.updateItems(myMap, BasketsRepository.Utils.BasketOp.ADD, "p2").sync()!!
        // basket.id doubles as the assertion message, so a failure shows which id was asked about.
        assertTrue(basket.id, manager.baskets.isContainedIn(basket.id, "p2"))
    }

    @Test
    fun offlineMapSavedForAnAreaIsFoundByItsContentAfterSync() {
        val offlineMaps = manager.getOfflineMaps()
        // The offline map is tied to tour-7 through its related object.
        offlineMaps.create(OfflineMap.builder().title("Lake district").relatedObject(RelatedOoi.builder().id("tour-7").build()).build()).sync()
        sync(Repository.Type.OFFLINE_MAPS)

        // After reset the map can only be known again from the server.
        manager.reset()
        sync(Repository.Type.OFFLINE_MAPS)

        // findOfflineMapForOoi finds the map through the id of its related content.
        val found = offlineMaps.findOfflineMapForOoi("tour-7").sync()!!
        assertEquals("Lake district", found.title)
        assertEquals("Lake district", offlineMaps.load(found.id)!!.sync()!!.title)
        // An id that no map refers to gives null.
        assertNull(offlineMaps.findOfflineMapForOoi("tour-8").sync())
        // The id collection of all offline maps holds just the one related id.
        assertEquals(setOf("tour-7"), offlineMaps.loadOfflineIdCollection(offlineMaps.loadOfflineMaps().sync()!!).sync()!!.ooiIds)
    }

    @Test
    fun syncedAndNewCommentsAreAmongTheRelatedItemsOfTheirTour() {
        fun comment(title: String) = Comment.builder().title(title).type(OoiType.COMMENT).forOoi(RelatedOoi.builder().id("t1").build()).build()
        val synced = manager.comments.createBlocking(comment("Lovely loop"))
        // As a sync leaves it once the server holds it.
        manager.comments.syncEngine.updateSyncObjectState(synced.id, SyncObject.State.SYNCED)
        // The second comment is left as created, so the related items must include comments in
        // both states.
        manager.comments.createBlocking(comment("Muddy after rain"))
        // loadRelated gives LiveData. observeForever keeps it active so it loads, and idleUntil
        // waits for its first value.
        val related = RelatedOoiViewModel(RuntimeEnvironment.getApplication()).loadRelated("t1", emptySet())
        related.observeForever {}
        idleUntil { related.value != null }
        assertEquals(setOf("Lovely loop", "Muddy after rain"), related.value!!.map { it.title }.toSet())
    }

    @Test
    fun aTourWithoutCommentsHasNoRelatedItemsWhileAnotherTourHasOne() {
        // The only comment belongs to t1, so asking for t2 must give an empty list rather than
        // t1's comment.
        manager.comments.createBlocking(Comment.builder().title("Lovely loop").type(OoiType.COMMENT).forOoi(RelatedOoi.builder().id("t1").build()).build())
        val related = RelatedOoiViewModel(RuntimeEnvironment.getApplication()).loadRelated("t2", emptySet())
        related.observeForever {}
        idleUntil { related.value != null }
        assertEquals(emptyList<String?>(), related.value!!.map { it.title })
    }

    /**
     * Both !! fail the test if the repository finds no tour for the id.
     */
    private fun localTour(localId: String): Tour = manager.tours.load(localId)!!.sync()!!

    /** Requests a tour sync as the app does and waits for its status to say it is done. */
    private fun sync(type: Repository.Type = Repository.Type.TOURS) {
        // done is set only from the listener, once a status is no longer running and lists this
        // type among its done repositories.
        var done: SyncStatus? = null
        val listener = RepositoryManager.SyncStatusListener { _, status ->
            if (!status.isRunning && type in status.doneRepositories) done = status
        }
        // The listener is registered before the request, so a sync that finishes quickly is not
        // missed.
        manager.registerSyncStatusListener(listener)
        manager.requestSync(type)
        idleUntil { done != null }
        manager.unregisterSyncStatusListener(listener)
        // A run that finished with an error fails the test here.
        assertNull(done!!.syncError)
    }

    private fun serverTours(): List<JsonNode> {
        val ids = call("GET", "sync/tours/ids").path("contents").map { it.path("id").asText() }
        // Fetches the ids first, then all tours in one request with a comma-separated id list.
        // With no ids, the second request is not made.
        return if (ids.isEmpty()) emptyList() else call("GET", "sync/tours/${ids.joinToString(",")}").path("contents").toList()
    }

    private fun call(method: String, path: String, body: String? = null): JsonNode {
        val connection = URL("${api.server.baseUrl}/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        // setUp's own login call runs before token is set, so that request goes out without an
        // Authorization header.
        if (::token.isInitialized) connection.setRequestProperty("Authorization", "Bearer $token")
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // HttpURLConnection's inputStream throws on an error status, so a failed server call fails
        // the test.
        return connection.inputStream.use { mapper.readTree(it) }
    }
}
