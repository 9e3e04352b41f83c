/*
 * Checks the byte payloads exchanged with the watch. A track sync request encodes its argument as
 * text and decodes a track payload's points back. A route reply in GeoJSON form is read. Malformed
 * JSON raises Jackson's processing exception. Tile details serialise their zoom under z and read
 * back from bytes.
 */
package com.zendelix.wearcommunication.requests

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.zendelix.wearcommunication.requests.map.TileRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class WearPayloadTest {

    @Test
    fun trackPointsSurviveTheTripToTheWatchAndBack() {
        // The second point carries only a timestamp, so it comes back with a null latitude.
        val sent = TrackSyncRequest.TrackSyncPayload(listOf(
            TrackSyncRequest.TrackSyncPointPayload(47.1, 11.2, 1000L),
            TrackSyncRequest.TrackSyncPointPayload(2000L)))
        val request = TrackSyncRequest(999L)
        // The request's own payload is its argument 999 written as the text "999".
        assertEquals("999", String(request.payload.getByteArray()!!))

        // createResponse reads the sent payload's bytes back into points; null bytes give null
        // rather than an exception.
        val received = request.createResponse(sent.getByteArray())!!
        assertEquals(listOf(47.1, null), received.points!!.map { it.lat })
        assertEquals(listOf(1000L, 2000L), received.points!!.map { it.timestamp })
        assertNull(request.createResponse(null))
    }

    @Test
    fun aRouteReplyInStandardGeoJsonIsRead() {
        val reply = """{"routeChangedCounter":8,"route":{"type":"FeatureCollection","features":[{"type":"Feature","properties":{},"geometry":{"type":"LineString"}}]}}"""
        // routeChangedCounter comes from the reply, 8, not from the request's argument 7.
        val route = RouteSyncRequest(7).createResponse(reply.toByteArray())!!
        assertEquals(8, route.routeChangedCounter)
        assertEquals("LineString", route.route!!.features.single().geometry.type)
    }

    @Test(expected = JsonProcessingException::class)
    fun aMalformedReplyIsRefused() {
        // The unquoted key and missing closing brace make the parse throw out of createResponse,
        // which the test expects.
        TrackSyncRequest(0L).createResponse("{points: oops".toByteArray())
    }

    @Test
    fun tileDetailsSendTheZoomUnderZ() {
        val details = TileRequest.TileDetails("topo", 3, 5, 4)
        assertEquals(4, ObjectMapper().readTree(details.getByteArray()).get("z").asInt())
        // fromBytes rebuilds equal details, whose toString joins the four values with spaces.
        assertEquals("topo 3 5 4", TileRequest.TileDetails.fromBytes(details.getByteArray()).toString())
        // Only the path constant of the TTSConfigRequest is checked here.
        assertEquals("/tts_config_request", TTSConfigRequest(com.zendelix.wearcommunication.payloads.StringPayload("x")).path)
    }
}
