/*
 * Builds the page for one day of a weather forecast. create packs the object id, type and day
 * index into the arguments, plus the given title, or a default title resource when there is none.
 * DayForecastFragment inflates its layout and shows the busy state. It then loads the forecast
 * through WeatherViewModel, picks the day by its index and shows one text row for each value that
 * day has. If no forecast arrives or the index is out of range, the page shows the error state
 * instead.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.WeatherViewModel
import binding.LayoutBinding
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.weather.WeatherDay
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import formatting.OoiFormatter

/**
 * The pages that a weather forecast links to.
 */
object RouteLinks {

    private const val ARG_OOI_ID = "ooi_id"
    private const val ARG_OOI_TYPE = "ooi_type"
    private const val ARG_DAY_INDEX = "day_index"

    /** The forecast of one day (by its index in the forecast's days) at the object [ooiId]. */
    @JvmStatic
    fun create(ooiId: String, title: String?, type: OoiType?, dayIndex: Int): AppFragment = DayForecastFragment().apply {
        arguments = Bundle().apply {
            // Either a title string or a title resource id is stored, never both.
            if (title != null) putString(AppFragment.ARG_TITLE, title) else putInt(AppFragment.ARG_TITLE_ID, R.string.weather_10dayPreview)
            putString(ARG_OOI_ID, ooiId)
            putSerializable(ARG_OOI_TYPE, type)
            putInt(ARG_DAY_INDEX, dayIndex)
        }
    }

    /** Lists the values of one forecast day: date, temperatures, precipitation, wind, clouds and sun. */
    class DayForecastFragment : AppFragment() {

        private var rows: LinearLayout? = null
        private var loadingStateView: LoadingStateView? = null

        /**
         * The toolbar, rows container and loading view all come from the fragment_weather_day
         * layout and are kept in fields for later use.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val binding = LayoutBinding.inflate(R.layout.fragment_weather_day, inflater, container)
            setupToolbar(binding.findView<Toolbar>(R.id.toolbar))
            rows = binding.findView(R.id.weather_day_rows)
            loadingStateView = binding.findView(R.id.loading_state)
            setupRootView(binding.root)
            return binding.root
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val id = arguments?.getString(ARG_OOI_ID) ?: return
            // A missing day index reads as 0, the first day.
            val index = arguments?.getInt(ARG_DAY_INDEX) ?: 0
            loadingStateView?.state = LoadingStateView.State.BUSY
            // Each forecast delivery updates both the loading state and the rows.
            ViewModelProvider(this)[WeatherViewModel::class.java].loadForecast(id).observe(viewLifecycleOwner) { forecast ->
                val day = forecast?.days?.getOrNull(index)
                // For example, a forecast with 3 days and index 5 makes getOrNull return null. The
                // page shows ERRONEOUS and the rows stay as they were.
                loadingStateView?.state = if (day == null) LoadingStateView.State.ERRONEOUS else LoadingStateView.State.IDLE
                day?.let { showDay(it) }
            }
        }

        /**
         * Returns at once if the view has not been created yet.
         */
        private fun showDay(day: WeatherDay) {
            val rows = rows ?: return
            // Old rows are removed so that a later forecast replaces the shown day.
            rows.removeAllViews()
            val formatter = OoiFormatter.create(requireContext())
            val conditions = day.forecast
            // listOfNotNull drops each value whose source is missing. The title wins over the
            // date. Temperatures read "high / low". For example, a day with no wind or cloud data
            // gives at most four rows: title or date, temperatures, precipitation probability and
            // hours of sun.
            val values = listOfNotNull(
                day.title ?: day.date,
                conditions?.temperature?.let { formatter.temperature().format(it.high).text() + " / " + formatter.temperature().format(it.low).text() },
                conditions?.precipitation?.let { formatter.percentFormatter().format(it.probability).text() },
                conditions?.wind?.let { getString(R.string.weather_wind) + ": " + formatter.speed().format(it.speed).text() },
                conditions?.clouds?.let { getString(R.string.weather_cloud_cover) + ": " + formatter.percentFormatter().format(it.coverage).text() },
                conditions?.main?.let { formatter.timeFormatter().format(it.hoursOfSun).text() },
            )
            // Each value becomes one plain TextView, in the order listed above.
            values.forEach { value -> rows.addView(TextView(requireContext()).apply { text = value }) }
        }
    }
}
