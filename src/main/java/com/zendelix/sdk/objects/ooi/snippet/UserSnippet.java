/*
 * Defines a user-type Ooi snippet holding a teaser text, labels, profile privacy states, stats and
 * two follow flags between the user and the logged-in user. The layout matches the other snippets:
 * UserBaseBuilder collects values, Builder closes the self-type with build() and self(), and the
 * UserSnippet constructor reads the builder after Ooi has handled the shared fields. Jackson
 * deserializes through Builder's @JsonProperty setters, and newBuilder seeds a Builder from an
 * existing snippet. Neither set is created by the builder, so both query methods check for null
 * before testing membership.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.ProfilePrivacyState;
import com.zendelix.sdk.objects.ooi.Stats;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Set;

@JsonDeserialize(builder = UserSnippet.Builder.class)
public class UserSnippet extends Ooi {

    private final String mTeaserText;

    private final Set<Label> mLabels;

    private final Set<ProfilePrivacyState> mProfilePrivacyState;

    private final Stats mStats;

    private final boolean mFollowedByLoggedInUser;

    private final boolean mFollowsLoggedInUser;

    public UserSnippet(UserBaseBuilder<?, ? extends UserSnippet> builder) {
        super(builder);

        mTeaserText = builder.mTeaserText;
        // Both sets go through CollectionUtils.safeCopy, while stats is shared with the builder by
        // reference.
        mLabels = CollectionUtils.safeCopy(builder.mLabels);
        mProfilePrivacyState = CollectionUtils.safeCopy(builder.mProfilePrivacyState);
        mStats = builder.mStats;
        mFollowedByLoggedInUser = builder.mFollowedByLoggedInUser;
        mFollowsLoggedInUser = builder.mFollowsLoggedInUser;
    }

    @Override
    public UserBaseBuilder<?, ? extends UserSnippet> newBuilder() {
        return new Builder(this);
    }

    public static UserBaseBuilder<?, ? extends UserSnippet> builder() {
        return new Builder();
    }

    @Override
    public void apply(OoiSnippetAction action) {
        // Passes this typed as UserSnippet, so overload resolution selects the handle variant for
        // user snippets.
        action.handle(this);
    }

    @JsonProperty("followedByLoggedInUser")
    public boolean followedByLoggedInUser() {
        return mFollowedByLoggedInUser;
    }

    @JsonProperty("followsLoggedInUser")
    public boolean followsLoggedInUser() {
        return mFollowsLoggedInUser;
    }

    public Set<Label> getLabels() {
        return mLabels;
    }

    public Set<ProfilePrivacyState> getProfilePrivacyState() {
        return mProfilePrivacyState;
    }

    public Stats getStats() {
        return mStats;
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    /**
     * Returns false when no label set is present; otherwise it tests set membership by Label
     * equality.
     */
    public boolean hasLabel(Label label) {
        return mLabels != null && mLabels.contains(label);
    }

    /**
     * Uses the same null guard as hasLabel: with no privacy-state set, every query returns false.
     */
    public boolean hasProfilePrivacyState(ProfilePrivacyState profilePrivacyState) {
        return mProfilePrivacyState != null && mProfilePrivacyState.contains(profilePrivacyState);
    }

    /**
     * Only the inherited id, category, title and type must be non-null; labels, privacy states,
     * stats and the flags are optional.
     */
    @Override
    public boolean isValid() {
        return getId() != null
                && getCategory() != null
                && getTitle() != null
                && getType() != null;
    }

    public abstract static class UserBaseBuilder<T extends UserBaseBuilder<T, V>, V extends UserSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        private Set<Label> mLabels;

        private Set<ProfilePrivacyState> mProfilePrivacyState;

        private Stats mStats;

        private boolean mFollowedByLoggedInUser;

        private boolean mFollowsLoggedInUser;

        /**
         * A fresh builder starts with type USER and creates no sets, so labels and privacy states
         * stay null until their setters are called.
         */
        public UserBaseBuilder() {
            type(OoiType.USER);
        }

        /**
         * The copy path for newBuilder. Both sets pass through safeCopy, matching how the
         * constructor takes them.
         */
        public UserBaseBuilder(UserSnippet copyFrom) {
            super(copyFrom);

            this.mTeaserText = copyFrom.mTeaserText;
            this.mLabels = CollectionUtils.safeCopy(copyFrom.mLabels);
            this.mProfilePrivacyState = CollectionUtils.safeCopy(copyFrom.mProfilePrivacyState);
            this.mStats = copyFrom.mStats;
            this.mFollowedByLoggedInUser = copyFrom.mFollowedByLoggedInUser;
            this.mFollowsLoggedInUser = copyFrom.mFollowsLoggedInUser;
        }

        @JsonProperty("followedByLoggedInUser")
        public T followedByLoggedInUser(boolean followedByLoggedInUser) {
            this.mFollowedByLoggedInUser = followedByLoggedInUser;
            return self();
        }

        @JsonProperty("followsLoggedInUser")
        public T followsLoggedInUser(boolean followsLoggedInUser) {
            this.mFollowsLoggedInUser = followsLoggedInUser;
            return self();
        }

        @JsonProperty("labels")
        public T labels(Set<Label> labels) {
            this.mLabels = labels;
            return self();
        }

        /**
         * Stores the set as given under the JSON key profilePrivacyState; the snippet constructor
         * is where it goes through safeCopy.
         */
        @JsonProperty("profilePrivacyState")
        public T profilePrivacyState(Set<ProfilePrivacyState> privacyStates) {
            this.mProfilePrivacyState = privacyStates;
            return self();
        }

        @JsonProperty("stats")
        public T stats(Stats stats) {
            this.mStats = stats;
            return self();
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            this.mTeaserText = teaserText;
            return self();
        }

    }

    /**
     * The concrete builder used by builder(), newBuilder() and Jackson. No-argument construction
     * runs UserBaseBuilder() and so sets the type to USER.
     */
    public static final class Builder extends UserBaseBuilder<Builder, UserSnippet> {

        public Builder() {
            // No-op
        }

        public Builder(UserSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public UserSnippet build() {
            return new UserSnippet(this);
        }

        /**
         * Returns the concrete type so inherited setters chain as Builder and build() can end the
         * chain.
         */
        @Override
        public Builder self() {
            return this;
        }

    }

}
