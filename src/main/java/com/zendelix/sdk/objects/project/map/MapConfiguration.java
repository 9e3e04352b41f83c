/*
 * Holds a project's base maps and overlays as Jackson reads them through the annotated
 * constructor, and writes them back under the same property names through the getters. The
 * constructor swaps a missing list for an empty one, so callers can iterate either list without a
 * null check.
 */
package com.zendelix.sdk.objects.project.map;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * The maps a project offers: its base maps and the overlays drawn over them.
 * Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MapConfiguration {

    private final List<BaseMap> mBaseMaps;
    private final List<BaseMapOverlay> mOverlays;

    @JsonCreator
    public MapConfiguration(@JsonProperty("baseMaps") List<BaseMap> baseMaps, @JsonProperty("overlays") List<BaseMapOverlay> overlays) {
        // A null or absent list becomes an immutable empty list; a given list is kept as passed,
        // not copied.
        mBaseMaps = baseMaps != null ? baseMaps : Collections.<BaseMap>emptyList();
        mOverlays = overlays != null ? overlays : Collections.<BaseMapOverlay>emptyList();
    }

    @JsonProperty("baseMaps")
    public List<BaseMap> getBaseMaps() {
        return mBaseMaps;
    }

    @JsonProperty("overlays")
    public List<BaseMapOverlay> getOverlays() {
        return mOverlays;
    }
}
