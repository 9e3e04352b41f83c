package com.zendelix.sdk.objects.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OrganizationSnippet;

/**
 * Feed item showing one content snippet with a chosen appearance. It is deserialized through
 * Builder.
 */
@SuppressWarnings("unused")
@JsonDeserialize(builder = SnippetFeedItem.Builder.class)
public class SnippetFeedItem extends FeedItem {

    private final OoiSnippet mContent;
    private final SnippetAppearance mSnippetAppearance;
    private final OrganizationSnippet mPromotedBy;

    /**
     * Private, so instances come only from Builder, either through builder() or through JSON.
     */
    private SnippetFeedItem(final Builder builder) {
        super(builder);
        mContent = builder.mContent;
        mSnippetAppearance = builder.mSnippetAppearance;
        mPromotedBy = builder.mPromotedBy;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns the content snippet to display.
     *
     * @return the content snippet to display
     */
    public OoiSnippet getContent() {
        return mContent;
    }

    /**
     * Returns the organization the item was promoted by
     *
     * @return the organization the item was promoted by
     */
    public OrganizationSnippet getPromotedBy() {
        return mPromotedBy;
    }

    /**
     * Returns the appearance of the template to be used for the snippet
     *
     * @return the appearance of the template to be used for the snippet
     */
    public SnippetAppearance getSnippetAppearance() {
        return mSnippetAppearance;
    }

    /**
     * Content and appearance are required. promotedBy is optional and may be null.
     */
    @Override
    public boolean isValid() {
        return super.isValid() && mContent != null && mSnippetAppearance != null;
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder extends ChronicleEventBaseBuilder<Builder, SnippetFeedItem> {

        private OoiSnippet mContent;
        private SnippetAppearance mSnippetAppearance;
        private OrganizationSnippet mPromotedBy;

        /**
         * Set the content snippet to display.
         *
         * @param content the content snippet to display
         */
        @JsonProperty("content")
        public Builder content(OoiSnippet content) {
            mContent = content;
            return self();
        }

        /**
         * Set the organization the event was promoted by.
         *
         * @param organization the organization the event was promoted by
         */
        @JsonProperty("promotedBy")
        public Builder promotedBy(OrganizationSnippet organization) {
            mPromotedBy = organization;
            return self();
        }

        /**
         * Set the appearance of the template to use for the snippet.
         *
         * @param snippetAppearance the appearance of the template to use for the snippet
         */
        @JsonProperty("snippetAppearance")
        public Builder snippetAppearance(SnippetAppearance snippetAppearance) {
            mSnippetAppearance = snippetAppearance;
            return self();
        }

        /**
         * Presets the type so items built in code pass FeedItem.isValid without a type() call.
         * JSON input may still overwrite it.
         */
        public Builder() {
            type(Type.SNIPPET_FEED_ITEM);
        }

        /**
         * Copies references only, so the snippets are shared with the source item.
         */
        public Builder(SnippetFeedItem feedItem) {
            super(feedItem);
            mContent = feedItem.getContent();
            mSnippetAppearance = feedItem.getSnippetAppearance();
            mPromotedBy = feedItem.getPromotedBy();
        }

        /**
         * Does not run isValid; callers must check the built item themselves.
         */
        @Override
        public SnippetFeedItem build() {
            return new SnippetFeedItem(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }

    /**
     * Each raw value equals its JSON name; keep the two in step when adding or renaming entries.
     */
    public enum SnippetAppearance {
        @JsonProperty("flat") FLAT("flat"),
        @JsonProperty("flatText") FLAT_TEXT("flatText"),
        @JsonProperty("listImage") LIST_IMAGE("listImage"),
        @JsonProperty("listItem") LIST_ITEM("listItem"),
        @JsonProperty("snippet") SNIPPET("snippet"),
        @JsonProperty("text") TEXT("text");

        public final String mRawValue;

        SnippetAppearance(String s) {
            this.mRawValue = s;
        }

    }
}
