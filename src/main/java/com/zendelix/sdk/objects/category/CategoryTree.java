/*
 * Extends Category with child CategoryTree nodes and an optional Routing, so a whole tree of
 * categories is read in one pass, each child going through the same nested Builder. The builder
 * inherits Category.BaseBuilder, so the common setters return CategoryTree.Builder and chain with
 * categories() and routing(), as in
 * CategoryTree.builder().title("x").categories(children).build().
 */
package com.zendelix.sdk.objects.category;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * A category with its sub-categories and, for routes, its routing settings.
 */
@JsonDeserialize(builder = CategoryTree.Builder.class)
public class CategoryTree extends Category {

    private final List<CategoryTree> mCategories;
    private final Routing mRouting;

    private CategoryTree(Builder builder) {
        // super(builder) fills the id and the Category fields from the BaseBuilder part before the
        // two tree fields are set.
        super(builder);
        mCategories = CollectionUtils.safeCopy(builder.mCategories);
        mRouting = builder.mRouting;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public List<CategoryTree> getCategories() {
        return mCategories;
    }

    public Routing getRouting() {
        return mRouting;
    }

    public static final class Builder extends Category.BaseBuilder<Builder, CategoryTree> {

        private List<CategoryTree> mCategories;
        private Routing mRouting;

        public Builder() {
        }

        public Builder(CategoryTree source) {
            super(source);
            mCategories = CollectionUtils.safeCopy(source.mCategories);
            mRouting = source.mRouting;
        }

        @JsonProperty("categories")
        public Builder categories(List<CategoryTree> categories) {
            // Stores the given list; it passes through safeCopy when build() runs.
            mCategories = categories;
            return this;
        }

        @JsonProperty("routing")
        public Builder routing(Routing routing) {
            mRouting = routing;
            return this;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public CategoryTree build() {
            return new CategoryTree(this);
        }
    }
}
