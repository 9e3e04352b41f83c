package com.zendelix.sdk.api.sync

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.Block
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.objects.ooi.verbose.Image

/**
 * The user's own images.
 */
public class ImagesRepository(oa: OAX, syncLogger: Logger) :
    ContentRepository<Image>(oa, Type.IMAGES, syncLogger, Image::class.java) {

    /** Stores each image, updating those held and creating the others; true if one was stored. */
    public fun createOrUpdateImages(images: Collection<Image>): BaseRequest<Boolean> = oa.util().block(Block {
        images.map { image -> (if (hasId(image.id)) updateBlocking(image) else createBlocking(image)) != null }.any { it }
    })
}
