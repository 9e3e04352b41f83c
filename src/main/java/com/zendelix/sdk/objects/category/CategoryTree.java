package com.zendelix.sdk.objects.category;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * A category with its sub-categories and, for routes, its routing settings.
 */
@JsonDeserialize(builder = CategoryTree.Builder.class)
public class CategoryTree extends IdObject {

    private final String mTitle;
    private final OoiType mOoiType;
    private final Icon mIcon;
    private final Routing mRouting;
    private final List<CategoryTree> mCategories;

    private CategoryTree(Builder builder) {
        super(builder);
        mTitle = builder.mTitle;
        mOoiType = builder.mOoiType;
        mIcon = builder.mIcon;
        mRouting = builder.mRouting;
        mCategories = CollectionUtils.safeCopy(builder.mCategories);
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

    public Routing getRouting() {
        return mRouting;
    }

    public List<CategoryTree> getCategories() {
        return mCategories;
    }


    public static final class Builder extends IdObject.BaseBuilder<Builder, CategoryTree> {

        private String mTitle;
        private OoiType mOoiType;
        private Icon mIcon;
        private Routing mRouting;
        private List<CategoryTree> mCategories;

        public Builder() {
        }

        public Builder(CategoryTree source) {
            super(source);
            mTitle = source.mTitle;
            mOoiType = source.mOoiType;
            mIcon = source.mIcon;
            mRouting = source.mRouting;
            mCategories = CollectionUtils.safeCopy(source.mCategories);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public CategoryTree build() {
            return new CategoryTree(this);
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

        @JsonProperty("routing")
        public Builder routing(Routing routing) {
            mRouting = routing;
            return this;
        }

        @JsonProperty("categories")
        public Builder categories(List<CategoryTree> categories) {
            mCategories = categories;
            return this;
        }
    }
}
