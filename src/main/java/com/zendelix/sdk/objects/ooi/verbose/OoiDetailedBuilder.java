package com.zendelix.sdk.objects.ooi.verbose;

import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.Meta;

/**
 * What every builder of a detailed object offers, whatever its type, so that edits common to all
 * types (meta, images) can be written once.
 */
public interface OoiDetailedBuilder<T extends OoiDetailedBuilder<T, V>, V extends OoiDetailed> {

    T meta(Meta meta);

    T primaryImage(IdObject primaryImage);

    /**
     * Appends the image; with replace, an image with the same id is replaced in its place instead.
     */
    T addImage(Image image, boolean replace);

    T removeImage(Image image);

    V build();
}
