package com.zendelix.sdk.modules;

import com.zendelix.sdk.BaseModule;
import com.zendelix.sdk.api.image.BaseImageOptions;

/**
 * Builds the URLs of the image server's images.
 */
public interface ImageModule extends BaseModule {

    String getImageUrl(String oaImageId);

    String getImageUrl(String oaImageId, BaseImageOptions imageOptions);
}
