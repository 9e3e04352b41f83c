package com.zendelix.sdk.utils.glide;

import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.Objects;

/**
 * A picture that the app makes itself and keeps at a URI (such as the preview of an offline map)
 * as a Glide model; {@link Factory} loads it through Glide's URI loading.
 */
public final class PluggableBitmapData {

    private final String mUri;

    private PluggableBitmapData(Builder builder) {
        mUri = builder.mUri;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getUri() {
        return mUri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PluggableBitmapData && Objects.equals(mUri, ((PluggableBitmapData) o).mUri);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mUri);
    }

    public static final class Builder {

        private String mUri;

        public Builder uri(String uri) {
            mUri = uri;
            return this;
        }

        public PluggableBitmapData build() {
            return new PluggableBitmapData(this);
        }
    }

    /** Hands the URI to the loader Glide has for URIs. */
    public static final class Factory implements ModelLoaderFactory<PluggableBitmapData, InputStream> {

        @Override
        public ModelLoader<PluggableBitmapData, InputStream> build(MultiModelLoaderFactory multiFactory) {
            final ModelLoader<Uri, InputStream> uriLoader = multiFactory.build(Uri.class, InputStream.class);
            return new ModelLoader<PluggableBitmapData, InputStream>() {
                @Override
                public LoadData<InputStream> buildLoadData(PluggableBitmapData model, int width, int height, Options options) {
                    return model.getUri() == null ? null : uriLoader.buildLoadData(Uri.parse(model.getUri()), width, height, options);
                }

                @Override
                public boolean handles(PluggableBitmapData model) {
                    return true;
                }
            };
        }

        @Override
        public void teardown() {
        }
    }
}
