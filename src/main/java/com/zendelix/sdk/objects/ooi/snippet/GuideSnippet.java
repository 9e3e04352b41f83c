/*
 * Holds the short form of a guide: the Ooi superclass part plus a teaser text and a guide
 * category. Jackson fills Builder through the "teaserText" and "guideCategory" setters and then
 * calls build(), which hands the builder to the constructor. Both fields are taken over as
 * references, both when building and when newBuilder() loads an instance into a fresh Builder. The
 * abstract base builder sets the type to GUIDE, and its T parameter keeps chained setters on the
 * concrete builder.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.category.Category;

/**
 * The snippet (short form) of a content object of type GUIDE.
 */
@JsonDeserialize(builder = GuideSnippet.Builder.class)
public class GuideSnippet extends Ooi {

    private final String mTeaserText;
    private final Category mGuideCategory;

    /**
     * Accepts any builder deriving from the base, so the detailed form's constructor can pass its
     * own builder through super(builder).
     */
    public GuideSnippet(GuideBaseBuilder<?, ? extends GuideSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        // Stores the same Category reference the builder holds, so a built snippet and its builder
        // share that object.
        mGuideCategory = builder.mGuideCategory;
    }

    public static GuideBaseBuilder<?, ? extends GuideSnippet> builder() {
        return new Builder();
    }

    @Override
    public GuideBaseBuilder<?, ? extends GuideSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for GuideSnippet.
     */
    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    public Category getGuideCategory() {
        return mGuideCategory;
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class GuideBaseBuilder<T extends GuideBaseBuilder<T, V>, V extends GuideSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;
        private Category mGuideCategory;

        public GuideBaseBuilder() {
            // Set here only; a builder made from an existing snippet gets its type through
            // super(copyFrom) instead.
            type(OoiType.GUIDE);
        }

        public GuideBaseBuilder(GuideSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
            // A builder made by newBuilder() therefore holds the same Category object as the
            // source snippet.
            mGuideCategory = copyFrom.mGuideCategory;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }

        @JsonProperty("guideCategory")
        public T guideCategory(Category guideCategory) {
            // Passing null clears a category copied in by the copy constructor.
            mGuideCategory = guideCategory;
            return self();
        }
    }

    public static final class Builder extends GuideBaseBuilder<Builder, GuideSnippet> {

        /**
         * The implicit super() applies the GUIDE type before Jackson sets any property.
         */
        public Builder() {
        }

        public Builder(GuideSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public GuideSnippet build() {
            return new GuideSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
