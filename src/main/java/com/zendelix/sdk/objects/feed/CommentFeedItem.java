/*
 * Extends FeedItem with a required comment and an optional parent comment. Its Builder passes
 * through FeedItem's builder chain. isValid() adds the comment requirement on top of FeedItem's
 * own check, and newBuilder() copies both comments back so a changed copy can be made.
 */
package com.zendelix.sdk.objects.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.verbose.Comment;

/**
 * Feed item showing a comment, and the comment it answers when there is one. It is deserialized
 * through Builder.
 */
@JsonDeserialize(builder = CommentFeedItem.Builder.class)
public class CommentFeedItem extends FeedItem {

    private final Comment mComment;
    private final Comment mParentComment;

    private CommentFeedItem(final Builder builder) {
        super(builder);
        mComment = builder.mComment;
        mParentComment = builder.mParentComment;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Comment getComment() {
        return mComment;
    }

    /**
     * Returns the comment this one answers, or null.
     */
    public Comment getParentComment() {
        return mParentComment;
    }

    /**
     * Short-circuits: if FeedItem rejects the item, the comment is not checked. A null
     * parentComment is allowed either way.
     */
    @Override
    public boolean isValid() {
        return super.isValid() && mComment != null;
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder extends ChronicleEventBaseBuilder<Builder, CommentFeedItem> {

        private Comment mComment;
        private Comment mParentComment;

        /**
         * Presets the type so items built in code pass FeedItem.isValid without a type() call.
         */
        public Builder() {
            type(Type.COMMENT_FEED_ITEM);
        }

        /**
         * Hands the item to the base builder's copy constructor first, then copies both comments;
         * this constructor does not call type() again.
         */
        public Builder(CommentFeedItem feedItem) {
            super(feedItem);
            mComment = feedItem.mComment;
            mParentComment = feedItem.mParentComment;
        }

        @JsonProperty("comment")
        public Builder comment(Comment comment) {
            mComment = comment;
            return this;
        }

        @JsonProperty("parentComment")
        public Builder parentComment(Comment parentComment) {
            mParentComment = parentComment;
            return this;
        }

        @Override
        public CommentFeedItem build() {
            return new CommentFeedItem(this);
        }

        /**
         * Gives ChronicleEventBaseBuilder this builder as its own type, the first type argument.
         */
        @Override
        public Builder self() {
            return this;
        }
    }
}
