/*
 * Draws a tour's altitude line from the points given to setData, spacing the points evenly by
 * index, and turns any touch into the point under the finger. Each touch event reports that point
 * and the tour id to every added Listener, with onTouchStarted on the press and onTouchEnded on
 * release or cancel.
 */
package com.zendelix.showcase.content.verbose.views.elevationprofile

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.comments.ui.ChallengeActionListener
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.verbose.Tour

/**
 * The elevation profile of a tour: its points' altitudes over their order along the route. A drag
 * across it reports the touched point to the [Listener]s.
 */
class ElevationProfileView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface Listener {
        fun onTouchStarted()
        fun onTouchEnded()
        fun onLocationSelected(apiLocation: ApiLocation, trackId: String)
    }

    private val listeners = mutableListOf<Listener>()
    private var points: List<ApiLocation> = emptyList()
    private var tourId: String? = null
    private var verboseActionListener: ChallengeActionListener? = null
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    fun addListener(listener: Listener) {
        listeners += listener
    }

    fun setData(tour: Tour?) {
        tourId = tour?.id
        // A null tour, or one without a line, leaves no points and a null tourId, so nothing is
        // drawn and no point is reported.
        points = tour?.geoJson?.joinedCoordinates().orEmpty()
        invalidate()
    }

    fun setVerboseActionListener(listener: ChallengeActionListener?) {
        verboseActionListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 120 dp is only the preferred height; resolveSize lets an exact or smaller limit from the
        // parent win.
        val height = (120 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        if (points.size < 2) return
        val altitudes = points.map { it.altitude }
        val lowest = altitudes.min()
        // A flat profile would divide by zero, so its range becomes 1 and the line lies along the
        // bottom edge.
        val range = (altitudes.max() - lowest).takeIf { it > 0 } ?: 1.0
        val path = Path()
        altitudes.forEachIndexed { index, altitude ->
            val x = width * index / (altitudes.size - 1f)
            // The lowest altitude maps to the bottom edge and the highest to y = 0; for example,
            // with altitudes from 500 to 700 m, 600 m lands at half the height.
            val y = (height - (altitude - lowest) / range * height).toFloat()
            if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, linePaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> listeners.forEach { it.onTouchStarted() }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listeners.forEach { it.onTouchEnded() }
        }
        val id = tourId
        if (points.isNotEmpty() && id != null && width > 0) {
            // The finger's share of the width picks the index, rounded down: with width 300 and 4
            // points, x = 250 gives 2.5, so point 2. Clamping keeps a finger dragged outside the
            // view on the first or last point.
            val index = (event.x / width * (points.size - 1)).toInt().coerceIn(0, points.size - 1)
            listeners.forEach { it.onLocationSelected(points[index], id) }
        }
        // Claiming every event keeps the rest of the gesture coming to this view.
        return true
    }
}
