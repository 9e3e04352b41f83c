/*
 * An immutable record of one earned badge: the ProfileBadge itself and the time it was earned. The
 * time stays the string the JSON gave, so any parsing is left to callers. Builder and Jackson
 * create instances, and newBuilder() prefills a builder from an existing record.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A badge a user earned (the badge with its pictures), with the ISO 8601 time.
 */
@JsonDeserialize(builder = Achievement.Builder.class)
public class Achievement implements Validatable {

    /**
     * The time is kept as the text read, so it is never checked or parsed here.
     */
    private final String mAchievedAt;
    private final ProfileBadge mAchievement;

    private Achievement(Builder builder) {
        mAchievedAt = builder.mAchievedAt;
        mAchievement = builder.mAchievement;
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

    public ProfileBadge getAchievement() {
        return mAchievement;
    }

    /**
     * Always true, whether the time or the badge is null or not.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mAchievedAt;
        private ProfileBadge mAchievement;

        public Builder() {
        }

        /**
         * The new builder holds the same ProfileBadge instance as the source.
         */
        public Builder(Achievement source) {
            mAchievedAt = source.mAchievedAt;
            mAchievement = source.mAchievement;
        }

        public Achievement build() {
            return new Achievement(this);
        }

        @JsonProperty("achievedAt")
        public Builder achievedAt(String achievedAt) {
            mAchievedAt = achievedAt;
            return this;
        }
    
        @JsonProperty("achievement")
        public Builder achievement(ProfileBadge achievement) {
            mAchievement = achievement;
            return this;
        }
    }
}
