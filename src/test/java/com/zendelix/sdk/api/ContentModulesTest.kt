/*
 * Checks single-object loading, nearby and text search, weather and avalanche reports, routing,
 * challenge leaderboards and the content reach report queue against a local API server. Each test
 * gets its own server and OAX. The valley bounding box narrows the text search. The last test
 * first lets the queue send while the server runs, then closes the server to see the queue report
 * that its items should be kept.
 */
package com.zendelix.sdk.api

import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.avalanchereport.AvalancheReportQuery
import com.zendelix.sdk.api.community.CommunityChallengesApi
import com.zendelix.sdk.api.community.query.ChallengeLeaderboardQuery
import com.zendelix.sdk.api.navigation.NavigationQuery
import com.zendelix.sdk.api.nearby.NearbyQuery
import com.zendelix.sdk.api.search.SearchQuery
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.api.sync.workmanager.queue.QueueError
import com.zendelix.sdk.api.sync.workmanager.queue.QueueObject
import com.zendelix.sdk.api.sync.workmanager.queue.queues.ContentReachReportQueue
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.contentreach.ContentReachAspect
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.TourSnippet
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.stubs.apiserver.ApiServerStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContentModulesTest {

    private val server = ApiServerStandIn().apply { start(0) }
    private val oa = OAX(RuntimeEnvironment.getApplication(), Configuration.builder().apiServer(Configuration.ApiServer.other(server.baseUrl)).build())

    /** The Alpine valley of the seed; the lake shore lies outside it. */
    private val valley = BoundingBox.create(doubleArrayOf(11.0, 47.4, 11.2, 47.6))

    @After
    fun stop() = server.close()

    @Test
    fun objectLoadsInFullAndAsSnippetById() {
        // The full tour loads as the verbose Tour type and its snippet as TourSnippet, and both
        // carry the same point.
        val tour = oa.contents().loadTour("t1").sync()!!
        assertEquals("Valley ridge loop", tour.title)
        assertTrue(oa.contents().loadOoi("t1").sync() is Tour)
        val snippet = oa.contents().loadOoiSnippets(listOf("t1")).sync()!!.single()
        assertTrue(snippet is TourSnippet)
        assertEquals(tour.point, snippet.point)
    }

    @Test
    fun unknownIdGivesNoResultAndIsLeftOutOfLists() {
        val result = oa.contents().loadOoi("no-such-id").syncResult()
        // An unknown id fails with NoResultException when it is loaded alone. Inside a snippet
        // list it is dropped, and the known id still comes back.
        assertTrue(result.exceptionOrNull() is NoResultException)
        assertEquals(listOf("t1"), oa.contents().loadOoiSnippets(listOf("no-such-id", "t1")).sync()!!.map { it.id })
    }

    @Test
    fun nearbyAndTextSearchFindTheAreasContentOnly() {
        // Nearby results for t1 include p1, p2 and h1 but not t1 itself. p3 and t2 are absent too.
        val near = oa.nearby().findOoiSnippets(NearbyQuery.builder().id("t1").build()).sync()!!.map { it.id }
        assertTrue(near.containsAll(listOf("p1", "p2", "h1")))
        assertTrue("t1" !in near && "p3" !in near && "t2" !in near)

        // Without a box, the text search matches both chapels. With the valley box only p1
        // remains, so p3 lies outside the valley.
        val chapels = oa.search().findOoiSnippets(SearchQuery.builder().query("chapel").build()).sync()!!.map { it.id }
        assertEquals(setOf("p1", "p3"), chapels.toSet())
        val inValley = oa.search().findOoiSnippets(SearchQuery.builder().query("chapel").boundingBox(valley).build()).sync()!!
        assertEquals(listOf("p1"), inValley.map { it.id })
    }

    @Test
    fun weatherAndAvalancheReportForAPoint() {
        // The hut at 1380 m and 47.5° lies higher and further north than the chapel at 760 m.
        val hut = oa.weather().loadForecast("h1").sync()!!
        val chapel = oa.weather().loadForecast("p1").sync()!!
        assertEquals(47.498, hut.point.latitude, 1e-9)
        assertTrue(hut.current.temperature.high < chapel.current.temperature.high)
        // Three forecast days are expected for the hut.
        assertEquals(3, hut.days.size)

        val snippets = oa.avalancheReport().loadAvalancheReportSnippets(AvalancheReportQuery.builder().build()).sync()!!
        // The snippet's danger level top is 2. The full report, loaded by the snippet ids, has a
        // single history entry whose top is 3.
        assertEquals(2, snippets.single().report.dangers.single().dangerLevels.top)
        val report = oa.contents().loadAvalancheReports(snippets.map { it.id }).sync()!!.single()
        assertEquals(3, report.history.single().dangers.single().dangerLevels.top)
    }

    @Test
    fun routeRunsStraightBetweenTwoPoints() {
        val from = ApiLocation(47.49, 11.09)
        val to = ApiLocation(47.50, 11.12)
        // A two-point LineString, routed with the hiking profile.
        val geoJson = GeoJson.Builder().type("LineString").coordinates(listOf(from, to)).build()
        val route = oa.navigation().loadNavigationGeoJson(geoJson, NavigationQuery.builder().profile("hiking").build()).sync()!!
        val feature = route.features.single()
        assertEquals(listOf(from, to), feature.geometry.coordinates)
        // The route keeps both input points. Its length property must match distanceTo between
        // them within 5.0.
        assertEquals(from.distanceTo(to), feature.properties.path("length").asDouble(), 5.0)
    }

    @Test
    fun leaderboardComesInPositionOrder() {
        val challenges = CommunityChallengesApi(oa, oa.configuration)
        val board = challenges.leaderboard(ChallengeLeaderboardQuery.builder().challengeId("ch1").build()).sync()!!
        assertEquals(listOf("lp1", "lp2", "lp3", "lp4"), board.map { it.id })
        // The preview returns the first three of the four leaderboard entries, in the same order.
        assertEquals(listOf("lp1", "lp2", "lp3"), challenges.leaderboardPreview("ch1").sync()!!.map { it.id })
    }

    @Test
    fun reportQueueSendsItsAspectsAndKeepsThemWhileTheServerIsUnreachable() = runBlocking {
        val queue = ContentReachReportQueue(oa)
        val page = ContentReachAspect.builder().id("t1").name("page").type(OoiType.TOUR).count(1).build()
        // Each queue item holds the aspect as a JSON tree made by the shared mapper, under the id
        // "1".
        val items = listOf(QueueObject("1", ObjectMappers.getSharedMapper().valueToTree(page)))
        // handleQueue returns null when the items were sent without error.
        assertNull(queue.handleQueue(items))

        // FAILED_CONTINUE_SYNC keeps the items; only a refusal by the server clears them.
        server.close()
        // With the server closed the request cannot connect, and handleQueue reports this as a
        // return value instead of throwing.
        assertEquals(QueueError.FAILED_CONTINUE_SYNC, queue.handleQueue(items))
    }
}
