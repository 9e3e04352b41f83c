package images

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.zendelix.sdk.GlideRequest
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.api.avalanchereport.AvalancheIconImage
import com.zendelix.sdk.objects.ooi.verbose.Image

/** Image requests of pictures that the SDK draws itself. */
object ImageLoader {

    /**
     * The danger triangle of an avalanche report with the [bottom] and [top] levels and, when the
     * levels change with height, the [altitude] in metres as its label.
     */
    @JvmStatic
    fun load(context: Context, glide: GlideRequests, bottom: Int, top: Int, altitude: Int?): GlideRequest<Bitmap> =
        glide.asBitmap().load(AvalancheIconImage.builder(bottom, top).altitudeString(altitude?.let { "$it m" }).build())

    /** The picture of one of the platform's images, by its id. */
    @JvmStatic
    fun load(glide: GlideRequests, image: Image): GlideRequest<Drawable> = glide.load(OAImage.builder(image.id).build())
}
