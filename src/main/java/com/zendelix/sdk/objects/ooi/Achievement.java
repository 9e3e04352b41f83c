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
    private final ProfileBadge mBadge;

    private Achievement(Builder builder) {
        mAchievedAt = builder.mAchievedAt;
        mBadge = builder.mBadge;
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

    public ProfileBadge getBadge() {
        return mBadge;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mAchievedAt;
        private ProfileBadge mBadge;

        public Builder() {
        }

        public Builder(Achievement source) {
            mAchievedAt = source.mAchievedAt;
            mBadge = source.mBadge;
        }

        public Achievement build() {
            return new Achievement(this);
        }

        @JsonProperty("achievedAt")
        public Builder achievedAt(String achievedAt) {
            mAchievedAt = achievedAt;
            return this;
        }

        @JsonProperty("badge")
        public Builder badge(ProfileBadge badge) {
            mBadge = badge;
            return this;
        }
    }
}
