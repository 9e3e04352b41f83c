/*
 * Feed entry holding the ids of recommended objects. Its `Builder` presets the who-to-follow type,
 * so items made by hand and items deserialized through the builder both start with a type. The
 * content id list passes through `CollectionUtils.safeCopy` both when an item is built and when a
 * builder is seeded from an item.
 */
package com.zendelix.sdk.objects.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
@JsonDeserialize(builder = WhoToFollowFeedItem.Builder.class)
public class WhoToFollowFeedItem extends FeedItem {

    final private List<IdObject> mContentIds;

    public WhoToFollowFeedItem(final Builder builder) {
        super(builder);
        mContentIds = CollectionUtils.safeCopy(builder.mContentIds);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Return the content ids as IdObject.
     *
     * @return the content ids as IdObject
     */
    public List<IdObject> getContentIds() {
        return mContentIds;
    }

    @Override
    public boolean isValid() {
        // Requires the base type check and a non-null content id list.
        return super.isValid() && mContentIds != null;
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder extends ChronicleEventBaseBuilder<Builder, WhoToFollowFeedItem> {

        private List<IdObject> mContentIds;

        /**
         * Sets the content ids of the recommended IdObjects
         * (user, organizations, etc.)
         *
         * @param contentIds the content ids of the recommended IdObjects (user, organizations, etc.)
         */
        @JsonProperty("contentIds")
        public Builder contentIds(List<IdObject> contentIds) {
            // Stores the given list as is; the copy is made later, when `build` runs the
            // constructor.
            mContentIds = contentIds;
            return self();
        }

        public Builder() {
            // Presets the type so that items from `builder()` pass `isValid`. A "type" value in
            // the JSON calls `type` afterwards and replaces this one.
            type(Type.WHO_TO_FOLLOW_FEED_ITEM);
        }

        public Builder(WhoToFollowFeedItem feedItem) {
            super(feedItem);
            // Goes through `safeCopy` so the builder's list is separate from the field of the item
            // it was seeded from.
            mContentIds = CollectionUtils.safeCopy(feedItem.getContentIds());
        }

        @Override
        public WhoToFollowFeedItem build() {
            return new WhoToFollowFeedItem(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
