package com.zendelix.sdk.objects.category;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * A content category.
 */
@JsonDeserialize(builder = Category.Builder.class)
public class Category extends IdObject {

    private final String mTitle;
    private final OoiType mOoiType;
    private final Icon mIcon;

    private Category(Builder builder) {
        super(builder);
        mTitle = builder.mTitle;
        mOoiType = builder.mOoiType;
        mIcon = builder.mIcon;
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

    public OoiType getOoiType() {
        return mOoiType;
    }

    public Icon getIcon() {
        return mIcon;
    }


    public static final class Builder extends IdObject.BaseBuilder<Builder, Category> {

        private String mTitle;
        private OoiType mOoiType;
        private Icon mIcon;

        public Builder() {
        }

        public Builder(Category source) {
            super(source);
            mTitle = source.mTitle;
            mOoiType = source.mOoiType;
            mIcon = source.mIcon;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Category build() {
            return new Category(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("ooiType")
        public Builder ooiType(OoiType ooiType) {
            mOoiType = ooiType;
            return this;
        }

        @JsonProperty("icon")
        public Builder icon(Icon icon) {
            mIcon = icon;
            return this;
        }
    }
}
