/*
 * Immutable reference to a point of interest with a title and a set of Relation values, on top of
 * the IdObject part. Jackson builds it through the nested Builder. hasRelation answers membership
 * questions without making callers handle a null set.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Set;

/**
 * A reference to a point of interest on a route, with its relations to the route.
 */
@JsonDeserialize(builder = RelatedPoi.Builder.class)
public class RelatedPoi extends IdObject {

    private final String mTitle;
    private final Set<RelatedPoi.Relation> mRelations;

    private RelatedPoi(Builder builder) {
        super(builder);
        mTitle = builder.mTitle;
        mRelations = CollectionUtils.safeCopy(builder.mRelations);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getTitle() {
        return mTitle;
    }

    public Set<RelatedPoi.Relation> getRelations() {
        return mRelations;
    }

    /**
     * Returns false when no relations were given, as mRelations may be null. Otherwise it is a set
     * lookup: IS_ELEVATION_PROFILE gives true only when the JSON listed isElevationProfile.
     */
    public boolean hasRelation(Relation relation) {
        return mRelations != null && mRelations.contains(relation);
    }

    /**
     * How a point of interest relates to the route.
     */
    public enum Relation {
        @JsonProperty("isElevationProfile") IS_ELEVATION_PROFILE("isElevationProfile");

        public final String mRawValue;

        Relation(String rawValue) {
            mRawValue = rawValue;
        }
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, RelatedPoi> {

        private String mTitle;
        private Set<RelatedPoi.Relation> mRelations;

        public Builder() {
        }

        /**
         * super(source) handles the IdObject part; the title is shared as is, and the relations
         * set goes through CollectionUtils.safeCopy, as in the RelatedPoi constructor.
         */
        public Builder(RelatedPoi source) {
            super(source);
            mTitle = source.mTitle;
            mRelations = CollectionUtils.safeCopy(source.mRelations);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public RelatedPoi build() {
            return new RelatedPoi(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("relations")
        public Builder relations(Set<RelatedPoi.Relation> relations) {
            mRelations = relations;
            return this;
        }
    }
}
