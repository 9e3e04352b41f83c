package com.zendelix.sdk.objects.platformdata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A coordinate grid the platform converts points into, e.g. "UTM".
 */
public class CoordinateGrid {

    private final String mName;

    @JsonCreator
    public CoordinateGrid(@JsonProperty("name") String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
