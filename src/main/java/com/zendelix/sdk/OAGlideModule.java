package com.zendelix.sdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * The app's image loader set-up. Glide's annotation processor generates the app's API from it in
 * this package: {@code OAGlide.with(…)}, {@link GlideRequests} and {@link GlideRequest}. It registers
 * the loaders of the SDK's image models: images of the image server ({@link OAImage}), the
 * pictures for sharing that the API server renders and the
 * avalanche danger triangles, drawn on the device.
 * <p>
 * The build runs Glide's processor on this file alone, before the SDK's Kotlin classes are
 * compiled: the avalanche classes are named in full in the method body, since an import would make
 * javac resolve the factory's Kotlin types there.
 */
@GlideModule(glideName = "OAGlide")
public final class OAGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(OAImage.class, InputStream.class, new OAImageLoader.Factory(context));
        registry.append(com.zendelix.sdk.api.socialshareimage.SocialShareImage.class, InputStream.class,
                new com.zendelix.sdk.api.socialshareimage.SocialShareImage.Loader.Factory(context));
        registry.append(com.zendelix.sdk.api.staticmap.StaticMapImage.class, InputStream.class,
                new com.zendelix.sdk.api.staticmap.StaticMapImageLoader.Factory(context));
        registry.append(com.zendelix.sdk.utils.glide.PluggableBitmapData.class, InputStream.class,
                new com.zendelix.sdk.utils.glide.PluggableBitmapData.Factory());
        registry.append(com.zendelix.sdk.api.sync.WaypointIconLoaderFactory.OAWaypointIcon.class, InputStream.class,
                new com.zendelix.sdk.api.sync.WaypointIconLoaderFactory(context));
        registry.append(com.zendelix.sdk.api.avalanchereport.AvalancheIconImage.class, Bitmap.class,
                new com.zendelix.sdk.api.sync.AvalancheImageCreatorFactory(context));
    }
}
