/*
 * Models a STORY content object in short form, with a teaser text added to the Ooi data. Every
 * instance comes from a StoryBaseBuilder. builder() returns a Builder already typed STORY,
 * newBuilder() returns one loaded with this instance's values, and build() passes the builder to
 * the constructor. When reading JSON, Jackson drives the same Builder through its @JsonProperty
 * setters before build().
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type STORY.
 */
@JsonDeserialize(builder = StorySnippet.Builder.class)
public class StorySnippet extends Ooi {

    private final String mTeaserText;

    /**
     * Fills the Ooi fields through super(builder) before reading the teaser text, which is null if
     * it was never set.
     */
    public StorySnippet(StoryBaseBuilder<?, ? extends StorySnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    public static StoryBaseBuilder<?, ? extends StorySnippet> builder() {
        return new Builder();
    }

    @Override
    public StoryBaseBuilder<?, ? extends StorySnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for StorySnippet.
     */
    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class StoryBaseBuilder<T extends StoryBaseBuilder<T, V>, V extends StorySnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        /**
         * Setting the type here means no caller has to, and a Jackson read starts from STORY as
         * well.
         */
        public StoryBaseBuilder() {
            type(OoiType.STORY);
        }

        public StoryBaseBuilder(StorySnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends StoryBaseBuilder<Builder, StorySnippet> {

        public Builder() {
        }

        public Builder(StorySnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public StorySnippet build() {
            return new StorySnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
