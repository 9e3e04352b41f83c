package com.zendelix.sdk.api.image;

import java.util.Objects;

/**
 * Pure immutable object representing a {@link BaseImageOptions} configuration containing compression arguments
 * created by a builder.
 */
public abstract class BaseImageOptions {

    /**
     * The size of an image.
     */
    public static class Size {

        /**
         * Creates a {@link Size} with a specific operation and dimensions.
         *
         * @param operation The specific operation to execute.
         * @param width     The width of the image.
         * @param height    The height of the image.
         * @return A size definition instance.
         */
        private static Size specific(final Operation operation, final int width, final int height) {
            // Width and height of 0 or less are written as "-" in the value string.
            return new Size(operation, width, height);
        }

        /**
         * Use the original image size.
         *
         * @return Specific size instance.
         */
        private static Size original() {
            // Named size: the value is the literal "source", with no operation and -1 dimensions.
            return new Size("source");
        }

        /**
         * Use the maximum image size available.
         *
         * @return Specific size instance.
         */
        private static Size max() {
            return new Size("max");
        }

        /**
         * Use an icon size.
         *
         * @return Specific size instance.
         */
        private static Size icon() {
            // Value "128x128s".
            return new Size(Operation.MAINTAIN_ASPECT, 128, 128);
        }

        /**
         * Use a small size.
         *
         * @return Specific size instance.
         */
        private static Size smallSquare() {
            // Value "320x320c".
            return new Size(Operation.ASPECT_FILL_ZOOM, 320, 320);
        }

        /**
         * Use a medium size.
         *
         * @return Specific size instance.
         */
        private static Size mediumSquare() {
            // Value "420x420c". This is also the size used whenever a builder leaves the size
            // unset.
            return new Size(Operation.ASPECT_FILL_ZOOM, 420, 420);
        }

        /**
         * Use a large size.
         *
         * @return Specific size instance.
         */
        private static Size largeSquare() {
            // Value "800x800c".
            return new Size(Operation.ASPECT_FILL_ZOOM, 800, 800);
        }

        /**
         * Both dimensions are -1, so the value is "-x-" followed by the operation key.
         */
        private Size(Operation operation) {
            this.mOperation = operation;
            this.mWidth = -1;
            this.mHeight = -1;
            this.mValue = createValue();
        }

        private Size(Operation operation, int width, int height) {
            this.mOperation = operation;
            this.mWidth = width;
            this.mHeight = height;
            this.mValue = createValue();
        }

        /**
         * Used for named sizes. The value is taken as given, the operation is null and both
         * dimensions are -1.
         */
        private Size(String value) {
            this.mOperation = null;
            this.mWidth = -1;
            this.mHeight = -1;
            this.mValue = value;
        }

        private final String mValue;

        public Operation getOperation() {
            return mOperation;
        }

        private final Operation mOperation;

        public int getWidth() {
            return mWidth;
        }

        private final int mWidth;

        public int getHeight() {
            return mHeight;
        }

        private final int mHeight;

        public String value() {
            return mValue;
        }

        /**
         * Reads the fields, so it must run after they are assigned in the constructors. A null
         * operation falls back to the key "s".
         */
        private String createValue() {
            // Format: <width>x<height><operation key>, "-" for a missing dimension
            Operation operation = mOperation == null ? Operation.MAINTAIN_ASPECT : mOperation;
            String width = mWidth > 0 ? Integer.toString(mWidth) : "-";
            String height = mHeight > 0 ? Integer.toString(mHeight) : "-";

            return width
                    .concat("x")
                    .concat(height)
                    .concat(operation.getKey());
        }

        /**
         * Equal only if operation, both dimensions and the value string all match; hashCode uses
         * the same four fields.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Size size = (Size) o;
            return mWidth == size.mWidth
                    && mHeight == size.mHeight
                    && mOperation == size.mOperation
                    && mValue.equals(size.mValue);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mOperation, mWidth, mHeight, mValue);
        }
    }

    /**
     * Resize operations and their keys.
     */
    public enum Operation {

        /**
         * The keys are appended to the size value in image URLs, so changing a key changes every
         * URL built with that operation.
         */
        MAINTAIN_ASPECT("s"),
        ASPECT_FIT("k"),
        ASPECT_FILL("f"),
        ASPECT_FILL_ZOOM("c");

        private final String mKey;

        Operation(String key) {
            this.mKey = key;

        }

        public String getKey() {
            return mKey;
        }
    }

    /**
     * The size of the image.
     */
    public final Size mSize;

    /**
     * Watermark the image if possible.
     * Default is false
     */
    public final boolean mWatermark;

    /**
     * Save the output as png so we can have an alpha channel.
     * Default is false
     */
    public final boolean mEnableAlpha;

    /**
     * The Builder interface.
     */
    public abstract static class ImageOptionsBuilder<T extends ImageOptionsBuilder<T, V>, V> {

        private Size mSize;

        private boolean mWatermark;

        private boolean mEnableAlpha;

        /**
         * Starts from an existing options instance so it can be modified and rebuilt. The source
         * instance is final and stays unchanged.
         */
        public ImageOptionsBuilder(BaseImageOptions baseImageOptions) {
            this.mSize = baseImageOptions.mSize;
            this.mWatermark = baseImageOptions.mWatermark;
            this.mEnableAlpha = baseImageOptions.mEnableAlpha;
        }

        /**
         * Enable the use of the alpha channel
         */
        public T alpha(boolean enable) {
            this.mEnableAlpha = enable;

            return self();
        }

        /**
         * Crop the image to aspect fill.
         *
         * @param width  The image width.
         * @param height The image height.
         * @return This builder.
         */
        public T aspectFill(int width, int height) {
            this.mSize = Size.specific(Operation.ASPECT_FILL_ZOOM, width, height);

            return self();
        }

        /**
         * Resize the image to aspect fit.
         *
         * @param width  The image width.
         * @param height The image height.
         * @return This builder.
         */
        public T aspectFit(int width, int height) {
            this.mSize = Size.specific(Operation.ASPECT_FIT, width, height);

            return self();
        }

        /**
         * Use the image's original size.
         *
         * @return This builder.
         */
        public T original() {
            this.mSize = Size.original();

            return self();
        }

        /**
         * Use the image's maximum size available.
         *
         * @return This builder.
         */
        public T max() {
            this.mSize = Size.max();

            return self();
        }

        /**
         * Resize the image to the specified size while maintaining the aspect ratio.
         *
         * @param width  The image width.
         * @param height The image height.
         * @return This builder.
         */
        public T maintainAspect(int width, int height) {
            this.mSize = Size.specific(Operation.MAINTAIN_ASPECT, width, height);

            return self();
        }

        /**
         * Resize the image to the specified width while maintaining the aspect ratio.
         *
         * @param width The image width.
         * @return This builder.
         */
        public T maintainAspectWidth(int width) {
            // A height of 0 is written as "-", so only the width is given; for example, width 400
            // gives "400x-s".
            this.mSize = Size.specific(Operation.MAINTAIN_ASPECT, width, 0);

            return self();
        }

        /**
         * Resize the image to the specified height while maintaining the aspect ratio.
         *
         * @param height The image height.
         * @return This builder.
         */
        public T maintainAspectHeight(int height) {
            // A width of 0 is written as "-"; for example, height 300 gives "-x300s".
            this.mSize = Size.specific(Operation.MAINTAIN_ASPECT, 0, height);

            return self();
        }

        /**
         * Use the given operation with the given size.
         *
         * @return This builder.
         */
        public T specificOperation(Operation operation, int width, int height) {
            // Any operation is accepted; a null one is written with the key "s".
            this.mSize = Size.specific(operation, width, height);

            return self();
        }

        /**
         * Use the image's smallSquare size.
         *
         * @return This builder.
         */
        public T smallSquare() {
            this.mSize = Size.smallSquare();

            return self();
        }

        /**
         * Use the image's mediumSquare size.
         *
         * @return This builder.
         */
        public T mediumSquare() {
            this.mSize = Size.mediumSquare();

            return self();
        }

        /**
         * Use the image's largeSquare size.
         *
         * @return This builder.
         */
        public T largeSquare() {
            this.mSize = Size.largeSquare();

            return self();
        }

        /**
         * Use the image's icon size.
         *
         * @return This builder.
         */
        public T icon() {
            this.mSize = Size.icon();

            return self();
        }

        /**
         * Watermark the image if it is possible.
         */
        public T watermark(boolean enable) {
            this.mWatermark = enable;

            return self();
        }

        /**
         * The size starts unset; BaseImageOptions replaces an unset size with mediumSquare.
         */
        public ImageOptionsBuilder() {
            this.mSize = null;
            this.mWatermark = false;
            this.mEnableAlpha = false;
        }

        /**
         * Construct a new {@link BaseImageOptions} instance based on the configurations.
         */
        public abstract V build();

        /**
         * Returns the concrete builder, so chained calls keep the subclass type T.
         */
        public abstract T self();

    }

    public BaseImageOptions(final ImageOptionsBuilder<?, ?> builder) {
        // After this line mSize is never null; an unset size becomes "420x420c".
        this.mSize = builder.mSize == null ? Size.mediumSquare() : builder.mSize;
        this.mWatermark = builder.mWatermark;
        this.mEnableAlpha = builder.mEnableAlpha;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because getClass() is compared, options of different subclasses are never equal, even
        // when all their fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaseImageOptions that = (BaseImageOptions) o;
        if (mWatermark != that.mWatermark) {
            return false;
        }
        if (mEnableAlpha != that.mEnableAlpha) {
            return false;
        }
        return Objects.equals(mSize, that.mSize);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares.
        int result = mSize != null ? mSize.hashCode() : 0;
        result = 31 * result + (mWatermark ? 1 : 0);
        result = 31 * result + (mEnableAlpha ? 1 : 0);
        return result;
    }
}
