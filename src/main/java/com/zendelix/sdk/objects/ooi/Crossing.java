/*
 * Wraps the Announcement made at a crossing on a navigated route. Jackson builds the nested
 * Announcement from the announcement key, passes it to Builder.announcement and calls build.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A crossing on a navigated route and its announcement.
 */
@JsonDeserialize(builder = Crossing.Builder.class)
public class Crossing implements Validatable {

    private final Announcement mAnnouncement;

    private Crossing(Builder builder) {
        mAnnouncement = builder.mAnnouncement;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public Announcement getAnnouncement() {
        return mAnnouncement;
    }

    /**
     * Returns true without checking the Announcement, which may be null.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private Announcement mAnnouncement;

        public Builder() {
        }

        /**
         * Shares the source's Announcement instance. Its only field is final, so a copy made
         * through newBuilder cannot change it.
         */
        public Builder(Crossing source) {
            mAnnouncement = source.mAnnouncement;
        }

        public Crossing build() {
            return new Crossing(this);
        }

        @JsonProperty("announcement")
        public Builder announcement(Announcement announcement) {
            mAnnouncement = announcement;
            return this;
        }
    }
}
