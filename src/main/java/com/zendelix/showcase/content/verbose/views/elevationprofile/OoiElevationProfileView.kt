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
import androidx.fragment.app.Fragment
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import app.comments.ui.ChallengeActionListener
import details.OoiDetailedView
import formatting.OoiFormatter
import java.lang.ref.WeakReference

/**
 * The elevation profile of a tour or track: the altitude of its line over the distance from the
 * start, with its points of interest marked at their place. Collapsed it shows a thin strip; a
 * finger on an expanded, non-static profile marks a position and tells the listeners.
 */
class OoiElevationProfileView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs), OoiDetailedView {

    /** Hears a finger on the profile; it belongs to the screen that shows the profile. */
    open class Callback(fragment: Fragment?) {
        private val fragment = WeakReference(fragment)

        /** The screen, while it is still there. */
        protected fun fragment(): Fragment? = fragment.get()

        open fun onProfileTouched() {}
        open fun onProfileReleased() {}
    }

    private val callbacks = mutableListOf<Callback>()
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0xD3, 0x2F, 0x2F)
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x19, 0x76, 0xD2) }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    /** (distance from the start in metres, altitude in metres) of each point with an altitude. */
    private var profile: List<Pair<Double, Double>> = emptyList()
    private var line: List<ApiLocation> = emptyList()
    private var pois: List<OoiSnippet> = emptyList()
    private var formatter: OoiFormatter? = null
    private var simplification = true
    private var static = false
    private var expanded = true
    private var touchedX: Float? = null

    /** The profile offers no actions. */
    override fun setActionListener(listener: ChallengeActionListener?) {}

    /** Shows the profile of the tour's or track's line. */
    override fun bind(oax: OAX?, glide: GlideRequests?, formatter: OoiFormatter, ooi: OoiDetailed) {
        this.formatter = formatter
        line = ((ooi as? Tour)?.geoJson ?: (ooi as? Track)?.geoJson)?.joinedCoordinates().orEmpty()
        var distance = 0.0
        profile = line.mapIndexedNotNull { i, point ->
            if (i > 0) distance += line[i - 1].distanceTo(point)
            if (point.hasAltitude()) distance to point.altitude else null
        }
        // Simplified, a long line keeps about one point a pixel column.
        if (simplification && profile.size > MAX_POINTS) {
            val step = profile.size.toDouble() / MAX_POINTS
            profile = (0 until MAX_POINTS).map { profile[(it * step).toInt()] } + profile.last()
        }
        invalidate()
    }

    fun setPois(pois: List<OoiSnippet>) {
        this.pois = pois
        invalidate()
    }

    fun addListener(callback: Callback) {
        callbacks.add(callback)
    }

    fun setSimplificationEnabled(enabled: Boolean) {
        simplification = enabled
    }

    /** A static profile takes no touches. */
    fun setStaticEnabled(enabled: Boolean) {
        static = enabled
    }

    fun isExpanded() = expanded

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val strip = (8 * resources.displayMetrics.density).toInt()
        if (expanded) super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        else setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), strip)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (profile.size < 2 || !expanded) return
        val length = profile.last().first.takeIf { it > 0 } ?: return
        val low = profile.minOf { it.second }
        val span = (profile.maxOf { it.second } - low).coerceAtLeast(1.0)
        val top = textPaint.textSize * 1.5F
        fun x(distance: Double) = (distance / length * width).toFloat()
        fun y(altitude: Double) = (height - (altitude - low) / span * (height - top)).toFloat()
        val path = Path()
        profile.forEachIndexed { i, (distance, altitude) ->
            if (i == 0) path.moveTo(x(distance), y(altitude)) else path.lineTo(x(distance), y(altitude))
        }
        canvas.drawPath(path, linePaint)
        // Each point of interest is marked at the distance of the line's point nearest to it.
        pois.mapNotNull { poi -> poi.point?.let { p -> line.indices.minByOrNull { line[it].distanceTo(p) } } }.forEach { index ->
            val distance = line.subList(0, index + 1).zipWithNext { a, b -> a.distanceTo(b) }.sum()
            canvas.drawCircle(x(distance), height - 4 * resources.displayMetrics.density, 4 * resources.displayMetrics.density, markPaint)
        }
        touchedX?.let { touched ->
            val distance = touched / width * length
            val altitude = profile.minByOrNull { kotlin.math.abs(it.first - distance) }!!.second
            canvas.drawLine(touched, top, touched, height.toFloat(), markPaint)
            val formatter = formatter
            if (formatter != null) {
                val text = formatter.unitFormatter().formatDistance(distance) + " · " + formatter.altitudeFormatter().format(altitude)
                canvas.drawText(text, 0F, textPaint.textSize, textPaint)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (static || !expanded || profile.size < 2) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                callbacks.forEach { it.onProfileTouched() }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchedX = null
                invalidate()
                callbacks.forEach { it.onProfileReleased() }
                return true
            }
        }
        touchedX = event.x.coerceIn(0F, width.toFloat())
        invalidate()
        return true
    }

    companion object {
        private const val MAX_POINTS = 500

        /** The listener of a screen that only shows the profile. */
        @JvmStatic
        fun listenerFor(fragment: Fragment): Callback = Callback(fragment)
    }
}
