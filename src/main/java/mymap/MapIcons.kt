/*
 * Draws My Map markers as a filled circle in the icon's colour. createBitmap gives the plain
 * circle, sized from 28dp by the screen density. IconTransformation is a Glide transformation that
 * draws the same circle and centres the loaded image on it. Both get their colour from colorOf,
 * which falls back to the default colour.
 */
package mymap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Draws My Map markers: a filled circle in the icon's colour, the loaded icon on top of it. */
object MapIcons {

    private const val SIZE_DP = 28
    private const val DEFAULT_COLOR = "#2E5E3E"

    /**
     * At density 2.75 the size is 28 × 2.75 = 77 px.
     */
    fun iconSize(context: Context, icon: MapIcon): Int = (SIZE_DP * context.resources.displayMetrics.density).toInt()

    /**
     * A null colour, or one that parseColor rejects, falls back to DEFAULT_COLOR.
     */
    private fun colorOf(icon: MapIcon): Int =
        try {
            Color.parseColor(icon.color ?: DEFAULT_COLOR)
        } catch (e: IllegalArgumentException) {
            Color.parseColor(DEFAULT_COLOR)
        }

    /** The marker without its image: the coloured circle. */
    fun createBitmap(context: Context, icon: MapIcon): Bitmap? {
        val size = iconSize(context, icon)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        drawCircle(Canvas(bitmap), size, colorOf(icon))
        return bitmap
    }

    private fun drawCircle(canvas: Canvas, size: Int, color: Int) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
    }

    /** Puts the loaded icon, at two thirds of the size, on the coloured circle. */
    class IconTransformation(private val context: Context, private val icon: MapIcon) : BitmapTransformation() {

        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            val result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            // The circle's diameter is the smaller output side.
            drawCircle(canvas, minOf(outWidth, outHeight), colorOf(icon))
            // For an 84×84 output, the image is scaled to 56×56 and drawn at offset 14,14.
            val inner = Bitmap.createScaledBitmap(toTransform, outWidth * 2 / 3, outHeight * 2 / 3, true)
            canvas.drawBitmap(inner, (outWidth - inner.width) / 2f, (outHeight - inner.height) / 2f, null)
            return result
        }

        /**
         * The cache key and equals/hashCode depend only on the colour, so Glide treats
         * transformations of icons with the same colour as the same.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update("mymap-icon-${icon.color}".toByteArray())
        }

        override fun equals(other: Any?): Boolean = other is IconTransformation && other.icon.color == icon.color

        override fun hashCode(): Int = icon.color.hashCode()
    }
}
