package decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.navigation.R

/**
 * Section headers in a list: above each adapter position that [headers] names, a line with the
 * header's text is left free and drawn. The map is read at each layout, so it may change.
 */
class HeaderItemDecoration(context: Context, private val headers: Map<Int, String>) : RecyclerView.ItemDecoration() {

    private val density = context.resources.displayMetrics.density
    private val height = (32 * density).toInt()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.oa_gray_57)
        textSize = 14 * context.resources.displayMetrics.scaledDensity
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && headers.containsKey(position)) {
            outRect.top = height
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val text = headers[parent.getChildAdapterPosition(child)] ?: continue
            canvas.drawText(text, child.left + 16 * density, child.top - height / 3f, paint)
        }
    }
}
