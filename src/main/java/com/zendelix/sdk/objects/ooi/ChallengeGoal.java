/*
 * Lists the points a challenge asks a participant to collect, as RelatedOoi entries. Jackson
 * passes the list to Builder.collectingPois and calls build. The list goes through
 * CollectionUtils.safeCopy both when an instance is built and when a Builder is seeded from one.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * What a challenge asks for.
 */
@JsonDeserialize(builder = ChallengeGoal.Builder.class)
public class ChallengeGoal implements Validatable {

    private final List<RelatedOoi> mCollectingPois;

    private ChallengeGoal(Builder builder) {
        mCollectingPois = CollectionUtils.safeCopy(builder.mCollectingPois);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public List<RelatedOoi> getCollectingPois() {
        return mCollectingPois;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private List<RelatedOoi> mCollectingPois;

        public Builder() {
        }

        public Builder(ChallengeGoal source) {
            mCollectingPois = CollectionUtils.safeCopy(source.mCollectingPois);
        }

        public ChallengeGoal build() {
            return new ChallengeGoal(this);
        }

        @JsonProperty("collectingPois")
        public Builder collectingPois(List<RelatedOoi> collectingPois) {
            // Keeps the caller's list reference until build passes it through
            // CollectionUtils.safeCopy. Any change made to that list between this call and build
            // is therefore what build sees.
            mCollectingPois = collectingPois;
            return this;
        }
    }
}
