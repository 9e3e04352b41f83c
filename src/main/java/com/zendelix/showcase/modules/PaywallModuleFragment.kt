package com.zendelix.showcase.modules

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import app.coordinates.BaseCoordinateDialog
import app.coordinates.BritishGridRow
import app.coordinates.CoordinateInputDialog
import app.coordinates.CoordinateInputDialog2
import app.coordinates.CoordinateUtils
import app.coordinates.OsigridCoordinateView
import app.coordinates.SwissCoordinateView
import app.coordinates.UtmInputView
import com.zendelix.showcase.framework.AppFragment
import model.ParsedCoordinate

/**
 * The screen of a feature that a membership unlocks, opened by its caller for a user who has it:
 * for [Feature.SHOW_ON_MAP] the coordinate entry in a chosen system, whose point goes back to the caller
 * ([RESULT_KEY]) to be shown on the map.
 */
class PaywallModuleFragment : AppFragment(), BaseCoordinateDialog.Listener {

    enum class Feature { SHOW_ON_MAP }

    /** A feature to open, with the user's last location (null when unknown). */
    class Request(val feature: Feature, val location: Location?)

    /** Opens a feature's screen for [host]; the screen's result goes to [onResult]. */
    class Launcher(private val host: AppFragment, private val onResult: (Bundle) -> Unit) {
        fun launch(request: Request, options: ActivityOptionsCompat?) {
            val manager = host.activity?.supportFragmentManager ?: return
            // The host's own lifecycle: its view is gone while the feature's screen covers it, and the result comes on its return.
            manager.setFragmentResultListener(RESULT_KEY, host) { _, result -> onResult(result) }
            host.navigator.openFragment(newInstance(request), null)
        }
    }

    /** The entry forms of the coordinate systems that give a point; the checked one is shown. */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val forms = listOf(CoordinateInputDialog2(context), CoordinateInputDialog(context), UtmInputView(context),
            BritishGridRow(context), OsigridCoordinateView(context), SwissCoordinateView(context))
        val systems = forms[0].createLabelView(forms.map { CoordinateUtils.getTypeLabel(context, it.type) })
        systems.orientation = LinearLayout.VERTICAL
        systems.setOnCheckedChangeListener { group, checkedId ->
            forms.forEachIndexed { index, form -> form.isVisible = group.getChildAt(index).id == checkedId }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(systems)
            forms.forEachIndexed { index, form ->
                form.listener = this@PaywallModuleFragment
                form.isVisible = index == 0
                addView(form)
            }
            setupRootView(this)
        }
    }

    override fun onCoordinateParsed(coordinate: ParsedCoordinate) {
        parentFragmentManager.setFragmentResult(RESULT_KEY, bundleOf(
            RESULT_LATITUDE to coordinate.latitude, RESULT_LONGITUDE to coordinate.longitude))
        closeModule()
    }

    /** Only this form's own points are shown; other text has no point to show. */
    override fun onCoordinateParsed(coordinate: String) {}

    companion object {
        const val RESULT_KEY = "paywall_feature_result"
        const val RESULT_LATITUDE = "latitude"
        const val RESULT_LONGITUDE = "longitude"
        private const val ARG_FEATURE = "paywall_feature"

        @JvmStatic
        fun requireFeature(feature: Feature, location: Location?): Request = Request(feature, location)

        private fun newInstance(request: Request) = PaywallModuleFragment().apply {
            arguments = bundleOf(ARG_FEATURE to request.feature.name)
        }
    }
}
