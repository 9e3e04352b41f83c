/*
 * Describes one widget on a page by its IdObject fields plus title, group id, Meta and download
 * URL, all final once built. Jackson reads it from JSON through the Builder, whose annotated
 * setters each store one value and return the builder for chaining; build() passes the builder to
 * the private constructor. newBuilder() carries every value of an existing item into a new
 * builder, so one field can be changed and a new item built.
 */
package com.zendelix.sdk.objects.project;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.Meta;

/**
 * A widget on a page: a content object shown in a group.
 */
@JsonDeserialize(builder = PageWidgetItem.Builder.class)
public class PageWidgetItem extends IdObject {

    private final String mTitle;
    private final String mGroupId;
    private final Meta mMeta;
    private final String mDownloadUrl;

    private PageWidgetItem(Builder builder) {
        super(builder);
        mTitle = builder.mTitle;
        mGroupId = builder.mGroupId;
        // The Meta is kept as the same reference the builder held, so the item and any builder
        // made from it share one Meta object.
        mMeta = builder.mMeta;
        mDownloadUrl = builder.mDownloadUrl;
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

    public String getGroupId() {
        return mGroupId;
    }

    public Meta getMeta() {
        return mMeta;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, PageWidgetItem> {

        private String mTitle;
        private String mGroupId;
        private Meta mMeta;
        private String mDownloadUrl;

        public Builder() {
        }

        /**
         * super(source) hands the IdObject fields to the base builder, and the four lines below
         * take over the widget's own values.
         */
        public Builder(PageWidgetItem source) {
            super(source);
            mTitle = source.mTitle;
            mGroupId = source.mGroupId;
            mMeta = source.mMeta;
            mDownloadUrl = source.mDownloadUrl;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public PageWidgetItem build() {
            return new PageWidgetItem(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("groupId")
        public Builder groupId(String groupId) {
            mGroupId = groupId;
            return this;
        }

        @JsonProperty("meta")
        public Builder meta(Meta meta) {
            mMeta = meta;
            return this;
        }

        @JsonProperty("downloadUrl")
        public Builder downloadUrl(String downloadUrl) {
            mDownloadUrl = downloadUrl;
            return this;
        }
    }
}
