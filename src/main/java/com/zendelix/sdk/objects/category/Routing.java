/*
 * Holds the routing settings of a category: the category name, a profile string, the RoutingEngine
 * and a Speed. It is not an IdObject, so it has no id and equality is by reference; CategoryTree
 * carries one as its routing part. Jackson fills it through the nested Builder and reads Speed
 * through Speed's own builder.
 */
package com.zendelix.sdk.objects.category;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.objects.geojson.edit.RoutingEngine;

/**
 * How routes of a category are planned.
 */
@JsonDeserialize(builder = Routing.Builder.class)
public class Routing implements Validatable {

    private final String mCategoryName;
    private final String mRoutingProfile;
    private final RoutingEngine mRoutingEngine;
    private final Speed mSpeed;

    /**
     * All four fields are optional; any left unset on the builder are null in the result.
     */
    private Routing(Builder builder) {
        mCategoryName = builder.mCategoryName;
        mRoutingProfile = builder.mRoutingProfile;
        mRoutingEngine = builder.mRoutingEngine;
        mSpeed = builder.mSpeed;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public String getRoutingProfile() {
        return mRoutingProfile;
    }

    public RoutingEngine getRoutingEngine() {
        return mRoutingEngine;
    }

    public Speed getSpeed() {
        return mSpeed;
    }

    @Override
    public boolean isValid() {
        // Returns true whatever is set, so a Routing without engine or speed passes as valid.
        return true;
    }

    public static final class Builder {

        private String mCategoryName;
        private String mRoutingProfile;
        private RoutingEngine mRoutingEngine;
        private Speed mSpeed;

        public Builder() {
        }

        public Builder(Routing source) {
            mCategoryName = source.mCategoryName;
            mRoutingProfile = source.mRoutingProfile;
            mRoutingEngine = source.mRoutingEngine;
            // Shares the same Speed instance as the source; its only field is final.
            mSpeed = source.mSpeed;
        }

        public Routing build() {
            return new Routing(this);
        }

        @JsonProperty("categoryName")
        public Builder categoryName(String categoryName) {
            mCategoryName = categoryName;
            return this;
        }

        @JsonProperty("routingProfile")
        public Builder routingProfile(String routingProfile) {
            mRoutingProfile = routingProfile;
            return this;
        }

        @JsonProperty("routingEngine")
        public Builder routingEngine(RoutingEngine routingEngine) {
            mRoutingEngine = routingEngine;
            return this;
        }

        /**
         * A JSON object without "speed" leaves this null, so callers of getSpeed() must allow for
         * null.
         */
        @JsonProperty("speed")
        public Builder speed(Speed speed) {
            mSpeed = speed;
            return this;
        }
    }
}
