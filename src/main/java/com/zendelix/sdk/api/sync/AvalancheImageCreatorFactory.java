/*
 * Plugs avalanche icons into Glide: the factory builds a model loader that turns an
 * AvalancheIconImage into a Bitmap drawn on the device instead of downloaded. buildLoadData works
 * out the pixel size from the image's own size or the size Glide asks for, builds a cache key from
 * the bottom, top and altitude values, and passes all of them to a BitmapCreator. That fetcher
 * draws the triangle bitmap in a background block and reports the bitmap, or a failure, through
 * Glide's callback. Every loader the factory builds shares the factory's single OAX instance,
 * which teardown cancels.
 */
package com.zendelix.sdk.api.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.Block;
import com.zendelix.sdk.api.avalanchereport.AvalancheIconImage;
import com.zendelix.sdk.api.avalanchereport.AvalancheReportTriangleFactory;
import com.zendelix.sdk.api.image.BaseImageOptions;

import java.util.Locale;

public class AvalancheImageCreatorFactory implements ModelLoaderFactory<AvalancheIconImage, Bitmap> {

    private final OAX mOA;

    public AvalancheImageCreatorFactory(Context context) {
        // A single OAX is created per factory and shared by every loader that build() returns.
        mOA = new OAX(context);
    }

    @Override
    public ModelLoader<AvalancheIconImage, Bitmap> build(
            MultiModelLoaderFactory unused) {
        // Each call returns a new loader, but it shares mOA. The MultiModelLoaderFactory is not
        // needed because no other loader is delegated to.
        return new AvalancheImageCreator(mOA);
    }

    @Override
    public void teardown() {
        // Cancelling here affects every loader built by this factory, since they all hold the same
        // instance.
        mOA.cancel();
    }

    public static class AvalancheImageCreator implements ModelLoader<AvalancheIconImage, Bitmap> {

        private static final String LOCAL_IMAGE_URI_TEMPLATE = "local://image/avalanche_icon_%s";

        private final OAX mOA;

        public AvalancheImageCreator(OAX oa) {
            mOA = oa;
        }

        @Override
        public LoadData<Bitmap> buildLoadData(AvalancheIconImage model, int width, int height, Options options) {
            AvalancheIconImage avalancheIconImage = model;

            BaseImageOptions.Size size = avalancheIconImage.mSize;

            // Integer.MIN_VALUE means the original size was requested
            if (size == null && (height != Integer.MIN_VALUE || width != Integer.MIN_VALUE)) {
                size = avalancheIconImage.newBuilder()
                        .maintainAspect(Math.max(width, -1), Math.max(height, -1))
                        .build().mSize;
            }

            // With no size at all, both sides stay 0 and fall through to the default square below.
            int w = size != null ? size.getWidth() : 0;
            int h = size != null ? size.getHeight() : 0;

            if (w <= 0 && h <= 0) {
                // With no usable side, a 56dp square is used. At a density of 2.0 that gives 112 x
                // 112 pixels.
                w = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, mOA.getContext().getResources().getDisplayMetrics()));
                h = w;
            } else if (h > 0) {
                if (w <= 0) {
                    w = h;
                }
            } else {
                h = w;
            }

            String cacheKey = avalancheIconImage.getBottom() + "_" + avalancheIconImage.getTop();
            if (avalancheIconImage.getAltitudeString() != null) {
                cacheKey += "_" + avalancheIconImage.getAltitudeString();
            }

            ObjectKey imageKey = new ObjectKey(String.format(Locale.ENGLISH, LOCAL_IMAGE_URI_TEMPLATE, cacheKey));

            return new LoadData<>(
                    imageKey,
                    new BitmapCreator(mOA, avalancheIconImage.getBottom(), avalancheIconImage.getTop(), avalancheIconImage.getAltitudeString(), w, h));
        }

        @Override
        public boolean handles(AvalancheIconImage model) {
            // Accepts every AvalancheIconImage, so this loader is never skipped for that model
            // type.
            return true;
        }
    }

    public static class BitmapCreator implements DataFetcher<Bitmap> {

        private final OAX mOA;

        private final int mBottom;
        private final int mTop;
        private final int mWidth;
        private final int mHeight;
        private final String mAltitudeString;

        public BitmapCreator(OAX oa, int bottom, int top, String altitudeString, int width, int height) {
            mOA = oa;
            mBottom = bottom;
            mTop = top;
            mWidth = width;
            mHeight = height;
            mAltitudeString = altitudeString;
        }

        @Override
        public void loadData(Priority priority, final DataCallback<? super Bitmap> callback) {
            // Drawing runs inside a block so it happens off the caller's thread. A null bitmap
            // from the triangle factory is reported to Glide as a load failure.
            mOA.util().block(new Block<Bitmap>() {

                @Override
                public Bitmap get() {
                    return AvalancheReportTriangleFactory.createTriangleViewBitmap(mOA.getContext(), mWidth, mHeight, mBottom, mTop, mAltitudeString);
                }

            }).async(new ResultListener<Bitmap>() {

                @Override
                public void onResult(Bitmap result) {
                    if (result != null) {
                        callback.onDataReady(result);
                    } else {
                        callback.onLoadFailed(new Exception("Failed to create avalanche-icon bitmap"));
                    }
                }

            });
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<Bitmap> getDataClass() {
            return Bitmap.class;
        }

        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the data was produced on the device and not fetched remotely.
            return DataSource.LOCAL;
        }

    }

}
