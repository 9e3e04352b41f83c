/*
 * Carries one immutable flag, built through the nested Builder, that tells whether the location is
 * the own position or a picked one; getType() answers LOCATION whatever the flag holds.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Data of a snippet for a picked location or the own position.
 */
@JsonDeserialize(builder = LocationSnippetData.Builder.class)
public class LocationSnippetData extends OtherSnippetData {

    private final boolean mIsOwnPosition;

    private LocationSnippetData(Builder builder) {
        mIsOwnPosition = builder.mIsOwnPosition;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Names the property explicitly, because from an is-prefixed boolean getter Jackson would
     * otherwise derive "ownPosition" and no longer match the builder's "isOwnPosition".
     */
    @JsonProperty("isOwnPosition")
    public boolean isOwnPosition() {
        return mIsOwnPosition;
    }

    @Override
    public Type getType() {
        return Type.LOCATION;
    }

    public static final class Builder {

        /**
         * False unless set, so an empty builder or a JSON object without the property yields a
         * picked location.
         */
        private boolean mIsOwnPosition;

        public Builder() {
        }

        public Builder(LocationSnippetData source) {
            mIsOwnPosition = source.mIsOwnPosition;
        }

        public LocationSnippetData build() {
            return new LocationSnippetData(this);
        }

        @JsonProperty("isOwnPosition")
        public Builder isOwnPosition(boolean isOwnPosition) {
            mIsOwnPosition = isOwnPosition;
            return this;
        }
    }
}
