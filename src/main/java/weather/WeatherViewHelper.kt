package weather

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zendelix.sdk.objects.weather.Temperature
import com.zendelix.sdk.objects.weather.WeatherConditions
import display.DensityProvider
import formatting.TemperatureFormatter

/**
 * Shows weather conditions in views: the icon of the conditions, loaded from the forecast's icon
 * base URL, and the temperature range.
 */
object WeatherViewHelper {

    /** The icon sizes, as named in the icon URLs. */
    enum class Size(val key: String) {
        NORMAL("normal"),
        LARGE("large"),
    }

    /**
     * Loads the icon of [conditions] into [imageView]: "{base}{icon}_{size}_{density}.png", where
     * icon is snow, rain, cloudy, partly_cloudy or sunny. Without a base URL the view is cleared.
     */
    @JvmStatic
    fun render(context: Context, imageView: ImageView?, iconBaseUrl: String?, conditions: WeatherConditions?, size: Size, density: DensityProvider) {
        imageView ?: return
        if (iconBaseUrl == null || conditions == null) {
            imageView.setImageDrawable(null)
            return
        }
        val url = iconBaseUrl + iconName(conditions) + "_" + size.key + "_" + density.densityString() + ".png"
        Glide.with(context).load(url).into(imageView)
    }

    /** The icon that stands for [conditions]: any snow, then any rain, then the cloud cover. */
    @JvmStatic
    fun iconName(conditions: WeatherConditions): String {
        val precipitation = conditions.precipitation
        val coverage = conditions.clouds?.coverage ?: 0
        return when {
            precipitation != null && precipitation.snow > 0 -> "snow"
            precipitation != null && precipitation.rain > 0 -> "rain"
            coverage >= 70 -> "cloudy"
            coverage >= 30 -> "partly_cloudy"
            else -> "sunny"
        }
    }

    /** Shows the high, and with [withLow] also the low, of [temperature]: "12 °C / 3 °C". */
    @JvmStatic
    fun renderTemperature(context: Context, textView: TextView?, temperature: Temperature?, formatter: TemperatureFormatter, withLow: Boolean) {
        textView ?: return
        if (temperature == null) {
            textView.text = null
            return
        }
        val high = formatter.format(temperature.high).text()
        textView.text = if (withLow) high + " / " + formatter.format(temperature.low).text() else high
    }
}
