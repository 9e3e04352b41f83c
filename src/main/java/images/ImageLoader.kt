package images

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequest
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.api.avalanchereport.AvalancheIconImage
import com.zendelix.sdk.objects.IdObject
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import java.security.MessageDigest
import com.zendelix.sdk.objects.ooi.verbose.Image

/** Image requests of pictures that the SDK draws itself, and of the pictures of snippet cards. */
object ImageLoader {

    /**
     * The danger triangle of an avalanche report with the [bottom] and [top] levels and, when the
     * levels change with height, the [altitude] in metres as its label.
     */
    @JvmStatic
    fun load(context: Context, glide: GlideRequests, bottom: Int, top: Int, altitude: Int?): GlideRequest<Bitmap> =
        glide.asBitmap().load(AvalancheIconImage.builder(bottom, top).altitudeString(altitude?.let { "$it m" }).build())

    /** A snippet card's picture: the snippet's primary image in the medium square size. */
    @JvmStatic
    fun loadSnippetImage(glide: GlideRequests, snippet: OoiSnippet): GlideRequest<Drawable> =
        glide.load(OAImage.builder(snippet.primaryImage?.id).mediumSquare().build())

    /** The picture of a fullscreen card: the snippet's primary image at full size. */
    @JvmStatic
    fun loadAvatar(glide: GlideRequests, snippet: OoiSnippet): GlideRequest<Drawable> =
        glide.load(OAImage.builder(snippet.primaryImage?.id).max().build())

    /** The small picture of the flat cards. */
    @JvmStatic
    fun loadThumbnail(glide: GlideRequests, snippet: OoiSnippet): GlideRequest<Drawable> =
        glide.load(OAImage.builder(snippet.primaryImage?.id).smallSquare().build()).priority(Priority.LOW)

    /** An organization's logo, kept with its transparency. */
    @JvmStatic
    fun loadOrganizationLogo(glide: GlideRequests, snippet: OoiSnippet): GlideRequest<Drawable> =
        glide.load(OAImage.builder(snippet.primaryImage?.id).alpha(true).mediumSquare().build())

    /** [image] at full size, to lie behind a card's own picture, with the image server's watermark if asked. */
    @JvmStatic
    fun loadBackground(glide: GlideRequests, snippet: OoiSnippet, image: IdObject, watermark: Boolean): GlideRequest<Drawable> =
        glide.load(OAImage.builder(image.id).max().watermark(watermark).build()).priority(Priority.LOW)

    /** Crops a background to its view and dims it, so the picture in front of it stands out. */
    class ContextTransform(context: Context) : BitmapTransformation() {

        private val dimColor = ContextCompat.getColor(context, R.color.oa_black) and 0x00FFFFFF or (DIM_ALPHA shl 24)

        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
            val result = if (cropped.isMutable) cropped else cropped.copy(Bitmap.Config.ARGB_8888, true)
            Canvas(result).drawColor(dimColor)
            return result
        }

        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update("images.ImageLoader.ContextTransform:$dimColor".toByteArray())
        }

        override fun equals(other: Any?): Boolean = other is ContextTransform && other.dimColor == dimColor

        override fun hashCode(): Int = dimColor
    }

    private const val DIM_ALPHA = 0x4D
    /** The picture of one of the platform's images, by its id. */
    @JvmStatic
    fun load(glide: GlideRequests, image: Image): GlideRequest<Drawable> = glide.load(OAImage.builder(image.id).build())
}
