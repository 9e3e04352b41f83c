package images

import android.content.Context
import android.graphics.Bitmap
import com.zendelix.sdk.GlideRequest
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.api.avalanchereport.AvalancheIconImage

/** Image requests of pictures that the SDK draws itself. */
object ImageLoader {

    /**
     * The danger triangle of an avalanche report with the [bottom] and [top] levels and, when the
     * levels change with height, the [altitude] in metres as its label.
     */
    @JvmStatic
    fun load(context: Context, glide: GlideRequests, bottom: Int, top: Int, altitude: Int?): GlideRequest<Bitmap> =
        glide.asBitmap().load(AvalancheIconImage.builder(bottom, top).altitudeString(altitude?.let { "$it m" }).build())
}
