package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A badge a user earned, with the ISO 8601 time.
 */
@JsonDeserialize(builder = Achievement.Builder.class)
public class Achievement implements Validatable {

    private final String mAchievedAt;

    private Achievement(Builder builder) {
        mAchievedAt = builder.mAchievedAt;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getAchievedAt() {
        return mAchievedAt;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mAchievedAt;

        public Builder() {
        }

        public Builder(Achievement source) {
            mAchievedAt = source.mAchievedAt;
        }

        public Achievement build() {
            return new Achievement(this);
        }

        @JsonProperty("achievedAt")
        public Builder achievedAt(String achievedAt) {
            mAchievedAt = achievedAt;
            return this;
        }
    }
}
