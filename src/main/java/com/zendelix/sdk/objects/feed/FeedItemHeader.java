/*
 * Collects what a feed item's header shows: the acting user as a ChronicleActor, an organization
 * snippet, an icon, an action title and the action's time. Jackson builds it through Builder, with
 * one setter per JSON key followed by build(), which copies each value into a final field.
 * newBuilder() copies them back to make a changed header. Nothing here ties the actor and the
 * organization together, so either, both or neither may be set.
 */
package com.zendelix.sdk.objects.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.objects.ooi.snippet.OrganizationSnippet;
import com.zendelix.sdk.objects.platformdata.IconFontIcon;

/**
 * The header line of a feed item: who did what, and when (ISO 8601).
 */
@JsonDeserialize(builder = FeedItemHeader.Builder.class)
public class FeedItemHeader implements Validatable {

    private final ChronicleActor mChronicleActor;
    private final OrganizationSnippet mChronicleOrganization;
    private final IconFontIcon mIcon;
    private final String mActionTitle;
    /**
     * Kept as the ISO 8601 text from the API, not parsed; a missing actionTime leaves it null.
     */
    private final String mActionTime;

    private FeedItemHeader(Builder builder) {
        mChronicleActor = builder.mChronicleActor;
        mChronicleOrganization = builder.mChronicleOrganization;
        mIcon = builder.mIcon;
        mActionTitle = builder.mActionTitle;
        mActionTime = builder.mActionTime;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public ChronicleActor getChronicleActor() {
        return mChronicleActor;
    }

    public OrganizationSnippet getChronicleOrganization() {
        return mChronicleOrganization;
    }

    public IconFontIcon getIcon() {
        return mIcon;
    }

    public String getActionTitle() {
        return mActionTitle;
    }

    public String getActionTime() {
        return mActionTime;
    }

    /**
     * Requires none of the fields, not even the actor, so callers must handle a null actor or
     * title.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private ChronicleActor mChronicleActor;
        private OrganizationSnippet mChronicleOrganization;
        private IconFontIcon mIcon;
        private String mActionTitle;
        private String mActionTime;

        public Builder() {
        }

        /**
         * Copies references, so a header made through newBuilder() shares the same actor,
         * organization and icon objects with the original.
         */
        public Builder(FeedItemHeader source) {
            mChronicleActor = source.mChronicleActor;
            mChronicleOrganization = source.mChronicleOrganization;
            mIcon = source.mIcon;
            mActionTitle = source.mActionTitle;
            mActionTime = source.mActionTime;
        }

        public FeedItemHeader build() {
            return new FeedItemHeader(this);
        }

        @JsonProperty("chronicleActor")
        public Builder chronicleActor(ChronicleActor chronicleActor) {
            mChronicleActor = chronicleActor;
            return this;
        }

        @JsonProperty("chronicleOrganization")
        public Builder chronicleOrganization(OrganizationSnippet chronicleOrganization) {
            mChronicleOrganization = chronicleOrganization;
            return this;
        }

        @JsonProperty("icon")
        public Builder icon(IconFontIcon icon) {
            mIcon = icon;
            return this;
        }

        @JsonProperty("actionTitle")
        public Builder actionTitle(String actionTitle) {
            mActionTitle = actionTitle;
            return this;
        }

        @JsonProperty("actionTime")
        public Builder actionTime(String actionTime) {
            mActionTime = actionTime;
            return this;
        }
    }
}
