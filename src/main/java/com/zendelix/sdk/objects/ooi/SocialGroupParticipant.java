/*
 * Immutable group member made of an IdObject id, a title and an accepted flag, deserialized by
 * Jackson through the nested Builder. newBuilder() gives a Builder seeded with all three, so one
 * field can change.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

/**
 * A member of a social group; the join request is accepted or still open.
 */
@JsonDeserialize(builder = SocialGroupParticipant.Builder.class)
public class SocialGroupParticipant extends IdObject {

    private final String mTitle;
    /**
     * False both for an open request and when the JSON omits isAccepted, since the Builder's
     * boolean starts false.
     */
    private final boolean mIsAccepted;

    private SocialGroupParticipant(Builder builder) {
        super(builder);
        mTitle = builder.mTitle;
        mIsAccepted = builder.mIsAccepted;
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

    /**
     * Without this annotation, Jackson would derive the name accepted from the is-getter when
     * writing. It keeps the name isAccepted, which is the one the Builder reads.
     */
    @JsonProperty("isAccepted")
    public boolean isAccepted() {
        return mIsAccepted;
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, SocialGroupParticipant> {

        private String mTitle;
        private boolean mIsAccepted;

        public Builder() {
        }

        public Builder(SocialGroupParticipant source) {
            super(source);
            mTitle = source.mTitle;
            mIsAccepted = source.mIsAccepted;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public SocialGroupParticipant build() {
            return new SocialGroupParticipant(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        /**
         * Takes a primitive boolean, so under Jackson's defaults a JSON null here becomes false
         * instead of failing.
         */
        @JsonProperty("isAccepted")
        public Builder isAccepted(boolean isAccepted) {
            mIsAccepted = isAccepted;
            return this;
        }
    }
}
