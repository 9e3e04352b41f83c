/*
 * Reads a tour from server-shaped JSON both as a detailed object and as a snippet, writes each
 * back and reads it again. The type field picks the concrete class: tour gives Tour or
 * TourSnippet, and an unknown type gives null. The written form reads back to the same tree, with
 * the primary image reduced to its id and the point kept as an array.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.Meta;
import com.zendelix.sdk.objects.ooi.OpenState;
import com.zendelix.sdk.objects.ooi.Permission;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.snippet.TourSnippet;

import org.junit.Test;

public class OoiJsonTest {

    /**
     * Detail-only parts such as texts, images and meta sit next to fields a snippet also has, so
     * one text serves both readings. The third point entry, 1200.0, is the altitude that
     * assertTour reads.
     */
    private static final String TOUR = "{\"id\":\"1001\",\"type\":\"tour\",\"title\":\"Ridge walk\","
            + "\"category\":{\"id\":\"8\",\"title\":\"Hiking\",\"ooiType\":\"tour\"},"
            + "\"point\":[11.2,47.5,1200.0],"
            + "\"primaryImage\":{\"id\":\"55\"},\"openState\":\"closed\",\"teaserText\":\"Short\","
            + "\"texts\":{\"short\":\"Short\",\"long\":\"Long text\"},"
            + "\"images\":[{\"id\":\"55\",\"type\":\"image\",\"title\":\"View\"}],"
            + "\"metrics\":{\"length\":12000,\"duration\":{\"minimal\":240},\"elevation\":{\"ascent\":800,\"descent\":790}},"
            + "\"labels\":[\"premium\",\"top\"],"
            + "\"meta\":{\"author\":{\"id\":\"u1\",\"name\":\"Ann\"},\"workflow\":\"published\","
            + "\"permissions\":[\"update\",\"publish\"],\"timestamp\":{\"lastModifiedAt\":\"2026-01-02T10:00:00Z\"}}}";

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void detailedAndSnippetReadFromServerJsonAndSurviveRoundTrip() throws Exception {
        // Read through the base type, where the type value tour decides that a Tour comes back, so
        // the cast holds.
        OoiDetailed detailed = mapper.readValue(TOUR, OoiDetailed.class);
        Tour tour = (Tour) detailed;
        assertTour(tour);

        // written back and read again, the code's fields stay
        Tour again = (Tour) mapper.readValue(mapper.writeValueAsString(tour), OoiDetailed.class);
        assertTour(again);
        // Writing the first and the second reading gives equal trees, so a round trip neither
        // loses nor adds fields.
        assertEquals(mapper.readTree(mapper.writeValueAsString(tour)), mapper.readTree(mapper.writeValueAsString(again)));

        // the same JSON as a snippet gives the snippet class of its type (the detail-only fields
        // are skipped)
        TourSnippet snippet = (TourSnippet) mapper.readValue(TOUR, OoiSnippet.class);
        assertEquals(TourSnippet.class, snippet.getClass());
        assertEquals("Ridge walk", snippet.getTitle());
        assertEquals(OpenState.CLOSED, snippet.getOpenState());
        // The label string top reads as Label.TOP.
        assertTrue(snippet.hasLabel(Label.TOP));
        // The snippet survives its own round trip with metrics, id and type intact.
        TourSnippet snippetAgain = (TourSnippet) mapper.readValue(mapper.writeValueAsString(snippet), OoiSnippet.class);
        assertEquals(12000, snippetAgain.getMetrics().getLength());
        assertEquals("1001", snippetAgain.getId());
        assertEquals(OoiType.TOUR, snippetAgain.getType());
    }

    @Test
    public void unknownTypeReadsAsNullAndReferencesAndPointsKeepTheirStoredForm() throws Exception {
        // An unknown type value gives null rather than an exception.
        assertNull(mapper.readValue("{\"id\":\"1\",\"type\":\"spaceship\"}", OoiSnippet.class));
        JsonNode written = mapper.readTree(mapper.writeValueAsString(mapper.readValue(TOUR, OoiDetailed.class)));
        assertEquals("55", written.get("primaryImage").get("id").asText());
        // The primary image is written as an object whose only field is the id.
        assertTrue(written.get("primaryImage").has("id") && written.get("primaryImage").size() == 1);
        // the local store queries point[0] as the longitude and point[1] as the latitude
        assertEquals(11.2, written.get("point").get(0).asDouble(), 0.0);
        assertEquals(47.5, written.get("point").get(1).asDouble(), 0.0);
    }

    /**
     * Shared by both readings of the detailed tour, so each runs the same field checks.
     */
    private static void assertTour(Tour tour) {
        assertEquals("1001", tour.getId());
        assertEquals(OoiType.TOUR, tour.getType());
        assertEquals("Ridge walk", tour.getTitle());
        assertEquals("Hiking", tour.getCategory().getTitle());
        // The category's ooiType string tour also reads as OoiType.TOUR.
        assertEquals(OoiType.TOUR, tour.getCategory().getOoiType());
        assertEquals(1200.0, tour.getPoint().getAltitude(), 0.0);
        assertEquals("55", tour.getPrimaryImage().getId());
        assertEquals(OpenState.CLOSED, tour.getOpenState());
        assertEquals("Long text", tour.getTexts().getLong());
        assertEquals("View", tour.getImages().get(0).getTitle());
        // The duration's minimal value is an Integer. moving is absent from the JSON and reads as
        // null rather than 0.
        assertEquals(Integer.valueOf(240), tour.getMetrics().getDuration().getMinimal());
        assertNull(tour.getMetrics().getDuration().getMoving());
        assertEquals(800, tour.getMetrics().getElevation().getAscent());
        assertTrue(tour.hasLabel(Label.PREMIUM));
        assertEquals("Ann", tour.getMeta().getAuthor().getName());
        // workflow published becomes WorkflowState.PUBLISHED, and the permission strings become
        // Permission constants.
        assertEquals(Meta.WorkflowState.PUBLISHED, tour.getMeta().getWorkflow());
        assertTrue(tour.getMeta().getPermissions().contains(Permission.PUBLISH));
        // The last-modified timestamp is kept as the same string it was given.
        assertEquals("2026-01-02T10:00:00Z", tour.getMeta().getTimestamp().getLastModifiedAt());
    }
}
