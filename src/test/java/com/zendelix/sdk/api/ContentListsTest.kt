/*
 * Checks many SDK list and lookup modules against the data of a local API server. These cover map
 * layers filtered by bounding box, related contents by relation type, nearby ids with context
 * data, and user and coordinate suggestions. They also cover project pages, platform data, routing
 * and category trees, and carousels. JUnit builds a new instance per test, so each test gets its
 * own server and OAX. Some tests sign in and follow a user first, because those answers depend on
 * the session.
 */
package com.zendelix.sdk.api

import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.map.MapQuery
import com.zendelix.sdk.api.nearby.NearbyQuery
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.api.search.UserSuggestQuery
import com.zendelix.sdk.modules.ProjectModuleX
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.CoordinatesItem
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.project.ProjectPage
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.Suggestion
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContentListsTest {

    private val server = ApiServerStandIn().apply { start(0) }
    private val oa = OAX(RuntimeEnvironment.getApplication(), Configuration.builder().apiServer(Configuration.ApiServer.other(server.baseUrl)).build())

    @After
    fun stop() = server.close()

    @Test
    fun mapLayersHoldWhatLiesInTheBox() {
        // Coordinates are given longitudes first: the valley spans 11.0 to 11.2 and 47.4 to 47.6,
        // and the lake box spans 7.5 to 7.9 and 45.8 to 46.2.
        val valley = MapQuery.builder().boundingBox(BoundingBox.create(doubleArrayOf(11.0, 47.4, 11.2, 47.6))).build()
        val lake = MapQuery.builder().boundingBox(BoundingBox.create(doubleArrayOf(7.5, 45.8, 7.9, 46.2))).build()
        assertEquals(listOf("w1"), oa.map().loadWebcamSnippets(valley).sync()!!.map { it.id })
        // A box with no webcams gives an empty list, not a failure.
        assertEquals(emptyList<String>(), oa.map().loadWebcamSnippets(lake).sync()!!.map { it.id })
        assertEquals(listOf("p1"), oa.map().loadAudioGuideIds(valley).sync()!!.ids)
        assertEquals(listOf("p2"), oa.map().loadAlerts(valley).sync()!!.map { it.id })
    }

    @Test
    fun relatedContentsFollowTheirTypeAndNearbyIdsCarryTheirRelations() {
        val questions = RelatedQuery.builder().id("t1").type(RelatedQuery.Type.QUESTIONS).build()
        assertEquals(listOf("cm2"), oa.contents().related().findOois(questions).sync()!!.map { it.id })
        val images = RelatedQuery.builder().id("t1").type(RelatedQuery.Type.COMMUNITY_IMAGES).build()
        // Community images come back with their image URL on the local server as their id.
        assertEquals(listOf("${server.baseUrl}/images/i1.png"), oa.contents().related().findOois(images).sync()!!.map { it.id })
        // Followers of u1002 are listed only after the signed-in user has followed u1002. The one
        // follower returned, u1001, is therefore that user.
        oa.community().user().login("hiker@example.org", "summit-2026").sync()
        oa.community().social().follow("u1002").sync()
        val followers = RelatedQuery.builder().id("u1002").type(RelatedQuery.Type.FOLLOWERS).build()
        assertEquals(listOf("u1001"), oa.contents().related().findOois(followers).sync()!!.map { it.id })

        val tours = oa.nearby().findIds(NearbyQuery.builder().id("p1").type(OoiType.TOUR).build()).sync()!!
        assertEquals(listOf("t1"), tours.ids)
        // Besides the ids, the answer's meta block, including its relations, is passed through in
        // contextData.
        assertTrue((tours.contextData["meta"] as Map<*, *>).containsKey("relations"))
    }

    @Test
    fun followedUsersAreSuggestedToTheSignedInUserOnly() {
        val query = UserSuggestQuery.builder().query("bern").build()
        // Without a session the following suggest fails instead of returning an empty list.
        assertTrue(oa.search().followingSuggest(query).syncResult().isFailure)
        oa.community().user().login("hiker@example.org", "summit-2026").sync()!!
        oa.community().social().follow("u1002").sync()
        assertEquals(listOf("u1002"), oa.search().followingSuggest(query).sync()!!.map { it.id })
    }

    @Test
    fun typedCoordinateIsSuggestedAsAPoint() {
        // The query is typed as latitude, then longitude, with a negative longitude. count(1) asks
        // for a single suggestion, which must be a CoordinateSuggestion at that point.
        val query = SuggestQuery.builder().query("47.5, -11.25").type(Suggestion.Type.COORDINATE).count(1).build()
        val point = (oa.search().suggest(query).sync()!!.single() as CoordinateSuggestion).point
        assertEquals(ApiLocation(47.5, -11.25), point)
    }

    @Test
    fun projectAndPlatformData() {
        assertEquals(listOf("t1", "t2"), oa.project().loadPage(ProjectPage.Type.DISCOVER_PAGE).sync()!!.featured.map { it.id })
        // Map configuration is only checked to load; its content is not inspected.
        assertTrue(oa.projectX().mapConfiguration().syncResult().isSuccess)
        // The portal URL is built from the configured server URL, so it starts with the local
        // server's address.
        assertTrue(oa.projectX().portalPageUrl(ProjectModuleX.PortalPage.IMPRINT).startsWith("${server.baseUrl}/portal/imprint"))
        // tour has one resolvable view and poi has none, which gives an empty list rather than a
        // failure.
        assertEquals(1, oa.platformData().loadResolvableViews("tour").sync()!!.size)
        assertEquals(0, oa.platformData().loadResolvableViews("poi").sync()!!.size)
        val converted = oa.platformData().convertCoordinate(ApiLocation(47.5, -11.25)).sync()!!
        // 47.5 becomes 47°30' and -11.25 becomes 11°15'. The minus sign turns into the W
        // hemisphere letter.
        assertEquals("47°30'00.0\"N 11°15'00.0\"W", converted.single { it.type == CoordinatesItem.Type.DMS }.value)
        assertEquals("400001", oa.platformData().lookupKnowledgePageSnippet("avalanche-basics", null).sync()!!.id)
        assertEquals("hiking", oa.routing().loadTree(OoiType.TOUR).sync()!!.categories.single().routing.routingProfile)
        // Without the extra argument, both tour categories have no subcategories. Passing true
        // yields one subcategory under the first category.
        assertEquals(listOf(0, 0), oa.category().loadTree(OoiType.TOUR).sync()!!.categories.map { it.categories.size })
        assertEquals(listOf(1, 0), oa.category().loadTree(OoiType.TOUR, true).sync()!!.categories.map { it.categories.size })
        // Only the panel id listed in the request, routes, comes back.
        assertEquals(listOf("routes"), oa.carousel().loadCarousel(null, true, listOf("routes"), null).sync()!!.panels.map { it.id })
    }
}
