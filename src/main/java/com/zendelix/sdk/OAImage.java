package com.zendelix.sdk;

import com.zendelix.sdk.api.image.BaseImageOptions;

import java.util.Objects;

/**
 * An image of the image server as a Glide model: its id (a URL is loaded as it is) with the size,
 * watermark and alpha options of its URL. {@link OAImageLoader} builds the URL with the SDK's image
 * module.
 */
public class OAImage extends BaseImageOptions {

    private final String mId;

    private OAImage(Builder builder) {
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

    /**
     * Glide keys its memory cache and its running requests by the model, so equal ids and options
     * are one image.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(mId, ((OAImage) o).mId);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(mId);
    }

    public static class Builder extends ImageOptionsBuilder<Builder, OAImage> {

        private String mId;

        @Override
        public OAImage build() {
            return new OAImage(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
