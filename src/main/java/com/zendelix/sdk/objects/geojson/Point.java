/*
 * A GeoJSON geometry of type "Point" that reuses GeoJson's storage and setters through the
 * self-typed builder. Its builder presets the type and adds a setter taking one location, which
 * becomes the one-element coordinate list.
 */
package com.zendelix.sdk.objects.geojson;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ApiLocation;

import java.util.Collections;

/**
 * A GeoJSON point: a geometry of type "Point" with one coordinate.
 */
@JsonDeserialize(builder = Point.Builder.class)
public class Point extends GeoJson {

    private Point(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Overrides the GeoJson version so the returned builder builds a Point rather than a plain
     * GeoJson.
     */
    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder extends BaseBuilder<Builder, Point> {

        public Builder() {
            // The no-arg builder presets type "Point"; the copying builder takes the type from its
            // source instead.
            type("Point");
        }

        public Builder(Point source) {
            super(source);
        }

        /**
         * Sets the one coordinate of the point.
         */
        public Builder coordinates(ApiLocation coordinates) {
            // Wraps the location in a one-element list and calls the inherited list setter; null
            // gives null coordinates, and isValid() then returns false unless features are set.
            return coordinates(coordinates != null ? Collections.singletonList(coordinates) : null);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Point build() {
            return new Point(this);
        }
    }
}
