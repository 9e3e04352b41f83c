/*
 * Represents an organization with a title and a logo image id, layered over IdObject. Its Builder
 * extends IdObject.BaseBuilder<Builder, LogonOrganization>, so super(builder) fills the base part
 * before the two strings are set. Jackson deserializes it through the same Builder's "title" and
 * "logoId" setters and build(). newBuilder() returns a Builder seeded from this instance.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

/**
 * An organization the user may sign in for.
 */
@JsonDeserialize(builder = LogonOrganization.Builder.class)
public class LogonOrganization extends IdObject {

    private final String mTitle;
    private final String mLogoId;

    private LogonOrganization(Builder builder) {
        // Must stay first: Java requires the IdObject constructor call before the subclass fields
        // are assigned.
        super(builder);
        mTitle = builder.mTitle;
        mLogoId = builder.mLogoId;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getTitle() {
        return mTitle;
    }

    /** The image id of the organization's logo, or null. */
    public String getLogoId() {
        return mLogoId;
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, LogonOrganization> {

        private String mTitle;
        private String mLogoId;

        public Builder() {
        }

        public Builder(LogonOrganization source) {
            super(source);
            mTitle = source.mTitle;
            mLogoId = source.mLogoId;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public LogonOrganization build() {
            return new LogonOrganization(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }
    
        @JsonProperty("logoId")
        public Builder logoId(String logoId) {
            mLogoId = logoId;
            return this;
        }
    }
}
