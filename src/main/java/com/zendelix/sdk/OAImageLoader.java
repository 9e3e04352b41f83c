package com.zendelix.sdk;

import android.content.Context;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.zendelix.sdk.api.image.ImgOAStatic;
import com.zendelix.sdk.modules.ImageModule;

import java.io.InputStream;

/**
 * Glide loader of {@link OAImage}: fetches the URL that the SDK's image module builds for the
 * image's id and options. An image without an id has no URL and fails to load (Glide then shows
 * the request's error image).
 */
public class OAImageLoader extends BaseGlideUrlLoader<OAImage> {

    private final ImageModule mImages;

    public OAImageLoader(ModelLoader<GlideUrl, InputStream> urlLoader, ImageModule images) {
        super(urlLoader);
        mImages = images;
    }

    @Override
    protected String getUrl(OAImage model, int width, int height, Options options) {
        return mImages.getImageUrl(model.getId(), model);
    }

    @Override
    public boolean handles(OAImage model) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<OAImage, InputStream> {

        private final OAX mOA;

        public Factory(Context context) {
            mOA = new OAX(context);
        }

        @Override
        public ModelLoader<OAImage, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OAImageLoader(multiFactory.build(GlideUrl.class, InputStream.class),
                    new ImgOAStatic(mOA, mOA.getConfiguration()));
        }

        @Override
        public void teardown() {
        }
    }
}
