/*
 * Defines an organization-type Ooi snippet with a background image, teaser text, stats, labels and
 * two follow flags between the organization and the logged-in user. It is built through the same
 * self-typed builder chain as the other snippets: OrganizationBaseBuilder holds the values,
 * Builder supplies build() and self(), and the OrganizationSnippet constructor reads the builder
 * after Ooi has taken the shared fields. Jackson deserializes through Builder's @JsonProperty
 * setters, and newBuilder seeds a Builder from an existing snippet. Unlike the basket builder,
 * this one starts with labels as null, so hasLabel checks for null before looking anything up.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.Stats;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Set;

@JsonDeserialize(builder = OrganizationSnippet.Builder.class)
public class OrganizationSnippet extends Ooi {

    private final IdObject mBackgroundImage;

    private final String mTeaserText;

    private final Stats mStats;

    private final Set<Label> mLabels;

    private final boolean mFollowedByLoggedInUser;

    private final boolean mFollowsLoggedInUser;

    public OrganizationSnippet(OrganizationBaseBuilder<?, ? extends OrganizationSnippet> builder) {
        super(builder);

        mBackgroundImage = builder.mBackgroundImage;
        mTeaserText = builder.mTeaserText;
        mStats = builder.mStats;
        // Labels go through CollectionUtils.safeCopy. The other reference fields, such as stats
        // and the background image, are shared with the builder.
        mLabels = CollectionUtils.safeCopy(builder.mLabels);
        mFollowedByLoggedInUser = builder.mFollowedByLoggedInUser;
        mFollowsLoggedInUser = builder.mFollowsLoggedInUser;
    }

    @Override
    public OrganizationBaseBuilder<?, ? extends OrganizationSnippet> newBuilder() {
        return new Builder(this);
    }

    public static OrganizationBaseBuilder<?, ? extends OrganizationSnippet> builder() {
        return new Builder();
    }

    @Override
    public void apply(OoiSnippetAction action) {
        // Passes this typed as OrganizationSnippet, so overload resolution selects the handle
        // variant for that type.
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

    public IdObject getBackgroundImage() {
        return mBackgroundImage;
    }

    public Set<Label> getLabels() {
        return mLabels;
    }

    public Stats getStats() {
        return mStats;
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    /**
     * Returns false when no label set is present and otherwise tests set membership by Label
     * equality; for example, a null set with any label gives false.
     */
    public boolean hasLabel(Label label) {
        return mLabels != null && mLabels.contains(label);
    }

    /**
     * Applies the same requirement as the other snippets: the inherited id, category, title and
     * type must be non-null, while labels, stats and the flags are optional.
     */
    @Override
    public boolean isValid() {
        return getId() != null
                && getCategory() != null
                && getTitle() != null
                && getType() != null;
    }

    public abstract static class OrganizationBaseBuilder<T extends OrganizationBaseBuilder<T, V>, V extends OrganizationSnippet> extends OoiBaseBuilder<T, V> {

        private IdObject mBackgroundImage;

        private String mTeaserText;

        private Stats mStats;

        private Set<Label> mLabels;

        private boolean mFollowedByLoggedInUser;

        private boolean mFollowsLoggedInUser;

        /**
         * Every fresh builder starts with type ORGANIZATION. Unlike the basket builder it creates
         * no collection, so labels stay null until labels() is called.
         */
        public OrganizationBaseBuilder() {
            type(OoiType.ORGANIZATION);
        }

        /**
         * The copy path for newBuilder. Labels pass through safeCopy again, and the remaining
         * fields are copied by reference or by value.
         */
        public OrganizationBaseBuilder(OrganizationSnippet copyFrom) {
            super(copyFrom);

            this.mBackgroundImage = copyFrom.mBackgroundImage;
            this.mTeaserText = copyFrom.mTeaserText;
            this.mStats = copyFrom.mStats;
            this.mLabels = CollectionUtils.safeCopy(copyFrom.mLabels);
            this.mFollowedByLoggedInUser = copyFrom.mFollowedByLoggedInUser;
            this.mFollowsLoggedInUser = copyFrom.mFollowsLoggedInUser;
        }

        @JsonProperty("backgroundImage")
        public T backgroundImage(IdObject backgroundImage) {
            this.mBackgroundImage = backgroundImage;
            return self();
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

        /**
         * Stores the set as given; the snippet constructor is where it goes through safeCopy.
         */
        @JsonProperty("labels")
        public T labels(Set<Label> labels) {
            this.mLabels = labels;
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
     * runs OrganizationBaseBuilder() and so sets the type.
     */
    public static final class Builder extends OrganizationBaseBuilder<Builder, OrganizationSnippet> {

        public Builder() {
            // No-op
        }

        public Builder(OrganizationSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public OrganizationSnippet build() {
            return new OrganizationSnippet(this);
        }

        /**
         * Returning the concrete type keeps chained inherited setters typed as Builder, so build()
         * stays reachable at the end of a chain.
         */
        @Override
        public Builder self() {
            return this;
        }

    }

}
