/*
 * Models one configured project page: which page it is, a primary image given as an IdObject, the
 * page images, the featured entries and the basic content blocks. Jackson builds it from JSON
 * through the Builder, and the type property accepts the strings named on the Type constants. The
 * three lists pass through CollectionUtils.safeCopy both when a page is built and when
 * newBuilder() seeds a builder from a page, while the type and the primary image are carried over
 * as they are.
 */
package com.zendelix.sdk.objects.project;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.PageContent;
import com.zendelix.sdk.objects.ooi.verbose.Image;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * A page the project configures (discover, challenges).
 */
@JsonDeserialize(builder = ProjectPage.Builder.class)
public class ProjectPage extends IdObject {

    private final ProjectPage.Type mType;
    private final IdObject mPrimaryImage;
    private final List<Image> mImages;
    private final List<IdObject> mFeatured;
    private final List<PageContent> mBasic;

    private ProjectPage(Builder builder) {
        super(builder);
        mType = builder.mType;
        mPrimaryImage = builder.mPrimaryImage;
        mImages = CollectionUtils.safeCopy(builder.mImages);
        mFeatured = CollectionUtils.safeCopy(builder.mFeatured);
        mBasic = CollectionUtils.safeCopy(builder.mBasic);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public ProjectPage.Type getType() {
        return mType;
    }

    public IdObject getPrimaryImage() {
        return mPrimaryImage;
    }

    public List<Image> getImages() {
        return mImages;
    }

    public List<IdObject> getFeatured() {
        return mFeatured;
    }

    public List<PageContent> getBasic() {
        return mBasic;
    }

    /**
     * The pages of a project.
     */
    public enum Type {
        /**
         * Jackson matches the JSON value to a constant by these JsonProperty names rather than by
         * the constant names, so discoverPage becomes DISCOVER_PAGE.
         */
        @JsonProperty("discoverPage") DISCOVER_PAGE("discoverPage"),
        @JsonProperty("challengesPage") CHALLENGES_PAGE("challengesPage");

        /**
         * Holds the same string as the constant's JSON name, e.g. CHALLENGES_PAGE carries
         * challengesPage, for code that needs the raw value.
         */
        public final String mRawValue;

        Type(String rawValue) {
            mRawValue = rawValue;
        }
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, ProjectPage> {

        private ProjectPage.Type mType;
        private IdObject mPrimaryImage;
        private List<Image> mImages;
        private List<IdObject> mFeatured;
        private List<PageContent> mBasic;

        public Builder() {
        }

        public Builder(ProjectPage source) {
            super(source);
            mType = source.mType;
            mPrimaryImage = source.mPrimaryImage;
            mImages = CollectionUtils.safeCopy(source.mImages);
            mFeatured = CollectionUtils.safeCopy(source.mFeatured);
            mBasic = CollectionUtils.safeCopy(source.mBasic);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public ProjectPage build() {
            return new ProjectPage(this);
        }

        @JsonProperty("type")
        public Builder type(ProjectPage.Type type) {
            mType = type;
            return this;
        }

        @JsonProperty("primaryImage")
        public Builder primaryImage(IdObject primaryImage) {
            mPrimaryImage = primaryImage;
            return this;
        }

        /**
         * The list setters store the caller's list as given; it goes through safeCopy only when
         * build() runs.
         */
        @JsonProperty("images")
        public Builder images(List<Image> images) {
            mImages = images;
            return this;
        }

        @JsonProperty("featured")
        public Builder featured(List<IdObject> featured) {
            mFeatured = featured;
            return this;
        }

        @JsonProperty("basic")
        public Builder basic(List<PageContent> basic) {
            mBasic = basic;
            return this;
        }
    }
}
