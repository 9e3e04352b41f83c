/*
 * Describes a danger triangle to draw as a Glide model. The base image options together with the
 * two levels and the altitude text make up its identity, so they drive both equality and the cache
 * key. Instances are immutable and made through Builder, and newBuilder copies every field, base
 * options included, so a variant differs only in what is set on it afterwards.
 */
package com.zendelix.sdk.api.avalanchereport;

import com.zendelix.sdk.api.image.BaseImageOptions;

import java.util.Objects;

/**
 * The image model of an avalanche danger triangle for Glide: the danger levels below and above
 * the altitude line, the altitude text and the image size.
 */
public class AvalancheIconImage extends BaseImageOptions {

    private final int mBottom;
    private final int mTop;
    private final String mAltitudeString;

    private AvalancheIconImage(Builder builder) {
        super(builder);
        mBottom = builder.mBottom;
        mTop = builder.mTop;
        mAltitudeString = builder.mAltitudeString;
    }

    /**
     * Sets both levels at once; the altitude text stays null until altitudeString is called.
     */
    public static Builder builder(int bottom, int top) {
        return new Builder().levels(bottom, top);
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public int getBottom() {
        return mBottom;
    }

    public int getTop() {
        return mTop;
    }

    public String getAltitudeString() {
        return mAltitudeString;
    }

    /** Glide keys its memory cache by the model, so the levels and altitude are part of the key. */
    @Override
    public boolean equals(Object o) {
        // The altitude text is compared with Objects.equals, so two images without text are equal
        // when everything else matches.
        return super.equals(o) && mBottom == ((AvalancheIconImage) o).mBottom && mTop == ((AvalancheIconImage) o).mTop
                && Objects.equals(mAltitudeString, ((AvalancheIconImage) o).mAltitudeString);
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the same three fields that equals compares, so equal images
        // also hash equally.
        return Objects.hash(super.hashCode(), mBottom, mTop, mAltitudeString);
    }

    public static class Builder extends ImageOptionsBuilder<Builder, AvalancheIconImage> {

        private int mBottom;
        private int mTop;
        private String mAltitudeString;

        public Builder() {
        }

        /**
         * The copy starts from the source's base options and its own three fields.
         */
        public Builder(AvalancheIconImage source) {
            super(source);
            mBottom = source.mBottom;
            mTop = source.mTop;
            mAltitudeString = source.mAltitudeString;
        }

        /**
         * Overwrites both levels, including those copied from a source image.
         */
        public Builder levels(int bottom, int top) {
            mBottom = bottom;
            mTop = top;
            return this;
        }

        public Builder altitudeString(String altitudeString) {
            mAltitudeString = altitudeString;
            return this;
        }

        @Override
        public AvalancheIconImage build() {
            return new AvalancheIconImage(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
