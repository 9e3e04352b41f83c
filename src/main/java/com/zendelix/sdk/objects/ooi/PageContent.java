/*
 * Holds a page section's title and its list of PageWidgetItem widgets. Jackson builds it through
 * Builder's "title" and "items" setters followed by build(), where the list passes through
 * CollectionUtils.safeCopy. newBuilder() runs the stored list through safeCopy again when seeding
 * a Builder.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.objects.project.PageWidgetItem;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * A section of a page with its widgets.
 */
@JsonDeserialize(builder = PageContent.Builder.class)
public class PageContent implements Validatable {

    private final String mTitle;
    private final List<PageWidgetItem> mItems;

    private PageContent(Builder builder) {
        mTitle = builder.mTitle;
        // The field keeps what CollectionUtils.safeCopy returns for the Builder's list, and
        // getItems() returns that result.
        mItems = CollectionUtils.safeCopy(builder.mItems);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getTitle() {
        return mTitle;
    }

    public List<PageWidgetItem> getItems() {
        return mItems;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mTitle;
        private List<PageWidgetItem> mItems;

        public Builder() {
        }

        public Builder(PageContent source) {
            mTitle = source.mTitle;
            mItems = CollectionUtils.safeCopy(source.mItems);
        }

        public PageContent build() {
            return new PageContent(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("items")
        public Builder items(List<PageWidgetItem> items) {
            // Stores the caller's list itself; safeCopy runs only in build(), so edits to the list
            // before that call reach the built section.
            mItems = items;
            return this;
        }
    }
}
