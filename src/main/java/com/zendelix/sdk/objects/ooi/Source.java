/*
 * Immutable description of where an object comes from: a name, a logo and a favicon held as
 * IdObject references, and a label set. Jackson fills the nested Builder from JSON and calls
 * build(). Code can start from builder() or reopen a value with newBuilder(), which carries the
 * IdObject part over through BaseBuilder and the fields here.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Set;

/**
 * The organization or user an object comes from.
 */
@JsonDeserialize(builder = Source.Builder.class)
public class Source extends IdObject {

    private final String mName;
    /**
     * Held as a bare IdObject reference; nothing here resolves it to an image.
     */
    private final IdObject mLogo;
    private final IdObject mFavicon;
    private final Set<Label> mLabels;

    private Source(Builder builder) {
        super(builder);
        mName = builder.mName;
        mLogo = builder.mLogo;
        mFavicon = builder.mFavicon;
        mLabels = CollectionUtils.safeCopy(builder.mLabels);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getName() {
        return mName;
    }

    public IdObject getLogo() {
        return mLogo;
    }

    public IdObject getFavicon() {
        return mFavicon;
    }

    public Set<Label> getLabels() {
        return mLabels;
    }

    /**
     * Returns false when no labels were set, because mLabels may be null. For a set holding one
     * label L, hasLabel(L) is true and any other label gives false.
     */
    public boolean hasLabel(Label label) {
        return mLabels != null && mLabels.contains(label);
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, Source> {

        private String mName;
        private IdObject mLogo;
        private IdObject mFavicon;
        private Set<Label> mLabels;

        public Builder() {
        }

        /**
         * Logo and favicon are assigned by reference, so both values point at the same IdObject
         * instances; the label set passes through CollectionUtils.safeCopy.
         */
        public Builder(Source source) {
            super(source);
            mName = source.mName;
            mLogo = source.mLogo;
            mFavicon = source.mFavicon;
            mLabels = CollectionUtils.safeCopy(source.mLabels);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Source build() {
            return new Source(this);
        }

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        @JsonProperty("logo")
        public Builder logo(IdObject logo) {
            mLogo = logo;
            return this;
        }

        @JsonProperty("favicon")
        public Builder favicon(IdObject favicon) {
            mFavicon = favicon;
            return this;
        }

        @JsonProperty("labels")
        public Builder labels(Set<Label> labels) {
            mLabels = labels;
            return this;
        }
    }
}
