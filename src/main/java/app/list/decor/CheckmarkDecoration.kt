/*
 * Draws a half-transparent overlay and a tinted check bitmap over each visible row whose snippet
 * id is in the given array, using the row's bounds from the RecyclerView. Bitmap, colors and paint
 * are set up once at construction. onDraw reuses them for every row on every frame. Because the
 * work is done in onDraw, it is painted before the item views themselves.
 */
package app.list.decor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Paint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

/**
 * A [RecyclerView.ItemDecoration] for overlaying a "check" sign on items for which their
 * corresponding snippet is contained within the given [snippetIds].
 *
 * The [snippetIds] array is searched linearly for every drawn item.
 */
class CheckmarkDecoration(
    context: Context,
    snippetIdsWithCheckmarkOverlay: Array<String>
) : RecyclerView.ItemDecoration() {

    private val snippetIds = snippetIdsWithCheckmarkOverlay

    /**
     * Decoded once at construction and reused for every row on every frame.
     */
    private val checkBitmap: Bitmap = BitmapFactory.decodeResource(
        context.resources,
        R.drawable.ic_checked_round
    )

    private val overlayColor = ContextCompat.getColor(context, R.color.oa_white_half_transparent)
    private val progressColor = ContextCompat.getColor(context, R.color.progress_button_color_one)

    /**
     * Shared by every draw call, so its color and color filter are changed per row and must be
     * reset afterwards.
     */
    private val paint = Paint()

    init {
        paint.isAntiAlias = true
    }

    // ---------------------------------------------------------------------------------------------

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        // If any other adapter is attached, nothing is drawn.
        val recyclerViewAdapter = parent.adapter as? SnippetAdapter ?: return

        for (i in 0 until parent.childCount) {
            val childView = parent.getChildAt(i)
            // The layout position is used as the index into the adapter's snippets.
            val adapterPosition = parent.getChildViewHolder(childView).layoutPosition

            val snippet = recyclerViewAdapter.getSnippet(adapterPosition) ?: continue

            if (snippetIds.contains(snippet.id)) {
                paint.color = overlayColor
                c.drawRect(
                    childView.left.toFloat(),
                    childView.top.toFloat(),
                    childView.right.toFloat(),
                    childView.bottom.toFloat(),
                    paint
                )

                paint.color = progressColor
                // Multiplies each bitmap pixel's RGB by progressColor with no offset, so white
                // parts of the icon take on progressColor.
                paint.colorFilter = LightingColorFilter(progressColor, 0)

                // Places the bitmap's right edge at half the child's right coordinate: right 600
                // and width 48 give x 252.
                val xAxis = childView.right / 2f - checkBitmap.width
                // Centers vertically using integer math: top 100, bottom 300 and height 48 give
                // 200 / 2 + 100 - 24 = 176.
                val yAxis = (childView.bottom - childView.top) / 2 + childView.top - checkBitmap.height / 2

                c.drawBitmap(
                    checkBitmap,
                    xAxis,
                    yAxis.toFloat(),
                    paint
                )

                // Clearing the filter keeps the next row's overlay rectangle from being tinted,
                // since a color filter also applies to the paint color.
                paint.colorFilter = null
            }
        }
    }

}
