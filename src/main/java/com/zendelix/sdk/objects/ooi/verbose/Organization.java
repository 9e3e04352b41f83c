package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Contact;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.Stats;
import com.zendelix.sdk.objects.ooi.WebProfile;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Set;

/**
 * The detailed form of a content object of type ORGANIZATION.
 */
@JsonDeserialize(builder = Organization.Builder.class)
public class Organization extends OoiDetailed {

    private final Contact mContact;
    private final Stats mStats;
    private final WebProfile mWebProfile;
    private final Set<Label> mLabels;

    private Organization(Builder builder) {
        super(builder);
        mContact = builder.mContact;
        mStats = builder.mStats;
        mWebProfile = builder.mWebProfile;
        mLabels = CollectionUtils.safeCopy(builder.mLabels);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public Contact getContact() {
        return mContact;
    }

    public Stats getStats() {
        return mStats;
    }

    public WebProfile getWebProfile() {
        return mWebProfile;
    }

    public Set<Label> getLabels() {
        return mLabels;
    }

    public boolean hasLabel(Label label) {
        return mLabels != null && mLabels.contains(label);
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Organization> {

        private Contact mContact;
        private Stats mStats;
        private WebProfile mWebProfile;
        private Set<Label> mLabels;

        public Builder() {
            type(OoiType.ORGANIZATION);
        }

        public Builder(Organization source) {
            super(source);
            mContact = source.mContact;
            mStats = source.mStats;
            mWebProfile = source.mWebProfile;
            mLabels = CollectionUtils.safeCopy(source.mLabels);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Organization build() {
            return new Organization(this);
        }

        @JsonProperty("contact")
        public Builder contact(Contact contact) {
            mContact = contact;
            return this;
        }

        @JsonProperty("stats")
        public Builder stats(Stats stats) {
            mStats = stats;
            return this;
        }

        @JsonProperty("webProfile")
        public Builder webProfile(WebProfile webProfile) {
            mWebProfile = webProfile;
            return this;
        }

        @JsonProperty("labels")
        public Builder labels(Set<Label> labels) {
            mLabels = labels;
            return this;
        }
    }
}
