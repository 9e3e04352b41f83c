package com.zendelix.sdk.api.image;

/**
 * Size, watermark and alpha of an image URL (see {@link ImgOAStatic}).
 */
public class ImageOptions extends BaseImageOptions {

    private ImageOptions(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends ImageOptionsBuilder<Builder, ImageOptions> {
        @Override
        public ImageOptions build() {
            return new ImageOptions(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
