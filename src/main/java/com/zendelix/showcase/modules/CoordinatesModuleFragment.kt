package com.zendelix.showcase.modules

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.coordinates.BaseCoordinateDialog
import app.coordinates.CoordinateInputDialog
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.AppFragment
import formatting.CoordinateFormatter
import geo.CoordinateSystem
import model.ParsedCoordinate

/**
 * Entering a point by its coordinates: the form (prefilled with the last known location as a
 * hint) parses the entry, and the point goes back to the screen that asked for it as the fragment
 * result of its [Caller] ("location"); then the screen closes.
 */
class CoordinatesModuleFragment : AppFragment(), BaseCoordinateDialog.Listener {

    /** Who asked, and so under which result key the point goes back. */
    enum class Caller(val resultKey: String) {
        TOUR_PLANNER_MAP("selected_location_for_map"),
        TOUR_PLANNER_SEGMENT("selected_location_for_segment"),
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        CoordinateInputDialog(inflater.context).also { form ->
            form.listener = this
            val latitude = arguments?.getDouble(ARG_LATITUDE, Double.NaN) ?: Double.NaN
            val longitude = arguments?.getDouble(ARG_LONGITUDE, Double.NaN) ?: Double.NaN
            if (!latitude.isNaN() && !longitude.isNaN()) {
                CoordinateFormatter().forLocation(latitude, longitude).inSystem(CoordinateSystem.GEOGRAPHIC).format()
                    ?.let { form.fillCoordinateViews(it, true) }
            }
        }

    override fun onCoordinateParsed(coordinate: ParsedCoordinate) {
        val caller = requireArguments().getSerializable(ARG_CALLER) as Caller
        parentFragmentManager.setFragmentResult(
            caller.resultKey,
            BundleUtils.put(bundleOf(), "location", ApiLocation(coordinate.latitude, coordinate.longitude))
        )
        closeModule()
    }

    /** Named places (what3words) are not points here. */
    override fun onCoordinateParsed(coordinate: String) {}

    companion object {
        private const val ARG_CALLER = "caller"
        private const val ARG_LATITUDE = "latitude"
        private const val ARG_LONGITUDE = "longitude"

        @JvmStatic
        fun newInstance(caller: Caller, location: Location?) = CoordinatesModuleFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_CALLER, caller)
                location?.let {
                    putDouble(ARG_LATITUDE, it.latitude)
                    putDouble(ARG_LONGITUDE, it.longitude)
                }
            }
        }
    }
}
