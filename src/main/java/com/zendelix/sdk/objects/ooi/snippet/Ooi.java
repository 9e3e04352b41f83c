/*
 * Gathers the fields shared by all content snippets and their detailed forms; they are set once
 * from a builder and read through the OoiSnippet getters. Each concrete class pairs with a
 * subclass of OoiBaseBuilder whose type parameters name that builder itself and the class it
 * builds. This lets the setters here return the concrete builder, and lets copy constructors seed
 * a builder from an existing object. The constructor and the builder's copy constructor move the
 * same nine fields in opposite directions, so a field added here needs a line in each.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.CommunityInfo;
import com.zendelix.sdk.objects.ooi.Meta;
import com.zendelix.sdk.objects.ooi.OpenState;
import com.zendelix.sdk.objects.ooi.RelatedRegion;

/**
 * The fields that every content object has, in its snippet as in its detailed form.
 */
public abstract class Ooi extends IdObject implements OoiSnippet {

    private final String mTitle;

    private final OoiType mType;

    private final Category mCategory;

    private final ApiLocation mPoint;

    private final Meta mMeta;

    private final IdObject mPrimaryImage;

    private final RelatedRegion mPrimaryRegion;

    private final CommunityInfo mCommunityInfo;

    private final OpenState mOpenState;

    /**
     * Protected and typed on the wildcard base builder, so only subclasses construct, each passing
     * its own builder, whose inherited part goes to super(builder).
     */
    protected Ooi(OoiBaseBuilder<?, ?> builder) {
        super(builder);
        mTitle = builder.mTitle;
        mType = builder.mType;
        mCategory = builder.mCategory;
        mPoint = builder.mPoint;
        mMeta = builder.mMeta;
        mPrimaryImage = builder.mPrimaryImage;
        mPrimaryRegion = builder.mPrimaryRegion;
        mCommunityInfo = builder.mCommunityInfo;
        mOpenState = builder.mOpenState;
    }

    /**
     * Redeclared abstract with a narrower return type, so every concrete subclass must supply a
     * builder seeded from itself.
     */
    @Override
    public abstract OoiBaseBuilder<?, ? extends Ooi> newBuilder();

    @Override
    public Category getCategory() {
        return mCategory;
    }

    @Override
    public CommunityInfo getCommunityInfo() {
        return mCommunityInfo;
    }

    @Override
    public Meta getMeta() {
        return mMeta;
    }

    /**
     * Whether the place or route is open; null when the type has no opening state.
     */
    public OpenState getOpenState() {
        return mOpenState;
    }

    @Override
    public ApiLocation getPoint() {
        return mPoint;
    }

    @Override
    public IdObject getPrimaryImage() {
        return mPrimaryImage;
    }

    @Override
    public RelatedRegion getPrimaryRegion() {
        return mPrimaryRegion;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public OoiType getType() {
        return mType;
    }

    /**
     * Id and type are required; the subclasses add their own required fields.
     */
    @Override
    public boolean isValid() {
        // Only these two are checked; title, point and the other fields may be null on a valid
        // snippet.
        return getId() != null && mType != null;
    }

    /**
     * Self-typed so that chained setters return the concrete builder type via self().
     */
    public abstract static class OoiBaseBuilder<T extends OoiBaseBuilder<T, V>, V extends Ooi> extends BaseBuilder<T, V> {

        private String mTitle;

        private OoiType mType;

        private Category mCategory;

        private ApiLocation mPoint;

        private Meta mMeta;

        private IdObject mPrimaryImage;

        private RelatedRegion mPrimaryRegion;

        private CommunityInfo mCommunityInfo;

        private OpenState mOpenState;

        /**
         * Leaves every field null; the type-specific builders preset the type in their own
         * constructors.
         */
        public OoiBaseBuilder() {
        }

        /**
         * Copies references only, so the source and anything built from this builder share the
         * same Category, Meta and other objects.
         */
        public OoiBaseBuilder(Ooi copyFrom) {
            super(copyFrom);
            mTitle = copyFrom.mTitle;
            mType = copyFrom.mType;
            mCategory = copyFrom.mCategory;
            mPoint = copyFrom.mPoint;
            mMeta = copyFrom.mMeta;
            mPrimaryImage = copyFrom.mPrimaryImage;
            mPrimaryRegion = copyFrom.mPrimaryRegion;
            mCommunityInfo = copyFrom.mCommunityInfo;
            mOpenState = copyFrom.mOpenState;
        }

        @JsonProperty("category")
        public T category(Category category) {
            mCategory = category;
            return self();
        }

        @JsonProperty("communityInfo")
        public T communityInfo(CommunityInfo communityInfo) {
            mCommunityInfo = communityInfo;
            return self();
        }

        @JsonProperty("meta")
        public T meta(Meta meta) {
            mMeta = meta;
            return self();
        }

        @JsonProperty("openState")
        public T openState(OpenState openState) {
            mOpenState = openState;
            return self();
        }

        @JsonProperty("point")
        public T point(ApiLocation point) {
            mPoint = point;
            return self();
        }

        @JsonProperty("primaryImage")
        public T primaryImage(IdObject primaryImage) {
            mPrimaryImage = primaryImage;
            return self();
        }

        @JsonProperty("primaryRegion")
        public T primaryRegion(RelatedRegion primaryRegion) {
            mPrimaryRegion = primaryRegion;
            return self();
        }

        @JsonProperty("title")
        public T title(String title) {
            mTitle = title;
            return self();
        }

        /**
         * Also the setter Jackson uses for the "type" property, which the type info keeps visible,
         * so a deserialized object ends up with the type named in its JSON.
         */
        @JsonProperty("type")
        public T type(OoiType type) {
            mType = type;
            return self();
        }
    }
}
