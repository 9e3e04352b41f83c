/*
 * Describes a content's share picture by the content id, an optional image id and a unit system,
 * on top of the size options from BaseImageOptions, and turns it into a URL on the API server.
 * Instances come only from builder(ooiId), whose Builder carries the values into the private
 * constructor. Loader, made by Loader.Factory with an OAX of the given context, asks the model for
 * that URL and fetches the JPEG through Glide's GlideUrl loader. equals and hashCode cover the
 * three fields together with the base options.
 */
package com.zendelix.sdk.api.socialshareimage;

import android.content.Context;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.image.BaseImageOptions;
import com.zendelix.sdk.utils.UriBuilder;

import java.io.InputStream;
import java.util.Objects;

/**
 * The picture the API server renders for sharing a content (its map and key figures, optionally
 * over one of its images), as an image model Glide loads through {@link Loader}.
 */
public class SocialShareImage extends BaseImageOptions {

    private final String mOoiId;
    private final String mImageId;
    private final boolean mImperial;

    private SocialShareImage(Builder builder) {
        super(builder);
        mOoiId = builder.mOoiId;
        mImageId = builder.mImageId;
        mImperial = builder.mImperial;
    }

    public static Builder builder(String ooiId) {
        Builder builder = new Builder();
        builder.mOoiId = ooiId;
        return builder;
    }

    /** The picture's URL on the API server of the configuration. */
    public String url(OAX oax) {
        // The path is socialshareimage/{ooiId}/{s}.jpg under the contents base URI, where s is the
        // size's value(). For example, value s gives .../socialshareimage/{ooiId}/s.jpg.
        UriBuilder uri = oax.contents().getBaseUriBuilder().appendPath("socialshareimage").appendPath(mOoiId)
                .appendPath(mSize.value() + ".jpg");
        // Without an image id, no image parameter is sent.
        if (mImageId != null) {
            uri.appendQueryParameter("image", mImageId);
        }
        // units is always sent, and it is metric unless the builder set imperial.
        uri.appendQueryParameter("units", mImperial ? "imperial" : "metric");
        return uri.build().toString();
    }

    @Override
    public boolean equals(Object o) {
        // The casts follow super.equals in the && chain, so they run only after it returned true.
        // After that, the ooi id, the image id and the unit flag must all match.
        return super.equals(o) && Objects.equals(mOoiId, ((SocialShareImage) o).mOoiId)
                && Objects.equals(mImageId, ((SocialShareImage) o).mImageId) && mImperial == ((SocialShareImage) o).mImperial;
    }

    @Override
    public int hashCode() {
        // Folds the base hash with the same three fields that equals compares.
        return Objects.hash(super.hashCode(), mOoiId, mImageId, mImperial);
    }

    public static class Builder extends ImageOptionsBuilder<Builder, SocialShareImage> {

        private String mOoiId;
        private String mImageId;
        /**
         * Defaults to false, so a built picture is metric unless distanceUnitTypeImperial(true) is
         * called.
         */
        private boolean mImperial;

        /** The content's image to show; null for the default. */
        public Builder imageId(String imageId) {
            mImageId = imageId;
            return this;
        }

        public Builder distanceUnitTypeImperial(boolean imperial) {
            mImperial = imperial;
            return this;
        }

        @Override
        public SocialShareImage build() {
            return new SocialShareImage(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }

    /** Glide loader of the picture's URL. */
    public static class Loader extends BaseGlideUrlLoader<SocialShareImage> {

        private final OAX mOA;

        Loader(ModelLoader<GlideUrl, InputStream> urlLoader, OAX oa) {
            super(urlLoader);
            mOA = oa;
        }

        @Override
        protected String getUrl(SocialShareImage model, int width, int height, Options options) {
            // The URL comes only from the model and the configuration. Glide's requested width and
            // height are ignored, because the size comes from the model's options.
            return model.url(mOA);
        }

        @Override
        public boolean handles(SocialShareImage model) {
            // Every SocialShareImage is accepted.
            return true;
        }

        public static class Factory implements ModelLoaderFactory<SocialShareImage, InputStream> {

            private final OAX mOA;

            public Factory(Context context) {
                // One OAX is made per factory and is shared by every loader that factory builds.
                mOA = new OAX(context);
            }

            @Override
            public ModelLoader<SocialShareImage, InputStream> build(MultiModelLoaderFactory multiFactory) {
                // The GlideUrl loader from Glide's registry does the actual download of the URL
                // built by getUrl.
                return new Loader(multiFactory.build(GlideUrl.class, InputStream.class), mOA);
            }

            @Override
            public void teardown() {
            }
        }
    }
}
