/*
 * Draws five grey stars in a row and paints each one with the fill colour, clipped to the share of
 * that star the rating covers, rounded to empty, half or full. The view's size comes from the
 * fixed dp star size and gap plus padding. setRating is the only way the rating changes: it clamps
 * to 0 to 5, redraws and by default tells the listener. Taps count only once a listener is set.
 */
package com.zendelix.showcase.framework.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import dimensions.DimensionUtils
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin

/**
 * Five stars, filled up to the rating (half stars included). With a rating-changed listener set,
 * a tap on a star sets the rating to that star's number and reports it.
 */
class RatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * The private setter sends all outside changes through setRating.
     */
    var rating = 0.0
        private set

    private var listener: ((Double) -> Unit)? = null
    private val starSize = DimensionUtils.dpToPxFloat(context, 16f)
    private val gap = DimensionUtils.dpToPxFloat(context, 2f)
    private val filled = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFF5A623.toInt() }
    private val empty = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFBDBDBD.toInt() }

    @JvmOverloads
    fun setRating(rating: Double, notify: Boolean = true) {
        this.rating = rating.coerceIn(0.0, 5.0)
        invalidate()
        // The listener gets the clamped value, so setRating(7.0) reports 5.0.
        if (notify) listener?.invoke(this.rating)
    }

    fun setOnRatingChangedListener(listener: (Double) -> Unit) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, at density 2 each star is 32 px and each gap 4 px, giving a width of 5 × 32
        // + 4 × 4 = 176 px plus padding. resolveSize keeps the result within the parent's limits.
        setMeasuredDimension(
            resolveSize((5 * starSize + 4 * gap).toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(starSize.toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until 5) {
            val left = paddingLeft + i * (starSize + gap)
            val star = star(left, paddingTop.toFloat())
            canvas.drawPath(star, empty)
            // For a rating of 3.6, star 2 gets 1.0 (full), star 3 gets 0.6 (half) and star 4 gets
            // 0, so it is skipped.
            val fill = (rating - i).coerceIn(0.0, 1.0)
            if (fill > 0) {
                // Saving and restoring keeps this star's clip from cutting off the stars drawn
                // after it.
                canvas.save()
                // A fill of 0.75 or more draws a full star, a fill from 0.25 draws half, and a
                // smaller fill clips to zero width, so only the grey star shows.
                canvas.clipRect(left, 0f, left + starSize * (if (fill >= 0.75) 1.0 else if (fill >= 0.25) 0.5 else 0.0).toFloat(), height.toFloat())
                canvas.drawPath(star, filled)
                canvas.restore()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no listener, the view only displays the rating and leaves touches to the default
        // handling.
        if (listener == null) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            // The tapped star is ceil((x − paddingLeft) / (starSize + gap)). For example, with 36
            // px per star and gap, x − padding = 50 gives 1.39, rounded up to 2. Taps left of the
            // first star count as 1 and taps past the last as 5.
            setRating(ceil((event.x - paddingLeft) / (starSize + gap)).toDouble().coerceIn(1.0, 5.0))
        }
        // All events are consumed; returning true on the down event is what lets ACTION_UP arrive.
        return true
    }

    /**
     * Builds a ten-point star whose points alternate between the outer radius and 0.45 of it, 36
     * degrees apart.
     */
    private fun star(left: Float, top: Float): Path {
        val r = starSize / 2
        val cx = left + r
        val cy = top + r
        return Path().apply {
            for (k in 0 until 10) {
                val radius = if (k % 2 == 0) r else r * 0.45f
                // Subtracting π/2 puts point 0, an outer point, at the top.
                val angle = Math.PI / 5 * k - Math.PI / 2
                val x = cx + (radius * cos(angle)).toFloat()
                val y = cy + (radius * sin(angle)).toFloat()
                if (k == 0) moveTo(x, y) else lineTo(x, y)
            }
            close()
        }
    }
}
