/*
 * Shows the weather forecast for one point of interest: current conditions, three graphs and a row
 * per forecast day. newInstance packs the id and type into the arguments, and onCreate reads them
 * back, gets the view model and builds the formatters. onCreateView binds the view fields and
 * wires swipe-to-refresh and reload. onActivityCreated starts the load and observes it: a non-null
 * forecast goes to showForecast, which refills every view, and a null one sets the error state.
 * setLoadingState keeps the loading view and the swipe-refresh container in step.
 */
package app.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import binding.LayoutBinding
import com.zendelix.sdk.objects.ooi.Exposition
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.weather.WeatherForecast
import com.zendelix.showcase.content.verbose.views.weather.PrecipitationWeatherGraph
import com.zendelix.showcase.content.verbose.views.weather.SunshineWeatherGraph
import com.zendelix.showcase.content.verbose.views.weather.TemperatureWeatherGraph
import app.viewmodel.WeatherViewModel
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import formatting.AltitudeFormatter
import formatting.DateFormatter
import formatting.OoiFormatter
import formatting.PercentFormatter
import formatting.SpeedFormatter
import formatting.TemperatureFormatter
import formatting.TimeFormatter
import text.LocalizedText
import display.DensityProvider
import dimensions.DimensionUtils
import util.PrecipitationLabels
import weather.WeatherViewHelper
import com.zendelix.navigation.R as NavigationR

class WeatherModuleFragment : AppFragment() {
    companion object {
        /**
         * Stores the id and type under the keys "ooi_id" and "ooi_type", which onCreate reads
         * back, and the title string under "module_title_id". A null type is stored as is, and
         * onCreate then falls back to OTHER.
         */
        fun newInstance(ooiId: String, type: OoiType?): WeatherModuleFragment {
            val fragment = WeatherModuleFragment()
            val args = Bundle()
            args.putInt("module_title_id", NavigationR.string.weather_10dayPreview)
            args.putString("ooi_id", ooiId)
            args.putSerializable("ooi_type", type)
            fragment.arguments = args
            return fragment
        }
    }

    // Formatters
    private lateinit var altitudeFormatter: AltitudeFormatter
    /**
     * The formatters are lateinit and set together in onCreate, so any formatting before onCreate
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var temperatureFormatter: TemperatureFormatter
    private lateinit var dateFormatter: DateFormatter
    private lateinit var timeFormatter: TimeFormatter
    private lateinit var percentFormatter: PercentFormatter
    private lateinit var speedFormatter: SpeedFormatter

    // Views
    private var currentContainer: ConstraintLayout? = null
    /**
     * The view fields stay null until onCreateView binds them, and every later use goes through a
     * safe call, so an id missing from the layout leaves that part unchanged instead of crashing.
     */
    private var dayContainer: LinearLayout? = null
    private var currentIcon: ImageView? = null
    private var currentTemperature: TextView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var loadingStateView: LoadingStateView? = null
    private var temperatureGraph: TemperatureWeatherGraph? = null
    private var precipitationGraph: PrecipitationWeatherGraph? = null
    private var sunshineGraph: SunshineWeatherGraph? = null
    private var snowfallHint: LinearLayout? = null
    private var rainfallHint: LinearLayout? = null
    private var snowfallUnit: TextView? = null
    private var rainfallUnit: TextView? = null
    private var precipitationHint: AppCompatTextView? = null
    private var textWind: TextView? = null
    private var textPrecipitation: TextView? = null
    private var textCloudCover: TextView? = null
    private var iconPrecipitation: ImageView? = null
    private var iconWindDirection: ImageView? = null
    /**
     * Holds the layout's own precipitation icon, taken in onCreateView before showForecast can
     * swap in the snowflake, so a later rain forecast can restore it.
     */
    private var iconPrecipitationDefault: Drawable? = null

    private lateinit var viewModel: WeatherViewModel
    private var rootView: View? = null
    /**
     * If no id was passed this stays null and onActivityCreated never starts a load, leaving the
     * loading view in its initial state.
     */
    private var ooiId: String? = null
    /**
     * Only TOUR changes output here: it is the one type that shows the start point altitude.
     */
    private var ooiType: OoiType = OoiType.OTHER

    private var iconStyle: DensityProvider = DensityProvider.DEFAULT
    /**
     * Set in onCreate from a resource flag and used only to pick the side for each day row's
     * snowflake icon.
     */
    private var isRightToLeft: Boolean = false

    /*
     * Lifecycle methods
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isRightToLeft = resources.getBoolean(NavigationR.bool.is_right_to_left)

        ooiId = arguments?.getString("ooi_id")
        // The safe cast turns a missing argument, or one of another type, into OTHER rather than
        // throwing.
        ooiType = arguments?.getSerializable("ooi_type") as? OoiType ?: OoiType.OTHER

        // Scoped to this fragment, so the same view model instance is returned after a
        // configuration change.
        viewModel = ViewModelProvider(this).get(WeatherViewModel::class.java)

        iconStyle = DensityProvider.fromResources(resources)

        // One OoiFormatter built from the context supplies all six formatters, so they share its
        // locale and unit settings.
        with(OoiFormatter.create(requireContext())) {
            altitudeFormatter = altitudeFormatter()
            temperatureFormatter = temperature()
            dateFormatter = dateFormatter()
            timeFormatter = timeFormatter()
            percentFormatter = percentFormatter()
            speedFormatter = speed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val viewBinding = LayoutBinding.inflate(R.layout.fragment_weather_module, inflater, container)
        // Init toolbar
        rootView = viewBinding.root
        // The toolbar is looked up on the root before the other views so setupToolbar runs while
        // the binding is fresh.
        setupToolbar(rootView?.findViewById<Toolbar>(R.id.toolbar))

        // Init views
        rootView?.apply {
            currentContainer = findViewById(R.id.weather_module_current_container)
            currentIcon = findViewById(R.id.weather_module_current_icon)
            currentTemperature = findViewById(R.id.weather_module_current_temperature)
            dayContainer = findViewById(R.id.weather_module_day_container)
            swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
            loadingStateView = findViewById(R.id.loading_state)
            temperatureGraph = findViewById(R.id.temperature_weather_graph)
            precipitationGraph = findViewById(R.id.precipitation_weather_graph)
            snowfallHint = findViewById(R.id.weather_precipitation_snowfall_hint)
            rainfallHint = findViewById(R.id.weather_precipitation_rainfall_hint)
            snowfallUnit = findViewById(R.id.weather_precipitation_snowfall_unit)
            rainfallUnit = findViewById(R.id.weather_precipitation_rainfall_unit)
            // Unlike its neighbours this lookup is cast explicitly to AppCompatTextView.
            precipitationHint = findViewById(R.id.weather_precipitation_hint) as AppCompatTextView
            sunshineGraph = findViewById(R.id.sunshine_weather_graph)
            textCloudCover = findViewById(R.id.text_cloud_cover)
            textPrecipitation = findViewById(R.id.text_precipitation)
            textWind = findViewById(R.id.text_wind)
            iconPrecipitation = findViewById(R.id.ic_precipitation)
            // Captured right after binding, before any forecast has changed the icon.
            iconPrecipitationDefault = iconPrecipitation?.drawable
            iconWindDirection = findViewById(R.id.ic_wind_direction)
        }

        // Setup SwipeRefreshLayout
        swipeRefreshLayout?.apply {
            // The pull distance is 180 dp converted to pixels for the screen density; on a 3x
            // screen that is 540 px.
            setDistanceToTriggerSync(DimensionUtils.dpToPx(requireContext(), 180F))

            // Shows the spinner at once; it is cleared only by setLoadingState, which runs when
            // the observer in onActivityCreated receives a value.
            setOnRefreshListener {
                this.isRefreshing = true
                viewModel.refreshForecast()
            }
        }

        // Setup loading state
        loadingStateView?.apply {
            // The view passed in is unused; the state goes straight to BUSY, which also hides the
            // swipe-refresh container until a result arrives.
            setOnReloadClickListener { view ->
                setLoadingState(LoadingStateView.State.BUSY)
                viewModel.reloadForecast()
            }
        }

        setupRootView(viewBinding.root)

        return viewBinding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        ooiId?.let {
            setLoadingState(LoadingStateView.State.BUSY)
            // Observes with lifecycleOwner(), and each emission is handled on its own: non-null
            // shows the forecast and null shows the error state, so a later success after an error
            // recovers the screen.
            viewModel.loadForecast(it).observe(lifecycleOwner(), { forecast ->
                if (forecast != null) {
                    setLoadingState(LoadingStateView.State.IDLE)
                    showForecast(forecast)
                } else {
                    setLoadingState(LoadingStateView.State.ERRONEOUS)
                }
            })
        }
    }

    /*
     * Private methods
     */
    private fun showForecast(weatherForecast: WeatherForecast) {
        // Update views
        WeatherViewHelper.render(requireContext(), currentIcon, weatherForecast.iconBaseUrl, weatherForecast.current, WeatherViewHelper.Size.LARGE, iconStyle)
        // showForecast rewrites every view from the given forecast and rebuilds the day rows, so
        // it can run again on each emission without leftovers.
        currentTemperature?.apply {
            // The formatter converts the high before it rounds, so 3.9 °C shows as 4 °C or 39 °F.
            text = temperatureFormatter.format(weatherForecast.current.temperature.high).text()
        }
        // Each graph receives the whole forecast and picks its own series.
        temperatureGraph?.setData(weatherForecast)
        precipitationGraph?.setData(weatherForecast)
        sunshineGraph?.setData(weatherForecast)

        precipitationHint?.apply { text = PrecipitationLabels.format(getString(NavigationR.string.weather_precipitation_probability)) }
        snowfallUnit?.text = altitudeFormatter.snowfallUnit()
        // Both unit labels are set on every call, even when the matching hint is hidden below.
        rainfallUnit?.text = altitudeFormatter.rainfallUnit()

        // Update precipitation text
        val snowfall = weatherForecast.current.precipitation.snow
        val rainfall = weatherForecast.current.precipitation.rain

        // Snow is chosen when there is snowfall, or when there is no precipitation at all and the
        // high truncates below zero. For snow 0, rain 0 and a high of -2.5, toInt gives -2 and the
        // snow branch shows a snowfall of 0; a high of -0.5 truncates to 0 and falls to the rain
        // branch.
        if (snowfall > 0 || (snowfall == 0.0 && rainfall == 0.0 && weatherForecast.current.temperature.high.toInt() < 0)) {
            textPrecipitation?.apply {
                text = LocalizedText.create(requireContext(), NavigationR.string.low_to_high)
                    .arg(percentFormatter.format(weatherForecast.current.precipitation.probability)
                        .text())
                    .arg(altitudeFormatter.snowfall(snowfall))
                    .build()
            }

            // A fresh drawable is loaded on each call rather than cached.
            val iconSnowfall: Drawable? = ContextCompat.getDrawable(requireContext(), R.drawable.ic_snowflake_alt75)
            iconPrecipitation?.setImageDrawable(iconSnowfall)
        } else {
            textPrecipitation?.apply {
                text = LocalizedText.create(requireContext(), NavigationR.string.low_to_high)
                    .arg(percentFormatter.format(weatherForecast.current.precipitation.probability)
                        .text())
                    .arg(altitudeFormatter.rainfall(rainfall))
                    .build()
            }
            // Restores the layout's icon so a snowflake from an earlier forecast does not linger.
            iconPrecipitation?.setImageDrawable(iconPrecipitationDefault)
        }


        // Update clouds
        textCloudCover?.apply {
            text = percentFormatter.format(weatherForecast.current.clouds.coverage).text()
        }

        // Update wind
        textWind?.apply {
            text = speedFormatter.format(weatherForecast.current.wind.speed).text()
        }

        // Used as an expression, this when must cover null and every Exposition value, so adding a
        // direction to the enum stops it compiling until a case is added. Null wind direction
        // shows a plain wind icon instead of an arrow.
        val windDirection: Drawable? = when (weatherForecast.current.wind.direction) {
            null -> ContextCompat.getDrawable(requireContext(), R.drawable.ic_wind75)
            Exposition.NORTH -> ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_up75)
            Exposition.NORTH_EAST -> ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_up_right75)
            Exposition.EAST -> ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_right75)
            Exposition.SOUTH_EAST -> ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_down_right75)
            Exposition.SOUTH -> ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_down75)
            Exposition.SOUTH_WEST -> ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_down_left75)
            Exposition.WEST -> ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_left75)
            Exposition.NORTH_WEST -> ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_up_left75)
        }
        iconWindDirection?.setImageDrawable(windDirection)

        // Update start point altitude
        val startAltitude = weatherForecast.point.altitude

        // A NaN altitude means no usable start point, and only tours show one; every other case
        // hides the text.
        if (!startAltitude.isNaN() && ooiType == OoiType.TOUR) {
            val formattedAltitude = altitudeFormatter.format(startAltitude)
            rootView?.findViewById<TextView>(R.id.weather_module_tour_start_point)?.apply {
                text = LocalizedText.create(requireContext(), NavigationR.string.weather_tourStartpoint)
                    .arg(formattedAltitude)
                    .build()
            }
        } else {
            // The view is looked up on each call, not kept in a field.
            rootView?.findViewById<TextView>(R.id.weather_module_tour_start_point)?.visibility = View.GONE
        }

        dayContainer?.apply {
            // Clears rows from earlier emissions so repeated forecasts do not stack duplicate
            // days.
            removeAllViews()
        }

        // These flags gather whether any day has snow or rain, for the hint logic after the loop.
        var hasSnowfall = false
        var hasRainfall = false

        for ((index, day) in weatherForecast.days.withIndex()) {
            if (day.forecast.precipitation.snow > 0) {
                hasSnowfall = true
            }
            if (day.forecast.precipitation.rain > 0) {
                hasRainfall = true
            }

            // Days titled only by their weekday show the formatted date instead
            val formattedDay: String? = if (day.title == day.weekday) {
                dateFormatter.parse(day.date).format(163858)
            } else {
                day.title
            }

            // Each row is inflated fresh, so settings such as the weekend background or the
            // snowflake never carry over from an earlier forecast.
            val childView: View = layoutInflater.inflate(R.layout.view_weather_day_row, null)
            childView.apply {
                val dayView: TextView = findViewById(R.id.weather_module_day_text)
                val iconView: ImageView = findViewById(R.id.weather_module_day_icon)
                val temperatureView: TextView = findViewById(R.id.weather_module_day_temperature)
                val precipitationView: TextView = findViewById(R.id.weather_module_day_precipitation)
                val sunHoursView: TextView = findViewById(R.id.weather_module_day_sun_hours)

                dayView.text = formattedDay
                WeatherViewHelper.render(requireContext(), iconView, weatherForecast.iconBaseUrl, day.forecast, WeatherViewHelper.Size.NORMAL, iconStyle)
                WeatherViewHelper.renderTemperature(requireContext(), temperatureView, day.forecast.temperature, temperatureFormatter, true)

                // The day rule differs from the current one: it checks a probability of exactly 0
                // rather than zero rain and snow amounts. A day with no snow, 0 percent
                // probability and a high of -3 gets the snowflake; the same day at 10 percent does
                // not.
                if (day.forecast.precipitation.snow > 0 || (day.forecast.precipitation.probability == 0 && day.forecast.temperature.high.toInt() < 0)) {
                    val snowflakeIcon: Drawable? = ContextCompat.getDrawable(requireContext(), R.drawable.ic_snowflake_alt75)

                    // The compound drawable slots are absolute left and right, so in right-to-left
                    // layouts the icon is put on the right to stay at the start of the text.
                    if (isRightToLeft) {
                        precipitationView.setCompoundDrawablesWithIntrinsicBounds(null, null, snowflakeIcon, null)
                    } else {
                        precipitationView.setCompoundDrawablesWithIntrinsicBounds(snowflakeIcon, null, null, null)
                    }
                }

                // The row shows only the probability, not the amounts used for the current
                // conditions.
                precipitationView.text = percentFormatter.format(day.forecast.precipitation.probability).text()

                sunHoursView.text = timeFormatter.format(day.forecast.main.hoursOfSun).text()

                // index is captured per iteration, so each row opens the link for its own position
                // in days; nothing happens if the id is null.
                setOnClickListener {
                    ooiId?.let {
                        navigator.openFragment(RouteLinks.create(it, null, ooiType, index), null)
                    }
                }

                // Only weekend rows set a colour; weekday rows keep the layout's default.
                if (day.isWeekend) {
                    setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.oa_gray_background))
                }
            }

            dayContainer?.addView(childView)
        }

        // Both hints start visible; with no snow the snow hint is hidden, and the rain hint is
        // hidden only when some day has snow and none has rain. Days with rain only keep just the
        // rain hint; days with snow only keep just the snow hint.
        snowfallHint?.visibility = View.VISIBLE
        rainfallHint?.visibility = View.VISIBLE
        if (!hasSnowfall) {
            snowfallHint?.visibility = View.GONE
        } else if (!hasRainfall) {
            rainfallHint?.visibility = View.GONE
        }
    }

    /**
     * Maps each state to the visibility of the swipe-refresh container: shown when idle, hidden
     * while busy or failed, so the loading view has the screen to itself.
     */
    private fun setLoadingState(state: LoadingStateView.State) {
        loadingStateView?.state = state

        when (state) {
            LoadingStateView.State.IDLE, LoadingStateView.State.IDLE_MESSAGE -> {
                swipeRefreshLayout?.visibility = View.VISIBLE
            }
            LoadingStateView.State.BUSY, LoadingStateView.State.BUSY_MESSAGE -> {
                swipeRefreshLayout?.visibility = View.GONE
            }
            LoadingStateView.State.ERRONEOUS, LoadingStateView.State.ERRONEOUS_MESSAGE, LoadingStateView.State.ERRONEOUS_ICON -> {
                swipeRefreshLayout?.visibility = View.GONE
            }
        }

        // Runs for every state, so any result ends a pull-to-refresh spinner started in
        // onCreateView.
        swipeRefreshLayout?.isRefreshing = false
    }
}
