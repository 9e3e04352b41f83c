package images

import android.graphics.drawable.Drawable
import com.bumptech.glide.Priority
import com.zendelix.sdk.GlideRequest
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.ooi.verbose.Image

/** A preview of [image] from the image server, in the small square size, loaded after other pictures. */
fun GlideRequests.loadImage(image: Image): GlideRequest<Drawable> =
    load(OAImage.builder(image.id).smallSquare().build()).priority(Priority.LOW)
