package com.zendelix.sdk.objects.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * Feed item showing a set of content behind a deeplink button. It is deserialized through Builder,
 * whose default constructor presets the type.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
@JsonDeserialize(builder = ForYouFeedItem.Builder.class)
public class ForYouFeedItem extends FeedItem {

    private final List<IdObject> mContentIds;
    private final IdObject mImage;
    private final String mButtonText;
    private final int mItemCount;

    public ForYouFeedItem(final Builder builder) {
        super(builder);
        mButtonText = builder.mButtonText;
        mItemCount = builder.mItemCount;
        mImage = builder.mImage;
        // Copied from the builder so that later edits to the builder's list do not reach this
        // item.
        mContentIds = CollectionUtils.safeCopy(builder.mContentIds);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns the text of the deeplink to display
     *
     * @return the text of the deeplink to display
     */
    public String getButtonText() {
        return mButtonText;
    }

    /**
     * Returns the object ids of the content to show.
     *
     * @return the object ids of the content to show
     */
    public List<IdObject> getContentIds() {
        return mContentIds;
    }

    /**
     * Returns the image to display before the revealing.
     *
     * @return the image to display before the revealing
     */
    public IdObject getImage() {
        return mImage;
    }

    /**
     * Returns the number of items contented under the deeplink.
     *
     * @return the number of items contented under the deeplink
     */
    public int getItemCount() {
        return mItemCount;
    }

    // Image and button text are required. Content ids and item count are optional; the item count
    // stays 0 when it is never set.
    @Override
    public boolean isValid() {
        return super.isValid()
                && mImage != null
                && mButtonText != null;
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder extends ChronicleEventBaseBuilder<Builder, ForYouFeedItem> {

        private List<IdObject> mContentIds;
        private IdObject mImage;
        private String mButtonText;
        private int mItemCount;

        /**
         * Set the text of the deeplink to display
         *
         * @param buttonText the text of the deeplink to display
         */
        @JsonProperty("buttonText")
        public Builder buttonText(String buttonText) {
            mButtonText = buttonText;
            return self();
        }

        /**
         * Set the object ids of the content
         *
         * @param contentIds the object ids of the content
         */
        @JsonProperty("contentIds")
        public Builder contentIds(List<IdObject> contentIds) {
            // Stored as given; the list is copied only when the item is built.
            mContentIds = contentIds;
            return self();
        }

        /**
         * Set the image to display before the revealing.
         *
         * @param image the image to display before the revealing
         */
        @JsonProperty("image")
        public Builder image(IdObject image) {
            mImage = image;
            return self();
        }

        /**
         * Set the number of items contented under the deeplink.
         *
         * @param itemCount the number of items contented under the deeplink
         */
        @JsonProperty("itemCount")
        public Builder itemCount(int itemCount) {
            mItemCount = itemCount;
            return self();
        }

        /**
         * Presets the type so items built in code pass FeedItem.isValid without a type() call.
         * JSON input may still overwrite it.
         */
        public Builder() {
            type(Type.FOR_YOU_FEED_ITEM);
        }

        public Builder(ForYouFeedItem feedItem) {
            super(feedItem);
            mButtonText = feedItem.getButtonText();
            mItemCount = feedItem.getItemCount();
            mImage = feedItem.getImage();
            // Copied so that editing the builder's list leaves the source item unchanged.
            mContentIds = CollectionUtils.safeCopy(feedItem.getContentIds());

        }

        /**
         * Does not run isValid; callers must check the built item themselves.
         */
        @Override
        public ForYouFeedItem build() {
            return new ForYouFeedItem(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
