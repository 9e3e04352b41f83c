package com.zendelix.sdk.api.staticmap;

import com.zendelix.sdk.api.image.BaseImageOptions;

import java.util.Objects;

/**
 * The static map picture of a content object (its id) as a Glide model, with the size options of
 * its URL. {@link StaticMapImageLoader} builds the URL on the image server.
 */
public class StaticMapImage extends BaseImageOptions {

    private final String mId;

    private StaticMapImage(Builder builder) {
        super(builder);
        mId = builder.mId;
    }

    public static Builder builder(String id) {
        Builder builder = new Builder();
        builder.mId = id;
        return builder;
    }

    public String getId() {
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(mId, ((StaticMapImage) o).mId);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(mId);
    }

    public static class Builder extends ImageOptionsBuilder<Builder, StaticMapImage> {

        private String mId;

        @Override
        public StaticMapImage build() {
            return new StaticMapImage(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
