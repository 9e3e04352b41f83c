package com.zendelix.showcase.content.verbose.views.weather

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.zendelix.sdk.objects.weather.WeatherConditions
import com.zendelix.sdk.objects.weather.WeatherForecast

/**
 * A chart of one value of each forecast day: one bar per day, scaled to the largest value (at
 * least [minScale]), in [barColor].
 */
abstract class WeatherGraph(
    context: Context,
    attrs: AttributeSet?,
    private val barColor: Int,
    private val minScale: Double,
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = barColor }

    /** The charted value of each day, in the forecast's order. */
    var values: List<Double> = emptyList()
        private set

    /** The value that the chart shows of one day's conditions. */
    abstract fun valueOf(conditions: WeatherConditions): Double

    fun setData(forecast: WeatherForecast?) {
        values = forecast?.days.orEmpty().mapNotNull { day -> day.forecast?.let { valueOf(it) } }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (values.isEmpty()) return
        val scale = maxOf(minScale, values.maxOf { kotlin.math.abs(it) })
        val slot = width.toFloat() / values.size
        values.forEachIndexed { index, value ->
            val top = height - (height * (kotlin.math.abs(value) / scale)).toFloat()
            canvas.drawRect(index * slot + slot / 4, top, index * slot + slot * 3 / 4, height.toFloat(), paint)
        }
    }
}

/** Each day's high temperature. */
class TemperatureWeatherGraph @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WeatherGraph(context, attrs, 0xFFE65100.toInt(), 1.0) {
    override fun valueOf(conditions: WeatherConditions): Double = conditions.temperature?.high ?: 0.0
}

/** Each day's precipitation probability, in percent. */
class PrecipitationWeatherGraph @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WeatherGraph(context, attrs, 0xFF1565C0.toInt(), 100.0) {
    override fun valueOf(conditions: WeatherConditions): Double = (conditions.precipitation?.probability ?: 0).toDouble()
}

/** Each day's hours of sun. */
class SunshineWeatherGraph @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WeatherGraph(context, attrs, 0xFFF9A825.toInt(), 12.0) {
    override fun valueOf(conditions: WeatherConditions): Double = conditions.main?.hoursOfSun ?: 0.0
}
