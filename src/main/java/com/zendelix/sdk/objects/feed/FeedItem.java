/*
 * Abstract base for feed entries. Jackson reads the "type" property to pick one of four
 * subclasses, and because the property is visible its value also reaches the builder's `type`
 * setter. Fields shared by every entry live in the generic `ChronicleEventBaseBuilder`; each
 * subclass builder adds its own fields and builds its item. The item constructor copies the
 * builder's fields, and `newBuilder` seeds a builder from an existing item, so an edited copy
 * keeps every shared field.
 */
package com.zendelix.sdk.objects.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.NoClass;
import com.zendelix.sdk.objects.IdObject;

@SuppressWarnings({"WeakerAccess", "unused"})
@JsonSubTypes({
        // These names must match the `Type` raw values, since the same "type" string both selects
        // the subclass and fills `mType`.
        @JsonSubTypes.Type(value = CommentFeedItem.class, name = "commentFeedItem"),
        @JsonSubTypes.Type(value = SnippetFeedItem.class, name = "snippetFeedItem"),
        @JsonSubTypes.Type(value = WhoToFollowFeedItem.class, name = "whoToFollowFeedItem"),
        @JsonSubTypes.Type(value = ForYouFeedItem.class, name = "forYouFeedItem"),
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = NoClass.class)
public abstract class FeedItem extends IdObject {

    // In each constant, the `@JsonProperty` name and the raw value are the same string.
    public enum Type {
        @JsonProperty("commentFeedItem") COMMENT_FEED_ITEM("commentFeedItem"),
        @JsonProperty("snippetFeedItem") SNIPPET_FEED_ITEM("snippetFeedItem"),
        @JsonProperty("whoToFollowFeedItem") WHO_TO_FOLLOW_FEED_ITEM("whoToFollowFeedItem"),
        @JsonProperty("forYouFeedItem") FOR_YOU_FEED_ITEM("forYouFeedItem");

        public final String mRawValue;

        Type(String s) {
            this.mRawValue = s;
        }
    }

    public enum DisplayType {
        @JsonProperty("default") DEFAULT("default"),
        @JsonProperty("promoted") PROMOTED("promoted"),
        @JsonProperty("notification") NOTIFICATION("notification");

        public final String mRawValue;

        DisplayType(String s) {
            this.mRawValue = s;
        }

    }

    // The self-referencing parameter `T` lets each shared setter return the concrete builder, so
    // chained calls keep the subclass setters; `V` is the item type that gets built.
    public static abstract class ChronicleEventBaseBuilder<T extends ChronicleEventBaseBuilder<T, V>, V extends FeedItem> extends BaseBuilder<T, V> {

        private Type mType;
        private FeedItemHeader mHeader;
        /**
         * Stays false when the JSON has no "isNotificationFeedEvent" property.
         */
        private boolean mIsNotificationFeedEvent;
        private DisplayType mDisplayType;

        @JsonProperty("type")
        public T type(Type type) {
            mType = type;
            return self();
        }

        @JsonProperty("header")
        public T header(FeedItemHeader header) {
            mHeader = header;
            return self();
        }

        @JsonProperty("isNotificationFeedEvent")
        public T isNotificationFeedEvent(boolean isNotificationFeedEvent) {
            mIsNotificationFeedEvent = isNotificationFeedEvent;
            return self();
        }

        @JsonProperty("displayType")
        public T displayType(DisplayType displayType) {
            mDisplayType = displayType;
            return self();

        }

        public ChronicleEventBaseBuilder() {}

        /**
         * Copies the shared fields from an existing item; `super` copies the base fields first.
         */
        public ChronicleEventBaseBuilder(FeedItem feedItem) {
            super(feedItem);
            mType = feedItem.getType();
            mHeader = feedItem.getHeader();
            mIsNotificationFeedEvent = feedItem.isNotificationFeedEvent();
            mDisplayType = feedItem.getDisplayType();
        }

    }

    private final Type mType;
    private final FeedItemHeader mHeader;
    private final boolean mIsNotificationFeedEvent;
    private final DisplayType mDisplayType;

    // Reads the builder's private fields directly, which works because the builder is nested
    // inside this class.
    public FeedItem(final ChronicleEventBaseBuilder<?, ?> builder) {
        super(builder);
        mType = builder.mType;
        mHeader = builder.mHeader;
        mIsNotificationFeedEvent = builder.mIsNotificationFeedEvent;
        mDisplayType = builder.mDisplayType;
    }

    /**
     * Returns the display type of the event.
     *
     * @return the display type of the event
     */
    public DisplayType getDisplayType() {
        return mDisplayType;
    }

    /**
     * Returns the feed item header.
     *
     * @return the feed item header
     */
    public FeedItemHeader getHeader() {
        return mHeader;
    }

    /**
     * Returns the FeedItem type.
     *
     * @return the FeedItem type
     */
    public Type getType() {
        return mType;
    }

    /**
     * Returns true if this event is currently considered an event in the notification feed.
     *
     * @return true if this event is currently considered an event in the notification feed
     */
    @JsonProperty("isNotificationFeedEvent")
    public boolean isNotificationFeedEvent() {
        return mIsNotificationFeedEvent;
    }

    @Override
    public boolean isValid() {
        // Only the type is required; the header and display type may be null.
        return mType != null;
    }

    // Each subclass returns its own `Builder`, seeded from itself.
    @Override
    public abstract ChronicleEventBaseBuilder<?, ?> newBuilder();
}
