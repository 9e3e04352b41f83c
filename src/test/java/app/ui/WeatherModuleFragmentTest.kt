package app.ui

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import formatting.OoiFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil

/**
 * The weather screen shows the API server's forecast for a tour: the current temperature, one row
 * per day, the start point's height and the icons; a screen opened without a type still opens; a temperature
 * is converted before it is rounded, and a day without a title is labelled with its date. On a
 * content page the forecast shows at its content's height.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeatherModuleFragmentTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun showsTheForecastOfTheTour() {
        val app = RuntimeEnvironment.getApplication()
        val forecast = OAX(app).weather().loadForecast("t1").sync()!!
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val fragment = WeatherModuleFragment.newInstance("t1", OoiType.TOUR)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val view = fragment.requireView()
        val days = view.findViewById<LinearLayout>(R.id.weather_module_day_container)
        idleUntil { days.childCount > 0 }

        val temperature = OoiFormatter.create(app).temperature().format(forecast.current.temperature.high).text()
        assertEquals(temperature, view.findViewById<TextView>(R.id.weather_module_current_temperature).text.toString())
        assertEquals(forecast.days.size, days.childCount)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.weather_module_tour_start_point).visibility)
        // the icons load from the forecast's icon base URL
        idleUntil { view.findViewById<ImageView>(R.id.weather_module_current_icon).drawable != null }
    }

    @Test
    fun temperaturesAreConvertedWholeAndEachDayIsLabelled() {
        val app = RuntimeEnvironment.getApplication()
        // The chapel's modelled high is 13.8 °C, its low 3.8 °C: 57 °F and 39 °F (13 °C and 3 °C would give 55 °F and 37 °F).
        val forecast = OAX(app).weather().loadForecast("p1").sync()!!
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val fragment = WeatherModuleFragment.newInstance("p1", OoiType.POI)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val days = fragment.requireView().findViewById<LinearLayout>(R.id.weather_module_day_container)
        idleUntil { days.childCount > 0 }

        val format = OoiFormatter.create(app).temperature()
        assertEquals(format.format(13.8).text(), fragment.requireView().findViewById<TextView>(R.id.weather_module_current_temperature).text.toString())
        val row = days.getChildAt(0)
        assertEquals(format.format(13.8).text() + " / " + format.format(3.8).text(), row.findViewById<TextView>(R.id.weather_module_day_temperature).text.toString())
        (0 until days.childCount).forEach { assertEquals(true, days.getChildAt(it).findViewById<TextView>(R.id.weather_module_day_text).text?.isNotEmpty()) }
        assertEquals(forecast.days.size, days.childCount)
    }

    @Test
    fun opensWithoutAType() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val fragment = WeatherModuleFragment.newInstance("t1", null)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val days = fragment.requireView().findViewById<LinearLayout>(R.id.weather_module_day_container)
        idleUntil { days.childCount > 0 }
        // Only a tour shows its start point's height.
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.weather_module_tour_start_point).visibility)
    }

    @Test
    fun onAPageTheForecastShowsAtItsContentsHeight() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        // As on a content page: a wrap_content container inside the page's scroll view.
        val container = LinearLayout(activity).apply { id = View.generateViewId(); orientation = LinearLayout.VERTICAL }
        val page = ScrollView(activity).apply { addView(container) }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(page)
        val fragment = WeatherModuleFragment.newInstance("t1", OoiType.TOUR)
        activity.supportFragmentManager.beginTransaction().add(container.id, fragment).commitNow()
        val days = fragment.requireView().findViewById<LinearLayout>(R.id.weather_module_day_container)
        idleUntil { days.childCount > 0 }

        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        assertTrue(days.measuredHeight > 0)
        assertTrue(fragment.requireView().findViewById<View>(R.id.swipe_refresh_layout).measuredHeight >= days.measuredHeight)
    }
}
