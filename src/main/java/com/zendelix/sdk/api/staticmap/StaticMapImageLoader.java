/*
 * A Glide model loader that turns a StaticMapImage into an https URL on the image server matching
 * the configured API server. It then hands that URL to the GlideUrl loader for the download.
 * Factory builds the loaders, and they all share one OAX.
 */
package com.zendelix.sdk.api.staticmap;

import android.content.Context;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.image.ImgOAStatic;
import com.zendelix.sdk.utils.UriBuilder;

import java.io.InputStream;

/**
 * Loads a {@link StaticMapImage} from the image server: staticmap/{id}/{size}/.png beside the
 * uploaded images' img2 path. A null id loads nothing.
 */
public class StaticMapImageLoader extends BaseGlideUrlLoader<StaticMapImage> {

    private final OAX mOA;

    public StaticMapImageLoader(ModelLoader<GlideUrl, InputStream> urlLoader, OAX oa) {
        super(urlLoader);
        mOA = oa;
    }

    @Override
    protected String getUrl(StaticMapImage model, int width, int height, Options options) {
        // A null URL leaves BaseGlideUrlLoader with no load data, so nothing is fetched for a
        // model without an id.
        if (model.getId() == null) {
            return null;
        }
        // The host is looked up from the configuration on every call, so a change of the
        // configured API server shows up in the next URL built.
        return new UriBuilder()
                .scheme("https")
                .authority(ImgOAStatic.ApiImageServer.from(mOA.getConfiguration().getApiServer()).value())
                .appendPath("staticmap")
                .appendPath(model.getId())
                .appendPath(model.mSize.value())
                .appendPath(".png")
                .build().toString();
    }

    @Override
    public boolean handles(StaticMapImage model) {
        // Every model is accepted; a null id is handled in getUrl instead.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<StaticMapImage, InputStream> {

        private final OAX mOA;

        public Factory(Context context) {
            // One OAX is made per factory and passed to each loader it builds.
            mOA = new OAX(context);
        }

        @Override
        public ModelLoader<StaticMapImage, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new StaticMapImageLoader(multiFactory.build(GlideUrl.class, InputStream.class), mOA);
        }

        @Override
        public void teardown() {
        }
    }
}
