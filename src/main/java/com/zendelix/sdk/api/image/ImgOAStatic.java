/*
 * Builds image URLs on the image server that matches the configured API server. getImageUrl passes
 * numeric ids to getImgUriBuilder. That method resolves the host through ApiImageServer.from and
 * appends the img2 segment, the id, the size code from the options and the file extension. Any
 * other input is returned as given. Default caching sets only a max-stale value.
 */
package com.zendelix.sdk.api.image;

import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.OABase;
import com.zendelix.sdk.api.BaseApi;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.modules.ImageModule;
import com.zendelix.sdk.utils.UriBuilder;

/**
 * API for building image URLs.
 */
public class ImgOAStatic extends BaseApi implements ImageModule {

    /**
     * Image server host for each API server.
     */
    public static class ApiImageServer {
        /**
         * Checks production first, then approval, then development; any other server uses its own
         * value as the image host.
         */
        public static ImgOAStatic.ApiImageServer from(Configuration.ApiServer apiServer) {
            if (apiServer.isProduction()) {
                return production();
            } else if (apiServer.isApproval()) {
                return approval();
            } else if (apiServer.isDevelopment()) {
                return development();
            } else {
                return other(apiServer.getValue());
            }
        }

        public static ImgOAStatic.ApiImageServer approval() {
            return new ImgOAStatic.ApiImageServer("approval.imageserver.example");
        }

        public static ImgOAStatic.ApiImageServer development() {
            return new ImgOAStatic.ApiImageServer("testing.imageserver.example");
        }

        public static ImgOAStatic.ApiImageServer other(String server) {
            return new ImgOAStatic.ApiImageServer(server);
        }

        public static ImgOAStatic.ApiImageServer production() {
            return new ImgOAStatic.ApiImageServer("img.imageserver.example");
        }

        private ApiImageServer(String server) {
            this.mApiServer = server;
        }

        private final String mApiServer;

        public String value() {
            return mApiServer;
        }
    }

    public ImgOAStatic(final OABase oa, final Configuration configuration) {
        super(oa, configuration);
    }

    @Override
    public CachingOptions getDefaultCachingOptions() {
        // 4 * 604800 evaluates to 2419200; no policy is set, so the builder's default policy
        // applies.
        return CachingOptions.builder()
                .maxStale(4 * 604800) // 4 weeks
                .build();
    }

    private UriBuilder getImgUriBuilder(String oaImageId, BaseImageOptions imageOptions) {
        ApiImageServer apiServer = ApiImageServer.from(getConfiguration().getApiServer());
        UriBuilder uriBuilder = new UriBuilder()
                .scheme("https")
                .authority(apiServer.value())
                .appendPath("img2")
                .appendPath(oaImageId);

        // Null options fall back to medium square, whose size code is 420x420c: width, then x,
        // then height, then the ASPECT_FILL_ZOOM key.
        BaseImageOptions options = imageOptions == null
                ? ImageOptions.builder().mediumSquare().build()
                : imageOptions;

        String size = options.mSize.value();

        // Watermarking appends w to the size code, so 420x420c becomes 420x420cw.
        String finalSize = options.mWatermark ? size.concat("w") : size;
        uriBuilder.appendPath(finalSize);

        // The extension is added as its own path segment after the size code, so id 123 with
        // default options ends in img2/123/420x420c/.jpg; alpha selects .png.
        final String extension = options.mEnableAlpha ? ".png" : ".jpg";
        uriBuilder.appendPath(extension);

        return uriBuilder;
    }

    @Override
    public String getImageUrl(String oaImageId) {
        return getImageUrl(oaImageId, null);
    }

    @Override
    public String getImageUrl(String oaImageId, BaseImageOptions imageOptions) {
        // Early checking
        if (oaImageId == null) {
            // A null id is reported on standard error and yields null instead of throwing.
            System.err.println("OASDK - " + getClass().getName() + "oaImageId parameter was null");

            return null;
        }

        // Numeric ids are turned into image URLs, anything else is returned unchanged
        if (oaImageId.matches("[0-9]+")) {
            // String.matches must cover the whole string with one or more ASCII digits, so "12a"
            // or " 123" is returned as given.
            UriBuilder builder = getImgUriBuilder(oaImageId, imageOptions);

            return builder.build().toString();
        } else {
            return oaImageId;
        }
    }
}
