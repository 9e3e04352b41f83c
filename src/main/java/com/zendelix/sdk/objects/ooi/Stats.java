/*
 * Immutable set of eleven int counters for a user or an organization, read from JSON by Jackson
 * through the nested Builder and exposed by plain getters. The Builder keeps the same eleven
 * fields. The private constructor copies them in one direction and the seeding Builder constructor
 * copies them back. Adding a counter therefore means touching both field lists, both constructors,
 * a getter and a setter.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * Counters of a user or an organization.
 */
@JsonDeserialize(builder = Stats.Builder.class)
public class Stats implements Validatable {

    /**
     * All counters are primitive ints. A property absent from the JSON leaves 0, and under
     * Jackson's default coercion a JSON null also becomes 0, so a 0 does not show whether the
     * server sent the value.
     */
    private final int mFollowersCount;
    private final int mFollowingCount;
    private final int mActiveAuthorsCount;
    private final int mPublishedToursCount;
    private final int mPublishedTracksCount;
    private final int mPublishedPoisCount;
    private final int mPublishedHutsCount;
    private final int mPublishedLodgingsCount;
    private final int mPublishedListsCount;
    private final int mPublishedCommentsCount;
    private final int mPublishedConditionsCount;

    /**
     * Java requires every final field to be assigned here, so a counter added to the class without
     * a line here fails to compile. Two swapped names on the right-hand side would still compile
     * and exchange the values.
     */
    private Stats(Builder builder) {
        mFollowersCount = builder.mFollowersCount;
        mFollowingCount = builder.mFollowingCount;
        mActiveAuthorsCount = builder.mActiveAuthorsCount;
        mPublishedToursCount = builder.mPublishedToursCount;
        mPublishedTracksCount = builder.mPublishedTracksCount;
        mPublishedPoisCount = builder.mPublishedPoisCount;
        mPublishedHutsCount = builder.mPublishedHutsCount;
        mPublishedLodgingsCount = builder.mPublishedLodgingsCount;
        mPublishedListsCount = builder.mPublishedListsCount;
        mPublishedCommentsCount = builder.mPublishedCommentsCount;
        mPublishedConditionsCount = builder.mPublishedConditionsCount;
    }

    /**
     * Starting point for building by hand; every counter not set stays 0.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a Builder holding all eleven current values. Changing one counter and calling
     * build() gives a new Stats with the other ten unchanged, while this instance stays as it is.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public int getFollowersCount() {
        return mFollowersCount;
    }

    public int getFollowingCount() {
        return mFollowingCount;
    }

    public int getActiveAuthorsCount() {
        return mActiveAuthorsCount;
    }

    public int getPublishedToursCount() {
        return mPublishedToursCount;
    }

    public int getPublishedTracksCount() {
        return mPublishedTracksCount;
    }

    public int getPublishedPoisCount() {
        return mPublishedPoisCount;
    }

    public int getPublishedHutsCount() {
        return mPublishedHutsCount;
    }

    public int getPublishedLodgingsCount() {
        return mPublishedLodgingsCount;
    }

    public int getPublishedListsCount() {
        return mPublishedListsCount;
    }

    public int getPublishedCommentsCount() {
        return mPublishedCommentsCount;
    }

    public int getPublishedConditionsCount() {
        return mPublishedConditionsCount;
    }

    /**
     * No counter is checked, so negative values pass as valid.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private int mFollowersCount;
        private int mFollowingCount;
        private int mActiveAuthorsCount;
        private int mPublishedToursCount;
        private int mPublishedTracksCount;
        private int mPublishedPoisCount;
        private int mPublishedHutsCount;
        private int mPublishedLodgingsCount;
        private int mPublishedListsCount;
        private int mPublishedCommentsCount;
        private int mPublishedConditionsCount;

        public Builder() {
        }

        /**
         * Unlike the main constructor, nothing forces every field to be copied here. A counter
         * missed in this list would silently reset to 0 whenever a Stats goes through
         * newBuilder().
         */
        public Builder(Stats source) {
            mFollowersCount = source.mFollowersCount;
            mFollowingCount = source.mFollowingCount;
            mActiveAuthorsCount = source.mActiveAuthorsCount;
            mPublishedToursCount = source.mPublishedToursCount;
            mPublishedTracksCount = source.mPublishedTracksCount;
            mPublishedPoisCount = source.mPublishedPoisCount;
            mPublishedHutsCount = source.mPublishedHutsCount;
            mPublishedLodgingsCount = source.mPublishedLodgingsCount;
            mPublishedListsCount = source.mPublishedListsCount;
            mPublishedCommentsCount = source.mPublishedCommentsCount;
            mPublishedConditionsCount = source.mPublishedConditionsCount;
        }

        /**
         * Can be called more than once. Each call gives a new Stats from the current Builder
         * values, so later setter calls do not affect one already built.
         */
        public Stats build() {
            return new Stats(this);
        }

        @JsonProperty("followersCount")
        public Builder followersCount(int followersCount) {
            mFollowersCount = followersCount;
            return this;
        }

        @JsonProperty("followingCount")
        public Builder followingCount(int followingCount) {
            mFollowingCount = followingCount;
            return this;
        }

        @JsonProperty("activeAuthorsCount")
        public Builder activeAuthorsCount(int activeAuthorsCount) {
            mActiveAuthorsCount = activeAuthorsCount;
            return this;
        }

        /**
         * Takes an int, so a JSON number beyond the int range cannot be stored; Jackson fails on
         * such input by default instead of wrapping it.
         */
        @JsonProperty("publishedToursCount")
        public Builder publishedToursCount(int publishedToursCount) {
            mPublishedToursCount = publishedToursCount;
            return this;
        }

        @JsonProperty("publishedTracksCount")
        public Builder publishedTracksCount(int publishedTracksCount) {
            mPublishedTracksCount = publishedTracksCount;
            return this;
        }

        @JsonProperty("publishedPoisCount")
        public Builder publishedPoisCount(int publishedPoisCount) {
            mPublishedPoisCount = publishedPoisCount;
            return this;
        }

        @JsonProperty("publishedHutsCount")
        public Builder publishedHutsCount(int publishedHutsCount) {
            mPublishedHutsCount = publishedHutsCount;
            return this;
        }

        @JsonProperty("publishedLodgingsCount")
        public Builder publishedLodgingsCount(int publishedLodgingsCount) {
            mPublishedLodgingsCount = publishedLodgingsCount;
            return this;
        }

        @JsonProperty("publishedListsCount")
        public Builder publishedListsCount(int publishedListsCount) {
            mPublishedListsCount = publishedListsCount;
            return this;
        }

        @JsonProperty("publishedCommentsCount")
        public Builder publishedCommentsCount(int publishedCommentsCount) {
            mPublishedCommentsCount = publishedCommentsCount;
            return this;
        }

        @JsonProperty("publishedConditionsCount")
        public Builder publishedConditionsCount(int publishedConditionsCount) {
            mPublishedConditionsCount = publishedConditionsCount;
            return this;
        }
    }
}
