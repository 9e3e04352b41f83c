/*
 * Immutable value holding a ticket URL and a set of labels. Jackson fills the nested Builder from
 * JSON and calls build(); code starts from builder() or reopens a value with newBuilder(). Fields
 * are final, so every change needs a new Builder and a new build().
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Set;

/**
 * How to register for an event.
 */
@JsonDeserialize(builder = RegistrationInfo.Builder.class)
public class RegistrationInfo implements Validatable {

    /**
     * Kept as given, with no check on its form; null when the JSON has no ticketUrl, since the
     * Builder field starts null.
     */
    private final String mTicketUrl;
    private final Set<Label> mLabels;

    private RegistrationInfo(Builder builder) {
        mTicketUrl = builder.mTicketUrl;
        mLabels = CollectionUtils.safeCopy(builder.mLabels);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getTicketUrl() {
        return mTicketUrl;
    }

    public Set<Label> getLabels() {
        return mLabels;
    }

    /**
     * Returns false when no labels were set, because mLabels may be null; callers need no null
     * check of their own.
     */
    public boolean hasLabel(Label label) {
        return mLabels != null && mLabels.contains(label);
    }

    @Override
    public boolean isValid() {
        // No field is required, so every instance counts as valid, even one built from an empty
        // Builder.
        return true;
    }

    public static final class Builder {

        private String mTicketUrl;
        private Set<Label> mLabels;

        public Builder() {
        }

        public Builder(RegistrationInfo source) {
            mTicketUrl = source.mTicketUrl;
            mLabels = CollectionUtils.safeCopy(source.mLabels);
        }

        public RegistrationInfo build() {
            return new RegistrationInfo(this);
        }

        @JsonProperty("ticketUrl")
        public Builder ticketUrl(String ticketUrl) {
            mTicketUrl = ticketUrl;
            return this;
        }

        @JsonProperty("labels")
        public Builder labels(Set<Label> labels) {
            mLabels = labels;
            return this;
        }
    }
}
