/*
 * Models the short form of a webcam, adding a teaser text to what Ooi holds. Jackson fills
 * WebcamBaseBuilder's annotated setter and calls Builder.build(), which passes the builder to the
 * public constructor. newBuilder() reverses this by seeding a Builder from an existing object for
 * an edited copy. The base builder is generic over its own type so that chained setters on a
 * subclass builder return the subclass.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type WEBCAM.
 */
@JsonDeserialize(builder = WebcamSnippet.Builder.class)
public class WebcamSnippet extends Ooi {

    private final String mTeaserText;

    /**
     * Public so that subclasses outside this package can pass their own builder up.
     */
    public WebcamSnippet(WebcamBaseBuilder<?, ? extends WebcamSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    public static WebcamBaseBuilder<?, ? extends WebcamSnippet> builder() {
        return new Builder();
    }

    @Override
    public WebcamBaseBuilder<?, ? extends WebcamSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for WebcamSnippet.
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
    public abstract static class WebcamBaseBuilder<T extends WebcamBaseBuilder<T, V>, V extends WebcamSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        public WebcamBaseBuilder() {
            // Applies OoiType.WEBCAM through type, so a builder created from scratch carries the
            // webcam type. The copy constructor skips this call and passes copyFrom to the base
            // builder.
            type(OoiType.WEBCAM);
        }

        public WebcamBaseBuilder(WebcamSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends WebcamBaseBuilder<Builder, WebcamSnippet> {

        public Builder() {
        }

        public Builder(WebcamSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public WebcamSnippet build() {
            return new WebcamSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
