/*
 * Immutable reference to another object with a title, a type and a category, on top of the
 * IdObject part. Jackson builds it through the nested Builder, whose id handling sits in
 * IdObject.BaseBuilder. super(builder) hands that part to IdObject before the own fields are read.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * A reference to another content object with its title and type.
 */
@JsonDeserialize(builder = RelatedOoi.Builder.class)
public class RelatedOoi extends IdObject {

    private final String mTitle;
    private final OoiType mType;
    private final Category mCategory;

    private RelatedOoi(Builder builder) {
        super(builder);
        mTitle = builder.mTitle;
        mType = builder.mType;
        mCategory = builder.mCategory;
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

    public OoiType getType() {
        return mType;
    }

    public Category getCategory() {
        return mCategory;
    }

    @Override
    public boolean isValid() {
        // Both the id from IdObject and the type must be set: an id without a type, or a type
        // without an id, gives false. Title and category are not checked.
        return getId() != null && mType != null;
    }

    /**
     * Parameterized with itself and RelatedOoi; self() hands BaseBuilder this concrete Builder,
     * and build() returns the concrete result type.
     */
    public static final class Builder extends IdObject.BaseBuilder<Builder, RelatedOoi> {

        private String mTitle;
        private OoiType mType;
        private Category mCategory;

        public Builder() {
        }

        /**
         * super(source) takes over the IdObject part, then the three fields are assigned by
         * reference, so the Category and OoiType instances are shared with source.
         */
        public Builder(RelatedOoi source) {
            super(source);
            mTitle = source.mTitle;
            mType = source.mType;
            mCategory = source.mCategory;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public RelatedOoi build() {
            return new RelatedOoi(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        /**
         * Jackson maps the JSON type value to OoiType here; leaving it unset makes isValid return
         * false.
         */
        @JsonProperty("type")
        public Builder type(OoiType type) {
            mType = type;
            return this;
        }

        @JsonProperty("category")
        public Builder category(Category category) {
            mCategory = category;
            return this;
        }
    }
}
